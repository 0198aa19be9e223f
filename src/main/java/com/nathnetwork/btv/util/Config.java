/*
 * Holds the package-name constant that settings lookups and file paths share.
 */
package com.nathnetwork.btv.util;

public class Config {

    // The app's package name: it names the SharedPreferences file that holds streamFormat and the
    // app's data folder that holds epg.xml.
    public static final String BUNDLE_ID = "com.interumxcss.yourname";
}
