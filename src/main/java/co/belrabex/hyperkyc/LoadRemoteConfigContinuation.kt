/*
 * Fetches the remote config through ConfigFetcher and resumes the given continuation with the
 * outcome, so a suspended caller receives a config. A Loading state shows the loader. A failure, a
 * network failure or a null state resumes with a default HSRemoteConfig rather than an error. A
 * Success state resumes with its data.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import flows.ConfigFetcher
import kotlin.coroutines.Continuation
import kotlin.Result
import kotlinx.coroutines.flow.FlowCollector

suspend fun loadRemoteConfigContinuation(
    activity: HKMainActivity,
    binding: ActivityBinding,
    continuation: Continuation<HSRemoteConfig>
) {
    val remoteConfigViewModel = activity.formViewModel
    val currentConfig = activity.hyperKycConfig
    val remoteConfig = currentConfig
    val fetchConfigRequest = ConfigRequest(
        config = remoteConfig,
        mRetry = false,
        mViewModel = remoteConfigViewModel,
        null
    )
    val configFetcher = ConfigFetcher(fetchConfigRequest)
    configFetcher.collect(object : FlowCollector<NetworkUIState<HSRemoteConfig>?> {
        override suspend fun emit(value: NetworkUIState<HSRemoteConfig>?) {
            when (value) {
                is NetworkUIState.Loading -> {
                    activity.updateProgressState(false)
                    binding.lavLoader.visibility = View.VISIBLE
                }
                is NetworkUIState.Failed,
                is NetworkUIState.NetworkFailure,
                null -> {
                    // Failures never resume with an exception, so the caller cannot tell a failed
                    // fetch from an empty default config.
                    continuation.resumeWith(Result.success(HSRemoteConfig()))
                }
                is NetworkUIState.Success -> {
                    continuation.resumeWith(Result.success(value.data))
                }
            }
        }
    })
}
