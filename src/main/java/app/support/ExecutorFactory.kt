/*
 * Builds a fixed pool of one thread fewer than the processor count, clamped to 2..4: eight
 * processors give 4 threads and two give 2.
 */
package app.support

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun getExecutorService(isDaemon: Boolean): ExecutorService {
    val numberOfThreads =
        (Runtime.getRuntime().availableProcessors() - 1).coerceIn(
            2,
            4
        )
    return Executors.newFixedThreadPool(
        numberOfThreads,
        androidx.work.c_2(isDaemon)
    )
}
