/*
 * Fetches the transaction state for the current session and hands the result to a suspended caller
 * through the given continuation. The request is built from the session inputs and the workflow
 * config hash, and the headers add uniqueId and the SDK metadata. The network flow runs upstream
 * on Dispatchers.IO, and each emitted state is handled on the collector's context.
 */
package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.data.models.state.TransactionStateRequest
import co.belrabex.hyperkyc.data.models.state.TransactionStateResponse
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import logging.LogLevel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

suspend fun HKMainActivity.fetchTransactionState(
    binding: ActivityBinding,
    continuation: Continuation<TransactionStateResponse?>
) {
    val viewModel = getFormViewModel()
    val inputs = sessionData.inputs
    val workflowConfigHash = sessionData.workflowConfig.hash
    viewModel.log(
        LogLevel.DEBUG,
        "fetchTransactionState() called with: inputs = [$inputs], workflowConfigHash = [$workflowConfigHash]"
    )
    val request = TransactionStateRequest(inputs, workflowConfigHash)
    // The unique id is sent as a header; missing header values are sent as empty strings
    val headers = viewModel.headers.toMutableMap()
        .apply { put("uniqueId", viewModel.hyperKycConfig.uniqueId) }
        .mapValues { it.value ?: "" } + viewModel.sdkMetadata

    // Exceptions thrown by the flow are logged by catch and not passed to the continuation.
    NetworkRepo.fetchTransactionState(
        request,
        headers
    )
        .flowOn(Dispatchers.IO)
        .catch {
            log(LogLevel.ERROR, "loadTransactionState: ", it)
        }
        .collect {
            // Failed and NetworkFailure both resume with null, so the caller cannot tell them
            // apart.
            when (it) {
                is NetworkUIState.Failed -> continuation.resume(null)
                is NetworkUIState.Loading -> {
                    // Loading shows the loader view, and no branch here hides it again.
                    updateEndState(false)
                    binding.lavLoader.visibility = View.VISIBLE
                }

                is NetworkUIState.NetworkFailure -> continuation.resume(null)

                is NetworkUIState.Success -> continuation.resume(it.data)
            }
        }
}
