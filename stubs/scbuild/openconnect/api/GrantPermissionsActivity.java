/*
 * Stand-in for the bundled VPN engine's permission screen: with the app's action and a profile's UUID,
 * it gets the VPN permission and starts the engine (OpenVpnService) for that profile, then finishes.
 */
package scbuild.openconnect.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import scbuild.openconnect.core.OpenVpnService;
import unnamed.StringDecoder;

public class GrantPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StringDecoder.decode(-21009538209420L).equals(getIntent().getAction())) {
            finish();
            return;
        }
        Intent permission = VpnService.prepare(this);
        if (permission != null) {
            startActivityForResult(permission, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String extra = getPackageName() + StringDecoder.decode(-20983768405644L);
            startService(new Intent(this, OpenVpnService.class).putExtra(extra, getIntent().getStringExtra(extra)));
        }
        finish();
    }
}
