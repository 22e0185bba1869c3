/*
 * Shows the NFC instruction screen, then on Continue hands the reader state to the chip-reading
 * flow with showInstruction turned off. The state comes serialized in the arguments under
 * nfcReaderUIState. The hosting activity picks the flow: in the web-core activity, a coroutine in
 * its lifecycle scope; otherwise HKMainActivity.startNFCFlow.
 */
package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.webCore.ui.ExecuteNfcReaderCoroutine
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/** The NFC module's instruction screen: how to hold the document, then on to the chip reader. */
class NfcInstructionFragment : Fragment(R.layout.hk_fragment_nfc_instruction) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed nfcReaderUIState argument makes the cast below throw.
        @Suppress("DEPRECATION")
        val nfcUIState = requireArguments().getSerializable("nfcReaderUIState") as WorkflowUIState.NFCReader
        log("onViewCreated() called with: nfcUIState = $nfcUIState")
        val btnContinue = view.findViewById<MaterialButton>(R.id.btnContinue)!!
        HyperSnapBridge.uiConfigUtil.customisePrimaryButton(btnContinue)
        btnContinue.setOnClickListener {
            val reader = nfcUIState.copy(showInstruction = false)
            // Any activity other than HKWebCoreActivity is cast to HKMainActivity, which throws if
            // it is neither.
            when (val screen = requireActivity()) {
                is HKWebCoreActivity -> screen.lifecycleScope.launch { ExecuteNfcReaderCoroutine(screen, reader).execute() }
                else -> (screen as HKMainActivity).startNFCFlow(reader)
            }
        }
    }
}
