/*
 * Tests for the account check, the config download, the version check and the side-menu actions,
 * each run against a local HttpServer that serve starts with a fixed status and body. Results are
 * read from Main's views, the latest toast and the latest dialog. Tasks run synchronously, and
 * idle delivers their callbacks. Each helper stops its server once the task is done, so the next
 * call can start a new one in the same field.
 */
package quarerel.arfat.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ar.dev.kingvipnet.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SampleConfig;

public class ChecksTest extends AppTest {
    HttpServer server;

    /** A local server that answers every GET with this status and body; its address. */
    String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; the returned URL uses the port it picked.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For an empty body the length is 0, which makes HttpServer use chunked encoding; the
            // body is still empty.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://" + LOCAL + ":" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs one account check against a server with the given reply and delivers the result to Main
     * as its listener.
     */
    void authCheck(int status, String body) throws Exception {
        AuthTask task = new AuthTask(main);
        task.url = serve(status, body);
        task.listener = main;
        task.execute(task.url);
        // Delivers onPostExecute, since the background work already ran inside execute.
        idle();
        server.stop(0);
    }

    /** The config check the app runs, given a local address; onStart as checkForUpdate sets it. */
    void configCheck(boolean onStart, JSONObject config) throws Exception {
        // Main handles the result according to this flag, as the tests below show: true gives a
        // toast at start-up, and false gives a dialog.
        Main.checkingUpdate = onStart;
        ConfigDownloadTask task = new ConfigDownloadTask(main);
        // configName is the stored version, so a served config with the same version is reported
        // as up to date.
        task.configName = main.configObject().getString(key(-21378905396876L));
        task.listener = main;
        task.execute(serve(200, config.toString()));
        idle();
        server.stop(0);
    }

    static JSONObject newerConfig() throws Exception {
        // Version "2" on a dummy port. Removing the second server leaves one, which with the
        // default entry makes the two profiles the tests count.
        JSONObject config = SampleConfig.make("2", LOCAL, 1);
        config.getJSONArray("servers").remove(1);
        return config;
    }

    static TextView message(AlertDialog dialog) {
        return dialog.findViewById(android.R.id.message);
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void theAccountCheckShowsTheExpiryOrDisconnects() throws Exception {
        open(config(1));
        // Any 200 body counts as the expiry; the expected texts are how the three views show it.
        authCheck(200, key(-18986608613004L));
        assertEquals(key(-19008083449484L), main.expiryView.getText().toString());
        assertEquals(key(-19029558285964L), text(R.id.expiryview2));
        assertEquals(key(-19051033122444L), text(R.id.expiryview));

        // A 403 is a failure: a toast appears and the app stops InjectorService.
        authCheck(403, "");
        assertEquals(key(-19059623057036L), ShadowToast.getTextOfLatestToast());
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewerConfigAtStartUpReloadsQuietly() throws Exception {
        open(config(1));
        // At start-up a newer config is saved and the lists reload with only a toast, no dialog.
        configCheck(true, newerConfig());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(key(-21413265135244L), ShadowToast.getTextOfLatestToast());
        // One server plus the default entry.
        assertEquals(2, main.profileSpinner.getCount());
        assertEquals("2", text(R.id.config_version));
    }

    @Test
    public void aNewerConfigTheUserAskedForIsOfferedAndNoDeletesIt() throws Exception {
        open(config(1));
        // When the user asked for the check, a newer config is offered in a dialog, and the
        // positive button applies it.
        configCheck(false, newerConfig());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(key(-17852737246860L), ShadowToast.getTextOfLatestToast());
        assertEquals(2, main.profileSpinner.getCount());

        // The task has already saved version 3 before the dialog shows, so the negative button
        // must remove the file, which the assertion checks.
        configCheck(false, SampleConfig.make("3", LOCAL, 1));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(BaseActivity.configFile(app).exists());
    }

    @Test
    public void aFailedCheckIsAToastAtStartUpAndADialogWhenAsked() throws Exception {
        open(config(1));
        // Same version as the stored one, so the task reports up to date: at start-up that is a
        // toast and no dialog.
        configCheck(true, config(1));
        assertEquals(key(-21937251145356L), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The side menu's check goes to the hidden address, which can't be reached.
        main.findViewById(R.id.menu_update).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message begins with the failure text.
        assertTrue(message(dialog).getText().toString().startsWith(key(-22130524673676L)));
    }

    @Test
    public void aRequiredUpdateOpensTheStorePage() throws Exception {
        // Set before open, so the check Main runs at start-up reaches this server; versionCode 2
        // makes reqUpdate true, and Main shows the notice in a dialog.
        VersionCheckTask.CHECK_URL = serve(200, "{\"versionCode\": 2, \"notice\": \"Version 2 is out\"}");
        open(config(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out", message(dialog).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ar.dev.kingvipnet", store.getDataString());
        // Finishing Main is part of the required update.
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the custom-config dialog, types into its EditText, the first child of the dialog's
     * custom view area, and presses Save.
     */
    void paste(String config) {
        main.findViewById(R.id.menu_custom_tweak).performClick();
        View custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) ((ViewGroup) custom).getChildAt(0)).setText(config);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aCustomConfigReplacesTheListsAndMustBeJson() throws Exception {
        open(config(1));
        // Text that is not JSON gives only a toast, and the config stays as it was.
        paste("not a config");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not a valid config"));
        paste(newerConfig().toString());
        assertEquals(2, main.profileSpinner.getCount());
        // The saved file now holds the pasted config's version.
        assertEquals("2", main.configObject().getString(key(-21378905396876L)));
    }

    @Test
    public void clearDataClearsTheAppsData() throws Exception {
        open(config(1));
        main.findViewById(R.id.menu_clear_data).performClick();
        // Robolectric's ActivityManager shadow records the call instead of clearing anything.
        assertTrue(shadowOf(main.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }
}
