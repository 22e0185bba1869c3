/*
 * Gives each LifecycleOwner one shared main-thread coroutine scope, created lazily and stored in
 * the lifecycle's internalScopeRef, so later calls return the same instance.
 */
package app.support

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * [LifecycleCoroutineScope] tied to this [LifecycleOwner]'s [Lifecycle].
 *
 * This scope is bound to
 * [Dispatchers.Main.immediate][kotlinx.coroutines.MainCoroutineDispatcher.immediate]
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() {
        val lifecycle = this.lifecycle
        while (true) {
            // Check if we have coroutine scope
            val existing = lifecycle.internalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) {
                return existing
            }
            val newScope = LifecycleCoroutineScopeImpl(
                lifecycle,
                SupervisorJob() + Dispatchers.Main.immediate
            )
            // Only the caller whose compare-and-set succeeds registers its scope. A caller that
            // loses the race drops its new scope and loops to return the winner's, so two racing
            // callers get the same scope.
            if (lifecycle.internalScopeRef.compareAndSet(null, newScope)) {
                newScope.register()
                return newScope
            }
        }
    }
