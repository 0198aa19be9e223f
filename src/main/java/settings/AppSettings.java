/*
 * Application subclass that builds the single SettingsStore over the "settings" preferences file
 * in onCreate; getInstance returns null until then.
 */
package settings;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest: it opens the one settings store when the app
 * starts, so every screen reaches it through getInstance() without an init call.
 */
public class AppSettings extends Application {

    public static SettingsStore store;

    @Override
    public void onCreate() {
        super.onCreate();
        store = new SettingsStore(getSharedPreferences("settings", Context.MODE_PRIVATE));
    }

    public static SettingsStore getInstance() {
        return store;
    }
}
