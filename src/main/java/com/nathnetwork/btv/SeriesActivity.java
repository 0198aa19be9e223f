/*
 * Opens for a series card and shows the series name, read from the "name" extra, as its window
 * title.
 */
package com.nathnetwork.btv;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the provider's series page, which is not in these files:
 * it shows the name it was handed as its title, nothing more.
 */
public class SeriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
    }
}
