/*
 * Takes each WorkflowUIState a flow emits and calls the HKMainActivity starter for its module
 * type. Starters for API, barcode, document, web view and face modules run in new coroutines on
 * the given scope, so emit returns at once; the NFC, form, both video statement and stop-recording
 * starters are called straight from emit.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Routes each module the view model hands over to the workflow screen's starter for it. */
class UiStateCollector(
    private val scope: CoroutineScope,
    private val activity: HKMainActivity
) : FlowCollector<WorkflowUIState> {

    override suspend fun emit(value: WorkflowUIState) {
        activity.log("observeUiState() state: $value")
        // Because launched starters are not awaited, the flow can deliver the next state while one
        // of them is still running.
        when (value) {
            is WorkflowUIState.ApiCall -> scope.launch { activity.startApiFlow(value) }
            is WorkflowUIState.BarcodeCapture -> scope.launch { activity.startBarcodeFlow(value) }
            is WorkflowUIState.DocCapture -> scope.launch { activity.startDocFlow(value) }
            is WorkflowUIState.WebView -> scope.launch { activity.openWebView(value) }
            is WorkflowUIState.NFCReader -> activity.startNFCFlow(value)
            is WorkflowUIState.Form -> activity.startFormFlow(value)
            is WorkflowUIState.FaceCapture -> scope.launch { activity.startFaceFlow(value) }
            is WorkflowUIState.VideoStatement -> activity.startVideoStatementFlow(value)
            is WorkflowUIState.VideoStatementV2 -> activity.startVideoStatementV2Flow(value)
            is WorkflowUIState.StopSessionRecording -> activity.stopSessionFlow(value)
        }
    }
}
