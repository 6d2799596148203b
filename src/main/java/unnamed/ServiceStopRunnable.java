/*
 * A Runnable that closes the service's current socket, if there is one, so the worker's blocked
 * read throws. Errors from close are swallowed, so running it twice, or after the socket has
 * closed, raises nothing.
 */
package unnamed;

import quarerel.arfat.vpn.InjectorService;

/** Closes the tunnel's socket, so InjectorService's worker ends. */
public class ServiceStopRunnable implements Runnable {
    private final InjectorService service;

    public ServiceStopRunnable(InjectorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (service.socket != null) {
                service.socket.close();
            }
        } catch (Exception ignored) {
        }
    }
}
