/*
 * Stand-in for the bundled VPN engine's profile registry: the profiles of this process by UUID, and
 * the Context the engine keeps their preferences in.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
    public static Context context;
    public static Map<String, VpnProfile> profiles = new HashMap<>();

    public static String makeProfileName(String base, int index) {
        return index == 0 ? base : base + " (" + index + ")";
    }

    public static VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles.values()) {
            if (profile.name.equals(name)) {
                return profile;
            }
        }
        return null;
    }
}
