package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays Android's part for the example host under Robolectric: starts each activity that the top
 * one starts for a result, and hands each finished activity's result back to the one below it.
 * Requests for system screens (no component) stay with the activity for the caller to answer.
 */
class ActivityDriver {
    private class Entry(val controller: ActivityController<out Activity>, val startIntent: Intent?)

    private val stack = ArrayDeque<Entry>()

    val top: Activity?
        get() = stack.lastOrNull()?.controller?.get()

    fun <T : Activity> start(activityClass: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        stack.addLast(Entry(controller, null))
        return controller.get()
    }

    /** Moves the activity stack on until [done] holds; false when [timeoutMs] passes first. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (!step()) Thread.sleep(10)
        }
        return done()
    }

    private fun step(): Boolean {
        val entry = stack.lastOrNull() ?: return false
        val activity = entry.controller.get()
        // A request with no component (a system picker, say) is left for the caller to answer.
        shadowOf(activity).peekNextStartedActivityForResult()?.takeIf { it.intent.component != null }?.let {
            val started = shadowOf(activity).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(started.intent.component!!.className) as Class<out Activity>
            stack.addLast(Entry(Robolectric.buildActivity(activityClass, started.intent).setup(), started.intent))
            return true
        }
        if (!activity.isFinishing || stack.size < 2) return false
        val shadow = shadowOf(activity)
        entry.controller.pause().stop().destroy()
        stack.removeLast()
        shadowOf(stack.last().controller.get()).receiveResult(entry.startIntent, shadow.resultCode, shadow.resultIntent)
        return true
    }
}
