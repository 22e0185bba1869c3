package co.belrabex.hyperkyc.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Collects the view model's UI state flow with a [UiStateCollector].
 */
class UiStateObserver(
    private val activity: HKMainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // This throws CancellationException if the scope was cancelled before collecting begins.
        scope.ensureActive()
        // collect suspends for as long as the UI state flow keeps emitting.
        activity.viewModel.uiStateFlow.collect(
            UiStateCollector(scope, activity)
        )
    }
}
