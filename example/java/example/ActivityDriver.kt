package example

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays Android's part for the example host under Robolectric: starts each activity that the top
 * one starts (an implicit intent goes to the app's activity whose filter takes it), hands each
 * finished activity's result back to the one below it, brings a running activity back to the top
 * for an intent with CLEAR_TOP and SINGLE_TOP, and gives each SurfaceView the top activity shows
 * its surface (created, then sized), as the window system does. Requests no activity of the app
 * takes (a system picker, a page for the browser) stay with the activity for the test to answer.
 */
class ActivityDriver {
    private class Entry(val controller: ActivityController<out Activity>, val startIntent: Intent?)

    private val stack = ArrayDeque<Entry>()
    private val surfaced = mutableSetOf<SurfaceView>()

    private companion object {
        const val CLEAR_TOP_SINGLE_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }

    val top: Activity?
        get() = stack.lastOrNull()?.controller?.get()

    fun <T : Activity> start(activityClass: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        stack.addLast(Entry(controller, null))
        return controller.get()
    }

    /** Hands [intent] to the top activity's onNewIntent, as Android does for a single-top start of it. */
    fun newIntent(intent: Intent) {
        stack.last().controller.newIntent(intent)
    }

    /** The user leaves the top activity for another app (the system's settings, say) and comes back to it. */
    fun leaveAndComeBack() {
        stack.last().controller.pause().stop().restart().resume()
    }

    /** The top activity is recreated from its saved state, as Android does on a configuration change (a rotation, say). */
    fun recreate() {
        stack.last().controller.recreate()
    }

    /** Moves the activity stack on until [done] holds; false when [timeoutMs] passes first. */
    fun runUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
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
        if (createSurfaces(activity.window.decorView)) return true
        shadowOf(activity).peekNextStartedActivityForResult()?.let { peeked ->
            // A request no activity of the app takes is left for the test to answer.
            val className = peeked.intent.component?.className
                ?: activity.packageManager.resolveActivity(peeked.intent, 0)?.activityInfo?.name
                ?: return@let
            val started = shadowOf(activity).nextStartedActivityForResult
            // CLEAR_TOP with SINGLE_TOP to an activity already running: those above it go, and it gets the intent.
            val running = stack.indexOfLast { it.controller.get().javaClass.name == className }
            if (running >= 0 && started.intent.flags and CLEAR_TOP_SINGLE_TOP == CLEAR_TOP_SINGLE_TOP) {
                while (stack.size > running + 1) stack.removeLast().controller.pause().stop().destroy()
                stack.last().controller.newIntent(started.intent)
                return true
            }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(className) as Class<out Activity>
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

    private fun createSurfaces(view: View): Boolean {
        if (view is SurfaceView && view.isShown && surfaced.add(view)) {
            val holder = shadowOf(view).fakeSurfaceHolder
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.width, view.height)
            return true
        }
        return view is ViewGroup && (0 until view.childCount).any { createSurfaces(view.getChildAt(it)) }
    }
}
