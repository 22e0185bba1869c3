/*
 * Suspends the caller until the given Deferred completes, discarding its result.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import kotlinx.coroutines.Deferred

internal suspend fun awaitSetupAnimation(deferred: Deferred<*>) {
    deferred.await()
}
