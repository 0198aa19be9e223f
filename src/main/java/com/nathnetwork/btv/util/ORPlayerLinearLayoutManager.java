/*
 * A LinearLayoutManager with no added behaviour: its constructor passes context, orientation and
 * reverse layout straight through.
 */
package com.nathnetwork.btv.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ORPlayerLinearLayoutManager extends LinearLayoutManager {

    public ORPlayerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
