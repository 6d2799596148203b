/*
 * Fetches a JSON reply and compares its versionCode with the installed app's versionCode. The
 * result and the reply's notice go to callback on the main thread. Any failure returns null, and
 * then no callback is made.
 */
package quarerel.arfat.vpn;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/** Asks whether a newer app version is required; a failed check gives no callback. */
public class VersionCheckTask extends AsyncTask<String, Void, JSONObject> {
    /** The sources hide the check's address: it is a setting, empty until it is given one. */
    public static String CHECK_URL = "";
    public Callback callback;
    private final Context context;

    public VersionCheckTask(Context context) {
        // The application context is kept, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            // A reply that is not JSON, or that has no int versionCode, throws and counts as a
            // failed check.
            JSONObject reply = new JSONObject(NetworkUtil.get(urls[0]));
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // put returns the same object, so the reply itself carries the flag. For example,
            // versionCode 2 against installed 1 gives true, and equal codes give false.
            return reply.put("reqUpdate", reply.getInt("versionCode") > installed);
        } catch (Exception error) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply != null) {
            // optString gives an empty string when the reply has no notice.
            callback.onResult(reply.optBoolean("reqUpdate"), reply.optString("notice"));
        }
    }

    public interface Callback {
        void onResult(boolean reqUpdate, String notice);
    }
}
