/*
 * Fetches the remote configuration for a loading screen and drives that screen from each network
 * state the fetch emits. run skips the fetch once the user has cancelled. Otherwise it collects
 * the view model's flow into a collector that toggles the loader, cancel button and retry prompt
 * and logs each outcome with its elapsed time. On success or a missing config, the collector
 * starts the flow.
 */
package co.belrabex.hyperkyc

import android.view.View
import androidx.core.view.isVisible
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteConfigLoadCoroutine(
    private val activity: HKConfigLoadingActivity,
    private val startTime: Long,
    private val loadingViews: WorkflowLoadingBinding
) {
    suspend fun run() {
        // Once cancelled, nothing is fetched and no state reaches the collector.
        if (activity.userCancelled) return

        // Any earlier attempt marks this call as a retry: a retryCount of 0 gives false, and 1 or
        // more gives true.
        activity.viewModel
            .fetchRemoteConfig(
                hyperKycConfig = activity.hyperKycConfig,
                isRetry = activity.retryCount > 0
            )
            .collect(RemoteConfigStateCollector(startTime, activity, loadingViews))
    }

    private class RemoteConfigStateCollector(
        private val startTime: Long,
        private val activity: HKConfigLoadingActivity,
        private val loadingViews: WorkflowLoadingBinding
    ) : FlowCollector<NetworkUIState<Any?>?> {
        override suspend fun emit(value: NetworkUIState<Any?>?) {
            // Elapsed time is measured from startTime on every emission, not from the previous
            // state: a startTime of 1000 and an emission at 1450 log 450 ms.
            val timeToServerResponse = System.currentTimeMillis() - startTime
            when (value) {
                is NetworkUIState.Loading -> {
                    // While loading, the retry prompt and cancel button are hidden and the loader
                    // is shown.
                    activity.showRetry(show = false)
                    loadingViews.lavWorkflowLoader.visibility = View.VISIBLE
                    loadingViews.btnCancel.isVisible = false
                }

                is NetworkUIState.Failed -> {
                    activity.logFetchStatus(
                        status = "failed",
                        throwable = value.t,
                        error = value.reason,
                        timeToServerResponse = timeToServerResponse
                    )
                    loadingViews.lavWorkflowLoader.visibility = View.GONE
                    // Failed and network failure show the same retry prompt and code; only the
                    // logged status and details differ.
                    activity.showRetry(
                        show = true,
                        errorCode = 111,
                        title = activity.getString(R.string.hk_api_error_message)
                    )
                }

                is NetworkUIState.NetworkFailure -> {
                    activity.logFetchStatus(
                        status = "network_failure",
                        throwable = null,
                        error = null,
                        timeToServerResponse = timeToServerResponse
                    )
                    loadingViews.lavWorkflowLoader.visibility = View.GONE
                    activity.showRetry(
                        show = true,
                        errorCode = 111,
                        title = activity.getString(R.string.hk_api_error_message)
                    )
                }

                is NetworkUIState.Success -> {
                    activity.logFetchStatus(
                        status = "success",
                        throwable = null,
                        error = null,
                        timeToServerResponse = timeToServerResponse
                    )
                    activity.showRetry(show = false)
                    // A null payload here reaches startFlow as null, unlike the null state below,
                    // which passes an empty config instead.
                    activity.startFlow(value.data as HSRemoteConfig?)
                }

                null -> {
                    // no remote config found: continue with an empty one
                    activity.logFetchStatus(
                        status = "notFound",
                        throwable = null,
                        error = null,
                        timeToServerResponse = timeToServerResponse
                    )
                    activity.showRetry(show = false)
                    activity.startFlow(HSRemoteConfig())
                }
            }
        }
    }
}
