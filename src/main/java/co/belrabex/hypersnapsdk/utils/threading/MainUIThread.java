package co.belrabex.hypersnapsdk.utils.threading;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main (UI) thread. */
public final class MainUIThread {
    private static final MainUIThread instance = new MainUIThread();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainUIThread() {
    }

    public static MainUIThread getInstance() {
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
