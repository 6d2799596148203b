/*
 * Base class for the Robolectric tests. Before each test it resets InjectorService.running, builds
 * one InjectorService and registers its binder, so binds from Main reach it, and it makes
 * AsyncTask background work run synchronously. Subclasses open Main over a stored config, deliver
 * started services by hand, and wait on background threads with await. After each test the
 * activity and engine are torn down and the version-check address is reset.
 */
package quarerel.arfat.vpn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scbuild.openconnect.core.OpenVpnService;
import unnamed.SampleConfig;
import unnamed.StringDecoder;

/**
 * Runs the app as Android would, in Robolectric: what Android does and Robolectric leaves to the test
 * (creating and binding the services, delivering the services the app starts) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The loopback address as text, so URLs and configs point at servers on this machine.
     */
    static final String LOCAL = InetAddress.getLoopbackAddress().getHostAddress();

    Application app;
    InjectorService injector;
    OpenVpnService engine;
    ActivityController<Main> controller;
    Main main;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        // Background work runs at execute(); its result still reaches the main thread as a message.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static state survives between tests in the same JVM, so it is reset before each test.
        InjectorService.running = false;
        injector = Robolectric.buildService(InjectorService.class).create().get();
        // Binds to InjectorService are answered with this instance's binder, so the app and the
        // test share one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, InjectorService.class), injector.onBind(null));
    }

    @After
    public void stopHost() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (engine != null) {
            engine.onDestroy();
        }
        // A test that pointed the check at a local server must not leak that address into the next
        // test.
        VersionCheckTask.CHECK_URL = "";
    }

    Main open(JSONObject config) throws Exception {
        // null leaves the file system as it is, so a test can start without a config.
        if (config != null) {
            BaseActivity.saveConfig(app, config.toString());
        }
        // setup runs create, start and resume, so Main's start-up work has happened by the time
        // this returns.
        controller = Robolectric.buildActivity(Main.class).setup();
        return main = controller.get();
    }

    static JSONObject config(int port) throws Exception {
        // A config of version "1" whose server points at the given port on loopback.
        return SampleConfig.make("1", LOCAL, port);
    }

    /** Starts each service the app asked for on its one instance, as Android would. */
    void deliverServices() {
        // Drains the queue of services the app started; intents for other classes are taken off
        // the queue and dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (name.equals(InjectorService.class.getName())) {
                injector.onStartCommand(intent, 0, 1);
            } else if (name.equals(OpenVpnService.class.getName())) {
                // One engine per test, created on first use, so later starts reach the same
                // instance.
                if (engine == null) {
                    engine = Robolectric.buildService(OpenVpnService.class).create().get();
                }
                engine.onStartCommand(intent, 0, 1);
            }
        }
    }

    static String key(long number) {
        return StringDecoder.decode(number);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String payload(JSONObject config) throws Exception {
        // The first server's value under that key; tests compare it with what the tunnel received.
        return config.getJSONArray("servers").getJSONObject(0).getString(key(-19965861156492L));
    }

    /** What the app sent on the tunnel: one request, up to its blank line. */
    static String request(Socket socket) throws IOException {
        // A ten-second read timeout keeps a silent app from hanging the test.
        socket.setSoTimeout(10000);
        StringBuilder request = new StringBuilder();
        // Reads byte by byte until the blank line that ends the headers, or end of stream; each
        // byte becomes one char, so only ASCII text comes back intact.
        for (int c; !request.toString().endsWith("\r\n\r\n") && (c = socket.getInputStream().read()) >= 0; ) {
            request.append((char) c);
        }
        return request.toString();
    }

    static void idle() {
        // Runs every message and task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for what a background thread hands to the main thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds in all, draining the main looper each
        // time so posted callbacks run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }
}
