/*
 * Static device and settings checks: two read the display configuration, and one reads a flag from
 * the AppSettings store.
 */
package com.nathnetwork.btv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import settings.AppSettings;

public class Methods {

    /**
     * True when the UI mode is television.
     */
    public static boolean isTvDevice(Context context) {
        // The mask keeps only the type bits of uiMode and drops the night-mode bits, so a TV in
        // night mode still matches.
        int modeType = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return modeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * A TV box that does not report the television UI mode: it has no touchscreen.
     */
    public static boolean isTvBox() {
        // Reads the system resources instead of a context, so it needs none.
        return Resources.getSystem().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /**
     * Whether the programme guide comes from the app's own epg.xml rather than the provider.
     */
    public static boolean usesLocalEpg() {
        // Goes through AppSettings.getInstance(), so it only works once the Application's onCreate
        // has built the store; it is false when the flag was never set.
        return AppSettings.getInstance().getBoolean("ORT_USE_LOCAL_EPG", false);
    }
}
