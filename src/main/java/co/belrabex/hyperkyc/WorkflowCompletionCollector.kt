/*
 * Turns each network state of the workflow completion call into a UI step. Loading marks the view
 * model as processing and shows the loading screen; Failed and Success pass the outcome to
 * WorkflowResultHandler; NetworkFailure shows an error dialog. Texts come from the "commons" text
 * config, with a string resource as fallback.
 */
package co.belrabex.hyperkyc

import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to the network state of the workflow completion call: shows the loading screen,
 * finishes the workflow or shows the network error dialog.
 */
class WorkflowCompletionCollector<T>(
    val kycData: HyperKycData,
    val host: HyperKycBaseActivity,
    val resultCode: Int?,
    val sessionId: String?,
    val resultMessage: String?,
    val coroutineScope: CoroutineScope,
    val showRetry: Boolean
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException for any value that is not a NetworkUIState,
        // so this collector only fits flows of that type.
        val networkState = value as NetworkUIState<*>

        val commonsMap = host.mainVM.textConfigs["commons"]

        // The loading text is worked out on every emission, even for states that never show it; a
        // null result from the config lookup falls back to the string resource.
        val loadingMsg = DebugFlags.toText(
            commonsMap?.let { DebugFlags.findText(it, "finish_transaction_processing_text") }
        ) ?: host.getString(R.string.hk_finish_transaction_processing_text)

        when (networkState) {
            is NetworkUIState.Loading -> {
                host.mainVM.loadingState.value = LoadingUIState.Processing
                showFragment(
                    host, LoadingFragment(), bundleOf("loading_message" to loadingMsg)
                )
            }

            is NetworkUIState.Failed -> {
                // Failed reports the fixed session id "error" and code 104 instead of the
                // constructor's sessionId and resultCode.
                HyperKycBaseActivity.WorkflowResultHandler.handleResult(
                    coroutineScope,
                    host,
                    kycData,
                    "error",
                    104,
                    "Workflow completion failed"
                )
            }

            is NetworkUIState.Success -> {
                HyperKycBaseActivity.WorkflowResultHandler.handleResult(
                    coroutineScope, host, kycData, sessionId, resultCode, resultMessage
                )
            }

            is NetworkUIState.NetworkFailure -> {
                val networkCommonsMap = host.mainVM.textConfigs["commons"]
                val errorMsg = DebugFlags.toText(
                    networkCommonsMap?.let { DebugFlags.findText(it, "hk_api_network_error_text") }
                ) ?: host.getString(R.string.hk_api_error_message)
                // isProcessing is cleared before the dialog opens, so processing is no longer
                // flagged while the error is on screen.
                host.mainVM.isProcessing = false
                host.showErrorDialog(sessionId, kycData, resultCode, errorMsg, true, showRetry)
            }

            else -> Unit
        }
    }
}
