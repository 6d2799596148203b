/*
 * Network helpers: isConnected asks ConnectivityManager about the active network, and get performs
 * a blocking HTTP GET. The callers shown run get from AsyncTask.doInBackground, off the main
 * thread.
 */
package quarerel.arfat.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network (null) counts as not connected.
        return network != null && network.isConnected();
    }

    /** GETs url: the body of an HTTP 200 reply; any other status is an IOException. */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 15 seconds, so an unreachable host fails within that time instead of
        // hanging the task.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request; a connection failure throws IOException here.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is read whole and decoded as UTF-8, whatever charset the server
                // declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs on every path, including the throw for a status other than 200.
            connection.disconnect();
        }
    }
}
