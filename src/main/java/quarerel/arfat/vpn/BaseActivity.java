/*
 * Base for the app's screens: every onCreate gives ProfileManager the application context, and the
 * static helpers write the config file in the app's files directory. configObject and serverArray
 * read that file back and parse it on every call, so there is no cached copy to keep in step after
 * saveConfig replaces it.
 */
package quarerel.arfat.vpn;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProfileManager;
import unnamed.StringDecoder;

/** Reads the downloaded config and shows short messages for every screen. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ProfileManager.context = getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    public static File configFile(Context context) {
        // The file name comes from StringDecoder; saveConfig, configObject and the tests all go
        // through this one method, so they always agree on the file.
        return new File(context.getFilesDir(), StringDecoder.decode(-17921456723596L));
    }

    public static void saveConfig(Context context, String config) throws IOException {
        // FileOutputStream without append truncates the file, so each save replaces the earlier
        // config entirely.
        try (FileOutputStream out = new FileOutputStream(configFile(context))) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The config file, parsed. Without the file it throws a JSONException too. */
    public JSONObject configObject() throws JSONException {
        try {
            // Read as UTF-8 to match how saveConfig writes it.
            return new JSONObject(new String(Files.readAllBytes(configFile(this).toPath()), StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new JSONException("No config: " + error.getMessage());
        }
    }

    public JSONArray serverArray() throws JSONException {
        // Throws JSONException when the config has no "servers" key or its value is not an array.
        return configObject().getJSONArray("servers");
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
