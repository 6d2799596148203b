/*
 * An uncaught-exception handler that logs the throwable with the thread's name and then passes it
 * on, so the handler it replaced still gets its turn.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it to the handler it replaced. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured when the object is built: this is whatever default handler exists at that moment,
     * and a null here means logging only.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
