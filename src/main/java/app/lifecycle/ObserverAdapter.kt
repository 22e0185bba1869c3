/*
 * ObserverAdapter reacts to lifecycle events in one of three ways chosen by kind, with target and
 * argument holding the objects that role needs. Kind 0 removes a menu provider from its registry
 * once the owner is destroyed. Kind 1 cancels a job on destruction and otherwise pauses or resumes
 * a queue by comparing the owner's state. Any other kind hands the activity's back-invoked
 * dispatcher to a BackPressDispatcher on create.
 */
package app.lifecycle

import android.window.OnBackInvokedDispatcher
import androidx.activity.ComponentActivity
import androidx.lifecycle.E_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.s_2

import backinvoke.BackInvokedCompat
import backpress.BackPressDispatcher
import coroutine.CancellableJob

/** Lifecycle observer whose reaction to an event depends on [kind]. */
class ObserverAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val registry = target as MenuProviderRegistry
                if (event == Lifecycle.Event.ON_DESTROY) {
                    registry.removeProvider(argument as MenuItemProvider)
                }
            }
            1 -> {
                val controller = target as s_2
                val parentJob = argument as CancellableJob
                // The parent job is cancelled before controller.a() runs.
                if ((source.lifecycle as E_2).d == Lifecycle.State.DESTROYED) {
                    parentJob.cancel(null)
                    controller.a()
                } else {
                    val compareTo = (source.lifecycle as E_2).d.compareTo(controller.b)
                    val queue = controller.c
                    // A state below controller.b pauses the queue. Reaching that state again
                    // unpauses the queue and drains it, but a queue marked finished throws
                    // instead.
                    if (compareTo < 0) {
                        queue.paused = true
                    } else if (queue.paused) {
                        if (queue.finished) {
                            throw IllegalStateException("Cannot resume a finished dispatcher")
                        }
                        queue.paused = false
                        queue.drain()
                    }
                }
            }
            else -> {
                val id = ComponentActivity.E1
                // After the invoker is set, the current enabled flag is pushed to it, so callbacks
                // registered before creation take effect.
                if (event == Lifecycle.Event.ON_CREATE) {
                    val dispatcher: OnBackInvokedDispatcher =
                        BackInvokedCompat.dispatcherOf(argument as ComponentActivity)
                    val backDispatcher = target as BackPressDispatcher
                    backDispatcher.invoker = dispatcher
                    backDispatcher.updateInvokerState(backDispatcher.callbacksEnabled)
                }
            }
        }
    }
}
