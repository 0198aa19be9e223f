/*
 * Launcher activity that places a SearchFragment in the window's content area; the fragment then
 * runs the whole search screen.
 */
package com.nathnetwork.btv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import fragments.SearchFragment;

/**
 * The launcher: it shows the search screen.
 */
public class ORPlayerMainActivity extends FragmentActivity {

    // False while a result row scrolls, true once it rests.
    public static boolean scrollIdle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment by itself, so adding only on a
        // first start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchFragment())
                    .commit();
        }
    }
}
