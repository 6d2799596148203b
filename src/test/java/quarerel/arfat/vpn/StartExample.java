/*
 * Walks the normal start path with no config passed to open: log in, store a config, then build
 * Main from the intent the login screen started. It then prints the account, config version, mode
 * and each spinner's rows instead of asserting them. print renders every row through the spinner's
 * own adapter and marks the selected one, so the output matches what a user would see.
 */
package quarerel.arfat.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ar.dev.kingvipnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start example: logs in and prints what the main screen shows. */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("ana");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The config, where a config download puts it.
        BaseActivity.saveConfig(app, config(8080).toString());
        // Main is built only after saveConfig, so its setup finds the config already stored.
        controller = Robolectric.buildActivity(Main.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        System.out.println("Account: " + main.techUserField.getText());
        System.out.println("Config version: " + text(R.id.config_version));
        // The SSL radio button alone decides the label; any other state prints as HTTP.
        System.out.println("Mode: " + (((RadioButton) main.findViewById(R.id.ssl_mode)).isChecked() ? "SSL" : "HTTP"));
        print("Profiles", main.profileSpinner);
        print("Networks", main.networkSpinner);
    }

    static void print(String title, Spinner spinner) {
        System.out.println(title + ":");
        for (int i = 0; i < spinner.getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row; the cast
            // holds only while the adapter's rows are TextViews.
            TextView entry = (TextView) ((ArrayAdapter<?>) spinner.getAdapter()).getView(i, null, spinner);
            // The selected row gets an asterisk and the others the same width of spaces, so names
            // line up.
            System.out.println((i == spinner.getSelectedItemPosition() ? "  * " : "    ") + entry.getText());
        }
    }
}
