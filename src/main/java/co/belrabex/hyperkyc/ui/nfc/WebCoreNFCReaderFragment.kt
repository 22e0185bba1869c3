/*
 * Sends each outcome of the NFC read to the web-core page rather than the native workflow. The
 * base class does the reading; these overrides only change where each outcome goes. Every outcome
 * ends with HKWebCoreActivity taking this screen away and posting an NfcNativeResponse.
 */
package co.belrabex.hyperkyc.ui.nfc

import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.NfcCardDisconnectedCoroutine
import co.belrabex.hyperkyc.ShowButtonsCoroutine
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.webCore.models.NfcNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The NFC module's screen on the web-core screen: the chip's data, or its error, goes to the page. */
class WebCoreNFCReaderFragment : NFCReaderFragment() {

    /**
     * Null data means the read failed, so the errorCode and errorMessage set earlier go out.
     * Otherwise the data goes as Gson JSON text.
     */
    override fun sendResult(nfcData: HyperKycData.NFCData?) {
        val activity = activity as? HKWebCoreActivity ?: return
        activity.sendResponseToSDKAndFinishActivity(
            if (nfcData == null) NfcNativeResponse(error = errorMessage, errorCode = errorCode)
            else NfcNativeResponse(response = activity.webCoreVM.gson.toJson(nfcData))
        )
    }

    override fun onChipLost(scope: CoroutineScope) = NfcCardDisconnectedCoroutine(scope, this)()

    override fun showButtons(visible: Boolean) {
        lifecycleScope.launch(block = ShowButtonsCoroutine(this, visible))
    }

    /**
     * Skip sends a response with every field null, which the page reads as a skipped module.
     */
    override fun skip() {
        log("skip() called")
        (activity as? HKWebCoreActivity)?.sendResponseToSDKAndFinishActivity(NfcNativeResponse())
    }
}
