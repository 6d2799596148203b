/*
 * Opens a dialog with a text field. Save checks that the text parses as a JSON object, writes it
 * with BaseActivity.saveConfig, and has Main reload its profile and server lists. Any failure in
 * parsing, writing or reloading becomes a short message, and steps already done stay done.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import quarerel.arfat.vpn.BaseActivity;
import quarerel.arfat.vpn.Main;

/** The side menu's custom-config entry: a config the user pastes replaces the current one. */
public class CustomTweakMenuClickListener implements View.OnClickListener {
    private final Main main;

    public CustomTweakMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        final EditText input = new EditText(main);
        input.setHint("{ ... }");
        new AlertDialog.Builder(main).setTitle("Custom config").setView(input)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String config = input.getText().toString();
                        try {
                            // Parsed only to check it; the raw text is what gets saved. Valid JSON
                            // without a "servers" array also passes here.
                            new JSONObject(config);
                            BaseActivity.saveConfig(main, config);
                            // Reloaded only after the file has been replaced, profiles first and
                            // then servers.
                            main.loadProfiles();
                            main.loadServers();
                        } catch (Exception error) {
                            main.showMessage("Not a valid config: " + error.getMessage());
                        }
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
