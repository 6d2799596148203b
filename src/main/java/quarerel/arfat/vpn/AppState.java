/*
 * Each AppState makes its own Session, so the lock belongs to one instance; the static instance
 * field starts out null.
 */
package quarerel.arfat.vpn;

/** Process-wide state; its session is the lock around a connection attempt. */
public class AppState {
    public static AppState instance;
    public Session session = new Session();

    public static class Session {
    }
}
