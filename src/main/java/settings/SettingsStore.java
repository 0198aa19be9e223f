/*
 * A thin wrapper over one SharedPreferences: the getters read straight through, and putString
 * writes with apply.
 */
package settings;

import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences so they last between starts.
 */
public class SettingsStore {

    public SharedPreferences prefs;

    public SettingsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the next getString
        // already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
