/*
 * Stand-in for the bundled VPN engine's status listener: a screen registers one to hear of every state
 * change (b), reconnect message (c) and byte count (e, d), and stops the VPN through a.i().
 */
package scbuild.openconnect.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class a {
    static final List<a> registered = new ArrayList<>();

    public final Control a = new Control();
    public boolean e;
    public Context f;
    public final Counts d = new Counts();

    /** With bind, the running engine's current state reaches b at once, as a bound service's would. */
    public a(Context context, boolean bind) {
        f = context;
        registered.add(this);
        final OpenVpnService engine = OpenVpnService.instance;
        if (bind && engine != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    b(engine);
                }
            });
        }
    }

    public abstract void b(OpenVpnService service);

    public abstract void c(String message);

    /** The incoming rate as text. */
    public String a() {
        return OpenVpnService.b(Math.max(d.rxBytes, 0), true);
    }

    public void d() {
        registered.remove(this);
    }

    public static class Control {
        public void i() {
            if (OpenVpnService.instance != null) {
                OpenVpnService.instance.i();
            }
        }
    }

    public static class Counts {
        public long rxBytes;
        public long txBytes;
    }
}
