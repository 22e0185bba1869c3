package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.FlowCollector

/**
 * The continuation may be resumed only once, so at most one terminal state should arrive.
 */
class NetworkStateCollector(
    private val activity: HKMainActivity,
    private val binding: ScreenBinding,
    private val continuation: Continuation<Serializable>
) : FlowCollector<NetworkUIState<HSRemoteConfig>?> {
    override suspend fun emit(value: NetworkUIState<HSRemoteConfig>?) {
        // A null emission is handled the same way as a failure.
        when (value) {
            is NetworkUIState.Loading -> {
                activity.setLoading(false)
                // Loading only updates the UI and leaves the continuation suspended.
                binding.lavLoader.visibility = View.VISIBLE
            }

            is NetworkUIState.Success -> {
                continuation.resume(value.data)
            }

            // Falls back to the default config when loading fails
            is NetworkUIState.Failed, is NetworkUIState.NetworkFailure, null -> {
                continuation.resume(HSRemoteConfig())
            }

        }
    }
}

/**
 * Collects the text-config load; the remote-config load has [NetworkStateCollector].
 */
class TextConfigsStateCollector(
    private val activity: HKMainActivity,
    private val networkState: ScreenBinding,
    private val resultContinuation: Continuation<Map<String, Map<String, Any?>>>
) : FlowCollector<NetworkUIState<*>> {
    override suspend fun emit(value: NetworkUIState<*>) {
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
