/*
 * Tests Main's tunnel against real sockets. Before each test, listen opens a loopback ServerSocket
 * on a free port and builds the config around that port, so the app connects to the test. The test
 * then plays the server or proxy and compares what request reads with payload(config). The tests
 * cover the account check before connecting, a server that hangs up at once, TLS with SNI, routing
 * through a proxy, disconnecting, and SSL mode surviving a restart. close frees the port after
 * every test, so each test gets its own listener and its own editable config.
 */
package quarerel.arfat.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.ar.dev.kingvipnet.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

public class TunnelTest extends AppTest {
    ServerSocket listener;
    JSONObject config;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the listener off
        // other interfaces.
        listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // accept gives up after ten seconds with a SocketTimeoutException, so a tunnel that never
        // connects fails the test instead of hanging it.
        listener.setSoTimeout(10000);
        config = config(listener.getLocalPort());
    }

    @After
    public void close() throws Exception {
        listener.close();
    }

    @Test
    public void connectNeedsTheAccountSendsThePayloadAndTheHiddenAccountCheckRefuses() throws Exception {
        open(config);
        // The first click comes with both account fields empty, so it must toast and leave the
        // service stopped.
        main.connectButton.performClick();
        assertEquals(key(-18204924565132L), ShadowToast.getTextOfLatestToast());
        deliverServices();
        assertFalse(InjectorService.running);

        main.techUserField.setText("ana");
        main.techPassField.setText("secret");
        main.connectButton.performClick();
        // A connect with an account stores the username in AppSettings and the chosen network's
        // name in Main's prefs.
        assertEquals("ana", AppSettings.getInstance(app).getUsername());
        assertEquals("HTTP network 1", main.prefs.getString(key(-380810286732L), null));
        deliverServices();
        assertTrue(InjectorService.running);
        // The service must reach the listener within the timeout; try-with-resources closes the
        // test's end afterwards.
        try (Socket server = listener.accept()) {
            assertEquals(payload(config), request(server));
        }
        // The account check's address is hidden, so it can only be refused: that disconnects.
        idle();
        assertEquals(key(-19059623057036L), ShadowToast.getTextOfLatestToast());
        assertFalse(InjectorService.running);
    }

    @Test
    public void aServerThatClosesAtOnceFailsTheConnection() throws Exception {
        open(config);
        // connectToServer skips the button's account check, so no user or password is needed for
        // the service to connect.
        main.connectToServer();
        deliverServices();
        // Accepting and closing at once makes the app read end of stream before any reply.
        listener.accept().close();
        // The service stops on its own thread, so the test polls until it does rather than
        // checking once.
        await(() -> !InjectorService.running);
        assertEquals(key(-19282961356428L), ShadowToast.getTextOfLatestToast());
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("closed the connection"));
    }

    /** With the JDK's TLS, whose server sessions tell the SNI they were asked for. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void sslModeSendsThePayloadOverTlsWithTheSni() throws Exception {
        open(config);
        // The mode is switched before connecting, so the service starts in SSL mode.
        main.findViewById(R.id.ssl_mode).performClick();
        main.connectToServer();
        deliverServices();
        // The server's key and certificate come from the tunnel.p12 test resource.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/tunnel.p12"), "secret".toCharArray());
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManager.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; with key managers set, the
        // context can act as a TLS server.
        tls.init(keyManager.getKeyManagers(), null, null);
        // The plain accepted socket is wrapped as TLS; autoClose true makes closing the SSLSocket
        // also close the plain one.
        try (Socket plain = listener.accept();
             SSLSocket server = (SSLSocket) tls.getSocketFactory().createSocket(plain, LOCAL, plain.getPort(), true)) {
            // Server mode makes this side answer the handshake, which runs on the first read
            // inside request.
            server.setUseClientMode(false);
            assertEquals(payload(config), request(server));
            // On the JDK provider the server session reports the SNI the client sent, and exactly
            // one host name must have arrived.
            assertEquals(Collections.singletonList(new SNIHostName("sni.example.test")),
                    ((ExtendedSSLSession) server.getSession()).getRequestedServerNames());
        }
    }

    @Test
    public void aNetworkWithAProxyTunnelsThroughIt() throws Exception {
        JSONObject server = config.getJSONArray("servers").getJSONObject(0);
        JSONObject network = config.getJSONArray(key(-26438376871564L)).getJSONObject(0);
        network.put(key(-20099005142668L), LOCAL).put(key(-20189199455884L), LOCAL)
                .put(key(-20146249782924L), "").put(key(-20236444096140L), "");
        // Removing the second server leaves the edited first one as the config's only server.
        config.getJSONArray("servers").remove(1);
        server.put(key(-19845602072204L), "1");
        open(config);
        main.connectToServer();
        AppSettings settings = AppSettings.getInstance(app);
        // connectToServer alone is enough to store the proxy settings, before any service runs.
        assertTrue(settings.isProxyEnabled());
        assertEquals(LOCAL, settings.getProxyHost());
        // With a proxy host the app stores a fixed port whose value is hidden: point it at the listener.
        settings.editor.putString(key(-337860613772L), String.valueOf(listener.getLocalPort())).apply();
        // Services are delivered only after the port is rewritten, so the service reads the
        // listener's port rather than the stored one.
        deliverServices();
        // Here the listener plays the proxy, and the same payload as a direct connection must
        // reach it.
        try (Socket proxy = listener.accept()) {
            assertEquals(payload(config), request(proxy));
        }
    }

    @Test
    public void disconnectClosesTheTunnelAndStopsTheService() throws Exception {
        open(config);
        main.connectToServer();
        deliverServices();
        try (Socket server = listener.accept()) {
            request(server);
            // A status line is sent so the tunnel can move on from waiting for the server's reply.
            server.getOutputStream().write("HTTP/1.1 200 OK\r\n".getBytes(StandardCharsets.UTF_8));
            await(() -> injector.state == 2);
            main.disconnectButton.performClick();
            assertFalse(InjectorService.running);
            // Reading -1 shows the app closed its end of the tunnel socket on disconnect.
            assertEquals(-1, server.getInputStream().read());
        }
        // Disconnecting also calls stopService for InjectorService, recorded by the application
        // shadow.
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sslModeSwapsTheNetworksAndStaysAfterARestart() throws Exception {
        open(config);
        main.findViewById(R.id.ssl_mode).performClick();
        // The two mode buttons exclude each other, so choosing SSL unchecks HTTP.
        assertFalse(((RadioButton) main.findViewById(R.id.http_mode)).isChecked());
        assertEquals("SSL network 1", main.servers.get(0).getString(key(-20077530306188L)));
        controller.pause().stop().destroy();
        // Reopening with no config shows that both the mode and the SSL network list were
        // persisted.
        open(null);
        assertTrue(((RadioButton) main.findViewById(R.id.ssl_mode)).isChecked());
        assertEquals("SSL network 1", main.servers.get(0).getString(key(-20077530306188L)));
    }
}
