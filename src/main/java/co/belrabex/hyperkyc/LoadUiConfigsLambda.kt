/*
 * Fetches the UI config through the view model's flow, installs it on the HyperSnapSDK singleton
 * and hands it back to the caller, which stays suspended until the flow reports success or
 * failure. Loading states only update the loader, while both failure states fall back to a default
 * UiConfigRepository, so the caller gets a config either way.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** HKMainActivity's UI-config load: the app's UI config, handed to the capture SDK before the workflow's modules run. */
internal suspend fun loadUiConfigs(activity: HKMainActivity): UiConfigRepository = coroutineScope {
    // Set before collection starts, since fetchUiConfig runs inside the launched collector.
    activity.viewModel.context = activity.applicationContext
    // coroutineScope also waits for the launched collector to finish, so returning needs both the
    // resume and the end of the flow.
    suspendCoroutine { continuation -> launch { loadUiConfigsLambda(activity, activity.binding, continuation) } }
}

private suspend fun loadUiConfigsLambda(activity: HKMainActivity, binding: HkActivityMainBinding, continuation: Continuation<UiConfigRepository>) {
    val viewModel = activity.viewModel
    val hkConfig = activity.hyperKycConfig
    // load UI configs
    val uiConfigFlow = viewModel.fetchUiConfig(hkConfig)


    uiConfigFlow.collect { uiUpdates ->
        when (uiUpdates) {
            is NetworkUIState.Loading -> {
                activity.showLoader(false)
                binding.lavLoader.visibility = View.VISIBLE
            }

            is NetworkUIState.Failed, is NetworkUIState.NetworkFailure -> {
                // A default-constructed repository is used when loading fails, so the SDK still
                // receives a config.
                activity.uiColorConfigData = UiConfigRepository()
                HyperSnapSDK.getInstance().setUiConfig(
                    activity, activity.uiColorConfigData
                )
                continuation.resume(value = activity.uiColorConfigData)
            }

            is NetworkUIState.Success -> {
                activity.uiColorConfigData = uiUpdates.data
                HyperSnapSDK.getInstance().setUiConfig(
                    activity, activity.uiColorConfigData
                )
                continuation.resume(value = activity.uiColorConfigData)
            }
        }
    }
}
