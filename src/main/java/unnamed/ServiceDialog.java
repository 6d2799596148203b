/*
 * Holds the Main screen it was attached to; requestPermission does nothing until attach has been
 * called.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import quarerel.arfat.vpn.Main;

/**
 * The VPN engine's way to the screen: when the engine needs the user's permission, the attached main
 * screen is asked with request code 1, so that its grantPermissions() runs.
 */
public class ServiceDialog {
    private Main main;

    public void attach(Main main) {
        this.main = main;
    }

    public void requestPermission() {
        if (main == null) {
            return;
        }
        // prepare returns null when permission is already granted; the result then goes to Main
        // directly, as if the system dialog had been accepted.
        Intent permission = VpnService.prepare(main);
        if (permission != null) {
            main.startActivityForResult(permission, 1);
        } else {
            main.onActivityResult(1, Activity.RESULT_OK, null);
        }
    }
}
