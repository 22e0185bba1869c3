package co.belrabex.hypersnapsdk.utils.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the capture SDK's background work (saving images, comparing frames) off the main thread. */
public final class ThreadExecutor {
    private static ThreadExecutor instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadExecutor() {
    }

    public static synchronized ThreadExecutor getInstance() {
        if (instance == null) instance = new ThreadExecutor();
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
