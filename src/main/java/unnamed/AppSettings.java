/*
 * Wraps the default SharedPreferences with typed getters and setters; every setter writes through
 * the one shared Editor and applies at once. The account and connection keys come from
 * StringDecoder, while payload, the proxy flag and the custom host use plain keys. Missing values
 * read as empty strings, false or 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, one per process, kept in the default shared preferences: the same store Main
 * reads through its own prefs.
 */
public class AppSettings {
    private static AppSettings instance;

    private final Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    private AppSettings(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One Editor for the life of the instance, so puts made by any caller go out with
        // whichever apply comes next.
        this.editor = this.prefs.edit();
    }

    public static synchronized AppSettings getInstance(Context context) {
        // Always keyed on the application context, so activities and services that pass themselves
        // share one instance.
        Context app = context.getApplicationContext();
        // The contexts are compared by identity: a different Application object replaces the
        // cached instance instead of reusing one built on the old context.
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public String getUsername() {
        // Returns an empty string, not null, when nothing is stored.
        return prefs.getString(StringDecoder.decode(-2712977528460L), "");
    }

    public String getPassword() {
        return prefs.getString(StringDecoder.decode(-2751632234124L), "");
    }

    public void setPayload(String payload) {
        editor.putString("payload", payload).apply();
    }

    public String getPayload() {
        return prefs.getString("payload", "");
    }

    public void setProxyEnabled(boolean enabled) {
        editor.putBoolean("proxy_enabled", enabled).apply();
    }

    public boolean isProxyEnabled() {
        return prefs.getBoolean("proxy_enabled", false);
    }

    public void setCustomHost(String host) {
        editor.putString("custom_host", host).apply();
    }

    public String getProxyHost() {
        return prefs.getString(StringDecoder.decode(-290615973516L), "");
    }

    public String getProxyPort() {
        // Kept as a string; InjectorService parses it, so a non-number fails only at connect time.
        return prefs.getString(StringDecoder.decode(-337860613772L), "");
    }

    public String getServerHost() {
        return prefs.getString(StringDecoder.decode(-574083815052L), "");
    }

    public String getServerPort() {
        return prefs.getString(StringDecoder.decode(-2635668117132L), "");
    }

    public String getSni() {
        return prefs.getString(StringDecoder.decode(-2674322822796L), "");
    }

    /** 0 is HTTP, 1 is SSL. */
    public int getMode() {
        // The HttpModeClickListener and SslModeClickListener buttons write this value under the
        // same key.
        return prefs.getInt(StringDecoder.decode(-19587904034444L), 0);
    }
}
