/*
 * Runs one GET off the main thread through NetworkUtil.get and hands the outcome to a Listener on
 * the main thread, so listener must be set before execute.
 */
package quarerel.arfat.vpn;

import android.content.Context;
import android.os.AsyncTask;

/** The account check: HTTP 200 gives the account's expiry, anything else a failure. */
public class AuthTask extends AsyncTask<String, Void, Object> {
    public String url;
    public Listener listener;

    public AuthTask(Context context) {
    }

    @Override
    protected Object doInBackground(String... urls) {
        try {
            // The exception is returned rather than thrown, so onPostExecute can tell success, a
            // String body, from failure by its type.
            return NetworkUtil.get(urls[0]);
        } catch (Exception error) {
            return error;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A String is the reply body; any other result is the caught exception, which is reported
        // through toString, so its class name comes first.
        if (result instanceof String) {
            listener.updateExpiry((String) result);
        } else {
            listener.onAuthFailed(((Exception) result).toString());
        }
    }

    public interface Listener {
        void updateExpiry(String expiry);

        void onAuthFailed(String errorMessage);
    }
}
