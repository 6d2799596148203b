/*
 * Stand-in for the bundled VPN engine's service, which can't be had. It opens no tun device: it keeps
 * the engine's state (0..6, labels in o), tells every registered core.a of each change on the main
 * thread, counts the device's bytes each second while connected, and asks for the user's permission
 * through k when InjectorService reports the tunnel up.
 */
package scbuild.openconnect.core;

import android.content.Intent;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import com.ar.dev.kingvipnet.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.ProfileManager;
import unnamed.ServiceDialog;
import unnamed.StringDecoder;

public class OpenVpnService extends VpnService {
    static OpenVpnService instance;

    public ServiceDialog k = new ServiceDialog();
    public Object l;
    public String[] o;
    public Date d;
    private int state = 0;
    private int retries = 0;
    private long rxTotal, txTotal, rxRate = -1, txRate = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            for (a listener : new ArrayList<>(a.registered)) {
                listener.e = rxRate >= 0 && txRate >= 0;
                listener.d.rxBytes = rxRate;
                listener.d.txBytes = txRate;
                listener.b(OpenVpnService.this);
            }
        }
    };

    private final Runnable count = new Runnable() {
        @Override
        public void run() {
            if (state != 4) {
                return;
            }
            long rx = TrafficStats.getTotalRxBytes(), tx = TrafficStats.getTotalTxBytes();
            rxRate = rx < 0 ? -1 : rx - rxTotal;
            txRate = tx < 0 ? -1 : tx - txTotal;
            rxTotal = rx;
            txTotal = tx;
            handler.post(update);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        o = getResources().getStringArray(R.array.vpn_states);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Without a profile: the tunnel is up and the user's permission is asked. With one: connect. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + StringDecoder.decode(-20983768405644L));
        if (uuid == null) {
            handler.post(update);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    k.requestPermission();
                }
            });
        } else if (ProfileManager.profiles.get(uuid) == null) {
            i();
        } else {
            if (state == 4) {
                retries++;
                for (a listener : new ArrayList<>(a.registered)) {
                    listener.c("Reconnecting, attempt " + retries);
                }
            }
            setState(3);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // State 4 arrives on the next main-thread turn with no server contacted and no
                    // tun device opened, so this stub reports being connected for any profile it
                    // has; a real VPN engine would only get there after its connection succeeds.
                    d = new Date();
                    rxTotal = TrafficStats.getTotalRxBytes();
                    txTotal = TrafficStats.getTotalTxBytes();
                    setState(4);
                    handler.postDelayed(count, 1000);
                }
            });
        }
        return START_NOT_STICKY;
    }

    public int a() {
        return state;
    }

    /** Stops the VPN. */
    public void i() {
        setState(5);
        stopSelf();
    }

    private void setState(int state) {
        this.state = state;
        handler.post(update);
    }

    public static String b(long bytes, boolean perSecond) {
        String unit = perSecond ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + unit;
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB%s", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1), unit);
    }
}
