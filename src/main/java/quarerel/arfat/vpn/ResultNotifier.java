/*
 * An empty Listener interface nested in an empty class; it declares no callbacks.
 */
package quarerel.arfat.vpn;

public class ResultNotifier {

    public interface Listener {
    }
}
