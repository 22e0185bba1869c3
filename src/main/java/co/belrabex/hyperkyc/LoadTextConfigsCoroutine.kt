/*
 * Suspends in run while a ConfigFetcher built on the activity view model's networkStateFlow is
 * collected into a TextConfigsStateCollector, which receives the activity, screen binding and the
 * continuation expecting the nested text config map.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlin.coroutines.Continuation

class LoadTextConfigsCoroutine(
    private val activity: HKMainActivity,
    private val networkState: ScreenBinding,
    private val resultContinuation: Continuation<Map<String, Map<String, Any?>>>
) {
    suspend fun run() {
        ConfigFetcher(activity.viewModel::networkStateFlow).collect(
            TextConfigsStateCollector(
                activity = activity,
                networkState = networkState,
                resultContinuation = resultContinuation
            )
        )
    }
}
