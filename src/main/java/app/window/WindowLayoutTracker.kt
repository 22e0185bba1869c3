/*
 * Tracks window layout for each activity. Callers register a consumer with an executor, and the
 * tracker asks the extension component to watch that activity's window. Each layout change is
 * cached on every wrapper for that activity and delivered on that wrapper's executor. Adding and
 * removing run under one shared lock, while change delivery reads the copy-on-write list without
 * taking it. When the component is null or the context is not an activity, consumers get an empty
 * layout once and are not kept.
 */
package app.window

import android.app.Activity
import android.content.Context
import app.backend.WindowBackend
import app.channel.LayoutConsumer
import app.executor.CallbackExecutor
import app.layout.WindowLayoutInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Backend that tracks the window layout of activities and forwards it to the
 * registered callbacks.
 */
internal class WindowLayoutTracker(
    private val extensionComponent: ExtensionComponent?,
) : WindowBackend {
    /**
     * Holds one wrapper per registration, and several may share an activity; each wrapper caches
     * the last layout it received. Copy-on-write lets the change callback iterate over a snapshot
     * without the lock.
     */
    private val callbacks = CopyOnWriteArrayList<CallbackWrapper>()

    init {
        extensionComponent?.setCallback(
            object : ExtensionCallback {
                override fun onWindowLayoutChanged(
                    context: Context,
                    layout: WindowLayoutInfo,
                ) {
                    val act = context as? Activity ?: return  // only activities are tracked

                    callbacks
                        .filter { it.activity == act }
                        .forEach { callback ->
                            callback.executor.execute {
                                // The cache is written before delivery so that a later
                                // registration for the same activity can replay it.
                                callback.layoutInfo = layout
                                callback.callback.accept(layout)
                            }
                        }
                }
            },
        )
    }
    override fun removeListener(callback: LayoutConsumer) {
        lock.withLock {
            extensionComponent ?: return

            // Matches by identity, so every registration of this consumer object is removed,
            // across all activities.
            val toRemove = callbacks.filter { it.callback === callback }
            callbacks.removeAll(toRemove)

            // Unregister listeners for activities with no more callbacks
            toRemove.forEach { cw ->
                val act = cw.activity
                // Stops listening to an activity only once no wrapper for it remains.
                if (callbacks.none { it.activity == act }) extensionComponent.removeWindowListener(act)
            }
        }
    }

    override fun addListener(
        context: Context,
        executor: CallbackExecutor,
        callback: LayoutConsumer,
    ) {
        // A context that is not an activity gets one empty layout right away, outside the lock,
        // and is never registered.
        val act = context as? Activity
        if (act == null) {
            callback.accept(WindowLayoutInfo(emptyList()))
            return
        }

        lock.withLock {
            extensionComponent ?: return callback.accept(WindowLayoutInfo(emptyList()))

            // Checked before the new wrapper is added, so it tells whether the component already
            // watches this activity.
            val isWindowExist = callbacks.any { it.activity == act }
            val cb = CallbackWrapper(act, executor, callback)
            callbacks += cb

            // Replay: the first wrapper's cached layout goes to the new consumer directly on the
            // calling thread, not through its executor. If no layout has arrived yet, nothing is
            // sent.
            if (isWindowExist) {
                callbacks
                    .firstOrNull { it.activity == act }
                    ?.layoutInfo
                    ?.let { layoutInfo ->
                        cb.layoutInfo = layoutInfo
                        cb.callback.accept(layoutInfo)
                    }
            } else {
                // With a window token, the listener attaches at once; without one, attaching waits
                // until the decor view is attached.
                act.window?.attributes?.token?.run {
                    // The activity is already attached to a window.
                    extensionComponent.attachListenerToWindowToken(this, act)
                } ?: AttachStateListener(extensionComponent, act).run {
                    act.window.decorView.addOnAttachStateChangeListener(this)
                }
            }
        }
    }

    private companion object {
        @Volatile
        private var instance: WindowLayoutTracker? = null
        /**
         * The lock lives in the companion, so every tracker instance serializes add and remove
         * together.
         */
        private val lock = ReentrantLock()
    }
}
