/*
 * Lazily created singleton that posts work through one Handler bound to the main Looper.
 */
package co.belrabex.hypersnapsdk.utils.threading;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main (UI) thread. */
public final class MainUIThread {
    private static MainUIThread instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainUIThread() {
    }

    public static synchronized MainUIThread getInstance() {
        if (instance == null) instance = new MainUIThread();
        return instance;
    }

    public void post(Runnable runnable) {
        // Always queued, even from the main thread, so the runnable never runs inside the caller.
        handler.post(runnable);
    }
}
