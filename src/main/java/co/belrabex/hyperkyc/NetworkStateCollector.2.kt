package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector

class NetworkStateCollector(
    private val activity: HKMainActivity,
    private val networkState: ScreenBinding,
    private val resultContinuation: Continuation<Map<String, Map<String, Any?>>>
) : FlowCollector<NetworkUIState> {
    override suspend fun emit(value: NetworkUIState) {
        // Loading only shows the loader and keeps waiting. Either failure resumes with an empty
        // map, so the caller goes on without text configs.
        when (value) {
            is NetworkUIState.Loading -> {
                activity.showRetry2(false)
                networkState.lavLoader.visibility = View.VISIBLE
            }
            is NetworkUIState.Failed, is NetworkUIState.NetworkFailure -> {
                resultContinuation.resume(emptyMap())
            }
            is NetworkUIState.Success -> resultContinuation.resume(value.data as Map<String, Map<String, Any?>>)
        }
    }
}
