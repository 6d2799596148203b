/*
 * Fetches a config in the background and compares its version field with configName. Only when
 * they differ is the config written through BaseActivity.saveConfig. The listener then gets the
 * new version, or an error message, on the main thread. configName and listener must be set before
 * execute.
 */
package quarerel.arfat.vpn;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import unnamed.StringDecoder;

/** Downloads the config; a version other than configName replaces the stored config. */
public class ConfigDownloadTask extends AsyncTask<String, Void, Object> {
    public String url;
    public String configName;
    public Listener listener;
    private final Context context;

    public ConfigDownloadTask(Context context) {
        // The application context is kept, so the task holds no activity while it runs in the
        // background.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Object doInBackground(String... urls) {
        try {
            String config = NetworkUtil.get(urls[0]);
            // A reply that is not JSON, or that has no such field, throws and is reported as a
            // failure; nothing is saved.
            String version = new JSONObject(config).getString(StringDecoder.decode(-21378905396876L));
            if (version.equals(configName)) {
                // Returned, not thrown, so that "up to date" reaches showProfileError like any
                // other failure.
                return new Exception("The config is up to date (" + version + ")");
            }
            BaseActivity.saveConfig(context, config);
            return version;
        } catch (Exception error) {
            return error;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof String) {
            listener.onConfigResult((String) result);
        } else {
            // getMessage is passed, so the up-to-date case shows its own text with no exception
            // class name in front.
            listener.showProfileError(((Exception) result).getMessage());
        }
    }

    public interface Listener {
        void onConfigResult(String version);

        void showProfileError(String error);
    }
}
