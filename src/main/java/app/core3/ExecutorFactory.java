/*
 * Creates an executor with at most one thread, named by the factory, that exits after 30 idle
 * seconds; the unbounded queue makes tasks run one at a time.
 */
package app.core3;

import app.concurrent.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorFactory {

    public static ThreadPoolExecutor createFirebaseExecutor() {
        return new ThreadPoolExecutor(
                0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new NamedThreadFactory("firebase-iid-executor")
        );
    }
}
