/*
 * Entry screen: if a stored flag shows an account was saved, it goes straight to Main. Otherwise
 * it shows a form that stores the username, password and that flag in AppSettings' preferences,
 * then goes to Main. openMain finishes this activity, so Back from Main does not return here.
 * Nothing is checked against a server at this step.
 */
package quarerel.arfat.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ar.dev.kingvipnet.R;

import unnamed.AppSettings;
import unnamed.StringDecoder;

/** The launcher: asks for the account once, then always opens the main screen. */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppSettings settings = AppSettings.getInstance(this);
        // Checked before setContentView, so a stored account never shows the form.
        if (settings.prefs.getBoolean(StringDecoder.decode(-23242921203340L), false)) {
            openMain();
            return;
        }
        setContentView(R.layout.login);
        final EditText user = (EditText) findViewById(R.id.login_user);
        final EditText password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = user.getText().toString();
                String pass = password.getText().toString();
                // Both fields must be non-empty; whitespace alone passes this check.
                if (username.isEmpty() || pass.isEmpty()) {
                    showMessage("Enter your username and password");
                    return;
                }
                // These are the keys AppSettings.getUsername and getPassword read. The flag goes
                // out in the same apply, so all three change together.
                settings.editor.putString(StringDecoder.decode(-2712977528460L), username)
                        .putString(StringDecoder.decode(-2751632234124L), pass)
                        .putBoolean(StringDecoder.decode(-23242921203340L), true).apply();
                openMain();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, Main.class));
        // finish takes the login screen off the back stack.
        finish();
    }
}
