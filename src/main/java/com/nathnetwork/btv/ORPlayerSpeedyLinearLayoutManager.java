/*
 * A LinearLayoutManager with no added behaviour: its constructor passes context, orientation and
 * reverse layout straight through.
 */
package com.nathnetwork.btv;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ORPlayerSpeedyLinearLayoutManager extends LinearLayoutManager {

    public ORPlayerSpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
