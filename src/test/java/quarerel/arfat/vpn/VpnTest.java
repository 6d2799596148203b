/*
 * Tests how Main works with the VPN engine classes OpenVpnService, GrantPermissionsActivity and
 * core.a. tunnelUp connects the injector tunnel to a loopback socket until the engine service is
 * queued to start. It then starts that service without a profile, which makes the engine ask Main
 * for the permission. grant runs the permission screen Main opened, and that screen starts the
 * engine with the profile, so the engine connects. The tests check that only an approved request
 * opens that screen with the current profile's UUID. They also check that states, duration and
 * rates reach the screen, and that a second start shows the reconnect line.
 */
package quarerel.arfat.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ar.dev.kingvipnet.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import scbuild.openconnect.api.GrantPermissionsActivity;

public class VpnTest extends AppTest {

    /** Main opens, its tunnel comes up, and the engine this starts asks Main for the VPN permission. */
    void tunnelUp() throws Exception {
        // A backlog of one is enough because the app makes a single connection.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            listener.setSoTimeout(10000);
            open(config(listener.getLocalPort()));
            main.connectToServer();
            deliverServices();
            try (Socket server = listener.accept()) {
                request(server);
                server.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes(StandardCharsets.UTF_8));
                // The reply lets the tunnel come up, after which a service start is queued; the
                // loop waits for it because that happens on another thread.
                await(() -> shadowOf(app).peekNextStartedService() != null);
            }
        }
        // Starting the queued service with no profile makes OpenVpnService post a state update and
        // a permission request, which idle then runs.
        deliverServices();
        idle();
    }

    /** With the permission granted before, runs the permission screen Main started and the engine it starts. */
    Intent grant() throws Exception {
        // With a null prepare result, VpnService.prepare returns null, so GrantPermissionsActivity
        // calls onActivityResult with RESULT_OK itself and starts the engine with the profile.
        ShadowVpnService.setPrepareResult(null);
        tunnelUp();
        Intent grant = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup();
        // The engine's start sets state 3 and posts the switch to state 4, so the caller decides
        // how far the main looper runs.
        deliverServices();
        // The intent is returned so a test can run the permission screen again to trigger a
        // reconnect.
        return grant;
    }

    @Test
    public void onlyAGrantedPermissionLeadsToThePermissionScreenWithTheProfile() throws Exception {
        tunnelUp();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, ask.requestCode);
        // One plain started activity is taken off first, so the check after a cancelled result
        // sees only activities that result started.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent grant = shadowOf(main).getNextStartedActivity();
        assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
        // The extra's key is the package name plus a suffix, the same key GrantPermissionsActivity
        // passes on and OpenVpnService reads the profile UUID from.
        assertEquals(main.currentProfile.uuid.toString(), grant.getStringExtra(app.getPackageName() + key(-20983768405644L)));
    }

    @Test
    public void theEnginesStatesReachTheScreen() throws Exception {
        // Both totals are 1000 when the engine reaches state 4, so 1000 becomes the baseline for
        // the rates below.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        grant();
        CircleProgressBar ring = main.findViewById(R.id.custom_progressBar);
        // Only the first task runs: the update for state 3, posted before the runnable that moves
        // the engine to state 4.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(engine.o[3], text(R.id.connect_switch_state));
        assertEquals(30f, ring.progress, 0);
        assertTrue(main.connectSwitch.isChecked());
        assertFalse(main.techUserField.isEnabled());

        // idle runs the switch to state 4, which sets the start time and only schedules the first
        // byte count one second later, so the duration is still zero.
        idle();
        assertEquals(100f, ring.progress, 0);
        assertEquals(main.getResources().getColor(R.color.green), ring.color);
        assertEquals(key(-22551431468684L), text(R.id.connect_switch_state));
        assertEquals(View.VISIBLE, main.disconnectButton.getVisibility());
        assertEquals(View.GONE, main.connectButton.getVisibility());
        assertEquals("00:00", text(R.id.duration));

        // Moving the start time back 125000 ms, or 125 seconds, makes the duration read two
        // minutes five seconds.
        engine.d = new Date(engine.d.getTime() - 125000);
        ShadowTrafficStats.setTotalRxBytes(3048);
        ShadowTrafficStats.setTotalTxBytes(2024);
        // One second lets the byte count run: in 3048 - 1000 = 2048 bytes gives 2048 / 1024 = 2.0
        // KB/s, and out 2024 - 1000 = 1024 gives 1.0 KB/s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:05", text(R.id.duration));
        assertEquals("2.0 KB/s", text(R.id.bytes_in));
        assertEquals("Out: 1.0 KB/s", text(R.id.bytes_out));

        main.disconnectButton.performClick();
        idle();
        assertEquals(key(-22602971076236L), text(R.id.connect_switch_state));
        assertEquals(0f, ring.progress, 0);
        assertFalse(main.connectSwitch.isChecked());
        assertTrue(main.techUserField.isEnabled());
    }

    @Test
    public void aReconnectShowsTheRetryLine() throws Exception {
        Intent grant = grant();
        idle();
        // Running the permission screen again while the engine is in state 4 makes its start count
        // one retry and send the reconnect message to every listener.
        Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup();
        deliverServices();
        View retries = main.findViewById(R.id.reconnect_retries_view);
        assertEquals(View.VISIBLE, retries.getVisibility());
        assertEquals("Reconnecting, attempt 1", text(R.id.reconnect_retries_view));
        // Once the engine is connected again, the retry line is hidden.
        idle();
        assertEquals(View.GONE, retries.getVisibility());
    }
}
