/*
 * Starts the task on a new thread and returns without waiting.
 */
package app.support

fun runOnNewThread(task: () -> Unit) {
    var bgThread: Thread? = null
    kotlin.run {
        bgThread = Thread(task)
        bgThread?.start()
    }
}
