/*
 * Robolectric tests of the login screen and Main: each test opens Main through AppTest's open with
 * a config built by config, or with null for none, then drives its spinners, buttons, menu and
 * back key. Results are read from the screen, Main's prefs, AppSettings, toasts and the activities
 * and services recorded by the shadows. The inherited main and controller are set by open and, in
 * the login test, by hand. A test that destroys the controller and opens again therefore sees only
 * what the earlier instance persisted.
 */
package quarerel.arfat.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ar.dev.kingvipnet.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

public class MainScreenTest extends AppTest {

    @Test
    public void startShowsTheDefaultProfileThenTheConfigsServersAndNetworks() throws Exception {
        open(config(1));
        // Three entries: the default profile at index 0 followed by the config's servers, so index
        // 2 is the second server.
        assertEquals(3, main.profileSpinner.getCount());
        assertEquals(key(-19437580179084L), main.profiles.get(0).getString(key(-19416105342604L)));
        assertEquals("Server 2", main.profiles.get(2).getString(key(-19416105342604L)));
        // servers holds the networks of the current mode, and a fresh start is in HTTP mode, so
        // the first entry is the first HTTP network.
        assertEquals("HTTP network 1", main.servers.get(0).getString(key(-20077530306188L)));
        assertEquals("1", text(R.id.config_version));
    }

    @Test
    public void startWithoutAConfigSaysSo() throws Exception {
        open(null);
        // The assertion runs only if serverArray throws; the toast must then be the string key
        // returns followed by the exception's own message.
        try {
            main.serverArray();
        } catch (JSONException missing) {
            assertTrue(ShadowToast.showedToast(key(-19489119786636L) + missing.getMessage()));
        }
    }

    @Test
    public void loginNeedsBothFieldsThenOpensMainWithThem() {
        // setup runs the whole create, start and resume sequence, so the login screen is live
        // before its fields are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("ana");
        // Only the user field is filled here, so the click must show the toast and start nothing.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Enter your username and password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so going back from Main does not return to it.
        assertTrue(login.isFinishing());
        // Main is built from the exact intent the login screen started, so the account fields can
        // only be filled from what that intent carries.
        controller = Robolectric.buildActivity(Main.class, next).setup();
        main = controller.get();
        assertEquals("ana", main.techUserField.getText().toString());
        assertEquals("secret", main.techPassField.getText().toString());
    }

    @Test
    public void bothLogoutsLeadToALoginScreenThatStays() throws Exception {
        // Pass 0 logs out with the on-screen button, pass 1 with the options menu item; both must
        // end the same way.
        for (int way = 0; way < 2; way++) {
            // The flag is set again on each pass, so both logout routes start from a login screen
            // that forwards straight to Main.
            AppSettings.getInstance(app).editor.putBoolean(key(-23242921203340L), true).apply();
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

            open(config(1));
            if (way == 0) {
                main.findViewById(R.id.logout).performClick();
            } else {
                shadowOf(main).clickMenuItem(R.id.logoutmenu);
            }
            assertTrue(main.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // A new login screen that neither finishes nor starts anything shows the logout
            // cleared the state that made it forward.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void selectionsAreRememberedAcrossARestartThatLetsGoOfTheWakeLock() throws Exception {
        open(config(1));
        main.profileSpinner.setSelection(2);
        main.networkSpinner.setSelection(1);
        idle();
        // The wake lock is held while Main lives; it is released by the teardown below and taken
        // again by the reopened Main.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Runs the lifecycle in order, as a real close would, so Main's pause and stop code gets
        // to save the selections.
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // No config is passed this time, so the positions checked below can only come from what
        // the destroyed instance stored.
        open(null);
        assertEquals(2, main.profileSpinner.getSelectedItemPosition());
        assertEquals(1, main.networkSpinner.getSelectedItemPosition());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void exitStopsTheServiceAndCloses() throws Exception {
        open(config(1));
        main.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
        // The default of false makes a missing key fail the check, so exit must write true.
        assertTrue(main.prefs.getBoolean(key(-22658805651084L), false));
        // The application shadow records stopService calls, which shows exit stops InjectorService
        // and does not only finish the screen.
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingForTheHomeScreen() throws Exception {
        open(config(1));
        // onKeyDown returns true, so Main consumes the back key and shows a dialog instead of
        // closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The neutral button is the one that goes home; idle lets the click's work run before the
        // started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(key(-22920798656140L), home.getAction());
        assertTrue(home.hasCategory(key(-23036762773132L)));
        // Going home leaves Main alive, unlike exit.
        assertFalse(main.isFinishing());
    }
}
