/*
 * Drives a three-step NFC screen flow (enable NFC, scan card, final step) by publishing one model
 * at a time through stateFlow. loadUiStates must run first to fill flowModels. processCurrentModel
 * then walks that list using currentIndex. updateStatus, disableAllExcept and the NFC and card
 * event handlers publish copies with a changed status, so the stored list entries keep their own
 * status; only processCurrentModel changes a stored entry. A StateFlow keeps just its latest
 * value, so after a burst of emissions only the last one remains as stateFlow.value.
 */
package co.belrabex.hyperkyc.ui.nfc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern
import kotlinx.coroutines.flow.MutableStateFlow
import app.core3.LoggerProvider
import logging.LogLevel

class NfcUiFlowManager {

    val stateFlow: MutableStateFlow<NFCUIFlowModel?> = MutableStateFlow(null)
    val flowModels = arrayListOf<NFCUIFlowModel>()
    /**
     * Index of the next model processCurrentModel publishes; updateStatus moves it to the position
     * of the model it matched.
     */
    var currentIndex = 0

    fun onNfcTurnedOff() {
        logDebug("nfcTurnedOff() called")
        for (i in flowModels) {
            if (i.uiState != NFCUIFlowModel.NFCUIState.EnableNfc) {
                val model = i.copy(status = NFCUIFlowModel.Status.Disabled)
                stateFlow.value = model

            }
        }

        // Emitted last, so stateFlow ends up holding the enable-NFC step as Disabled, and
        // updateStatus points currentIndex at it (index 0 after loadUiStates).
        updateStatus(NFCUIFlowModel.NFCUIState.EnableNfc, NFCUIFlowModel.Status.Disabled)
    }

    fun onCardDisconnected() {
        logDebug("onCardDisconnected() called")
        val model = stateFlow.value
        // Nothing happens unless a model has already been published and that model has a uiState.
        model?.let { model ->
            model.uiState?.let {
                //region disable all other with different name
                disableAllExcept(NFCUIFlowModel.NFCUIState.ScanCard)
                //endregion
                //region update failure status
                updateStatus(NFCUIFlowModel.NFCUIState.ScanCard, NFCUIFlowModel.Status.Failure)
                //endregion

            }
        }
    }

    fun processCurrentModel() {
        logDebug("updateFlow() called ")
        // Throws IndexOutOfBoundsException once currentIndex reaches the list size, e.g. before
        // loadUiStates or on a fourth call with no updateStatus in between.
        val model = flowModels[currentIndex]
        // Unlike the other methods, this mutates the stored entry itself rather than a copy.
        model.status = NFCUIFlowModel.Status.Processing
        stateFlow.value = model
        currentIndex += 1
    }

    fun loadUiStates() {
        logDebug("loadUIStates() called")
        //region building model
        val uiStates = listOf(
            NFCUIFlowModel.NFCUIState.EnableNfc,
            NFCUIFlowModel.NFCUIState.ScanCard,
            NFCUIFlowModel.NFCUIState.FinalStep,
        )
        // Counters start at 1, giving EnableNfc 1, ScanCard 2 and FinalStep 3; calling this again
        // appends another three models after them.
        var counter = 1
        for (i in uiStates) {
            val model = NFCUIFlowModel()
            model.uiState = i
            model.counter = counter
            model.status = NFCUIFlowModel.Status.Disabled
            flowModels.add(model)
            counter += 1
        }
        //endregion
    }

    fun updateStatus(
        nfcUIState: NFCUIFlowModel.NFCUIState,
        status: NFCUIFlowModel.Status?
    ) {
        logDebug("updateStatus() called with nfcUIState [${nfcUIState.name}], status [${status?.name}] ")

        // Only the first match is used; a state with no model leaves both stateFlow and
        // currentIndex unchanged.
        val model = flowModels.firstOrNull { it.uiState == nfcUIState }
        model?.let { model ->
            val styleModel = model.copy(
                status = status
            )
            currentIndex = flowModels.indexOf(model)
            stateFlow.value = styleModel

        }
    }

    fun disableAllExcept(nfcUiFlowStates: NFCUIFlowModel.NFCUIState) {
        for (i in flowModels) {
            if (i.uiState != nfcUiFlowStates) {
                val model = i.copy(status = NFCUIFlowModel.Status.Disabled)
                stateFlow.value = model
            }
        }
    }

    private inline fun logDebug(message: String) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val tag = callerTag()
        // The message is wrapped as " - message ", and the block below runs only when appendAndLog
        // returns false.
        if (!TextAppender.appendAndLog(builder, tag, " - $message ", logger, level)) {
            // Fallback check against the host application's package; the computed tag is not used
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("com.example.sdk")) {
                callerTag()
            }
        }
    }

    private inline fun callerTag(): String {
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace")
        // For a class name like a.b.NfcUiFlowManager this yields NfcUiFlowManager; with no element
        // it uses this class's canonical name, and "N/A" if that is null.
        var tag = element?.className?.let { it.substringAfterLast('.') }
            ?: NfcUiFlowManager::class.java.canonicalName ?: "N/A"
        val matcher = pattern.matcher(tag)
        if (matcher.find()) {
            // Every match of the imported pattern is removed from the tag, not just the first.
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
