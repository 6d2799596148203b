/*
 * Stand-in for the bundled VPN engine's profile: its UUID, its name and the server address stored in
 * the profile's preferences.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.UUID;

public class VpnProfile {
    public UUID uuid;
    public String name;
    public String serverAddress;

    public VpnProfile(SharedPreferences preferences, String uuid, String name) {
        this.uuid = UUID.fromString(uuid);
        this.name = name;
        this.serverAddress = preferences.getString("server_address", "");
    }
}
