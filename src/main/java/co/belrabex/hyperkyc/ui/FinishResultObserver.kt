package co.belrabex.hyperkyc.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Collects the view model's finish-with-result flow with a [FinishResultCollector].
 */
internal class FinishResultObserver(
    private val activity: HKMainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This throws CancellationException if the scope is already cancelled, before any
        // collection starts.
        scope.ensureActive()
        // collect suspends until the flow completes or the scope is cancelled.
        activity.viewModel.finishWithResultFlow.collect(FinishResultCollector(scope, activity))
    }
}
