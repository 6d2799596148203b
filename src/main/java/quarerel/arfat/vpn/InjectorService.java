/*
 * A bound and started service that runs one tunnel attempt on a new background thread for each
 * start command with the expected action. The worker reads the endpoint, payload, mode and SNI
 * from AppSettings, connects, wraps the socket in TLS in SSL mode, writes the payload and waits
 * for a first reply line. After that line it sets state 2, starts OpenVpnService and forwards
 * every further line through handler to the main thread. Failures are posted to the main thread,
 * where a state already at 0 marks a stop that was asked for; clients reach the instance through
 * LocalBinder and set listener themselves.
 */
package quarerel.arfat.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import scbuild.openconnect.core.OpenVpnService;
import unnamed.AppSettings;
import unnamed.StringDecoder;

/**
 * Opens the tunnel from what Main stored: to the proxy when one is enabled, else to the server; in SSL
 * mode TLS over it with the stored SNI; sends the payload. A reply line means the tunnel is up, and the
 * VPN side is asked to start. Log lines travel to the listener as what=1 messages.
 */
public class InjectorService extends Service {
    /**
     * Static, so it reflects the service across instances; a matching start command sets it true
     * and the failure path below sets it false.
     */
    public static boolean running;
    /** 0 stopped, 1 connecting, 2 tunnel up. */
    public int state;
    /**
     * Set by the bound client and possibly null, so every use checks it first.
     */
    public ServiceListener listener;
    /**
     * Kept in a field so ServiceStopRunnable can close it from another thread, which makes the
     * worker's blocking reads throw and the worker end.
     */
    public Socket socket;
    /**
     * Tied to the main looper, so listener callbacks run on the main thread; only what=1 messages,
     * each carrying one String line, are forwarded.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && listener != null) {
                listener.onLogMessage((String) msg.obj);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A new LocalBinder for each bind; each one hands back this same service.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands with any other action, or with a null intent, start no worker.
        if (intent != null && StringDecoder.decode(-20880689190540L).equals(intent.getAction())) {
            running = true;
            // Set on the calling thread before the worker starts, so a client sees 1 as soon as
            // onStartCommand returns.
            state = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    tunnel();
                }
            }).start();
        }
        // With START_NOT_STICKY the system does not recreate the service to resume the tunnel if
        // the process is killed.
        return START_NOT_STICKY;
    }

    private void tunnel() {
        AppSettings settings = AppSettings.getInstance(this);
        try {
            boolean proxy = settings.isProxyEnabled();
            // With a proxy, the socket goes to the proxy host and port, and the server host and
            // port are not used here.
            String host = proxy ? settings.getProxyHost() : settings.getServerHost();
            // Ports are stored as strings; an empty or non-numeric one throws
            // NumberFormatException, which ends in the failure path.
            int port = Integer.parseInt(proxy ? settings.getProxyPort() : settings.getServerPort());
            socket = new Socket();
            // The connect times out after 15 seconds; no read timeout is set, so the reads below
            // block until data arrives or the socket is closed.
            socket.connect(new InetSocketAddress(host, port), 15000);
            Socket tunnel = socket;
            if (settings.getMode() == 1) {
                // In SSL mode everything after the connect goes through the TLS socket layered on
                // the same TCP socket, so closing socket still breaks its reads.
                tunnel = tls(socket, settings.getSni(), port);
            }
            OutputStream out = tunnel.getOutputStream();
            // The payload is sent exactly as stored, with nothing added to it.
            out.write(settings.getPayload().getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(tunnel.getInputStream(), StandardCharsets.UTF_8));
            // Only the arrival of a first line matters: any line, whatever its content, counts as
            // the tunnel being up.
            String line = in.readLine();
            if (line == null) {
                throw new IOException("The server closed the connection without a reply");
            }
            state = 2;
            // Started only after the first reply, so the VPN side never starts on a tunnel that
            // got no answer.
            startService(new Intent(this, OpenVpnService.class));
            // The tunnel stays open until ServiceStopRunnable closes it or the server does.
            while (line != null) {
                // Each later line goes to the main thread as a what=1 message for the listener's
                // log.
                handler.sendMessage(handler.obtainMessage(1, line));
                line = in.readLine();
            }
        } catch (final Exception error) {
            // Posted to the main thread, so state, running and the listener are changed there, in
            // order with the log messages.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop asked for (state 0) closes the socket too: that is no failure.
                    if (state == 0) {
                        return;
                    }
                    if (listener != null) {
                        listener.onConnectFailed(error.toString());
                    }
                    state = 0;
                    running = false;
                    stopSelf();
                }
            });
        }
    }

    /** TLS over the open socket with sni as server name; the certificate is not checked. */
    private static Socket tls(Socket socket, String sni, int port) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // With autoClose true, closing the TLS socket also closes the plain one; sni and port name
        // the peer for the handshake.
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(socket, sni, port, true);
        SSLParameters parameters = tls.getSSLParameters();
        // The SNI is set explicitly from the stored value, which need not match the host the TCP
        // socket reached.
        parameters.setServerNames(Collections.singletonList(new SNIHostName(sni)));
        tls.setSSLParameters(parameters);
        // The handshake runs here, so TLS errors reach tunnel's catch before any payload is
        // written.
        tls.startHandshake();
        return tls;
    }

    /**
     * Lets a client in the same process call the service directly and set its listener.
     */
    public class LocalBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    public interface ServiceListener {
        void onConnectFailed(String message);

        void onLogMessage(String message);
    }
}
