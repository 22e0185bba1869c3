package co.belrabex.hyperkyc.ui.nfc

import android.app.PendingIntent
import android.content.Intent
import android.content.res.ColorStateList
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.CardDisconnectedCoroutine
import co.belrabex.hyperkyc.ErrorScreenBinding
import co.belrabex.hyperkyc.NfcStateBinding
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.ShowButtonsCoroutine2
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The NFC module's screen: has NFC turned on, takes the document's chip from the tag Android hands
 * the workflow screen, reads it, and hands the MRZ read to the workflow.
 */
open class NFCReaderFragment : Fragment(R.layout.hk_fragment_nfc_reader) {

    lateinit var buttonsBinding: ErrorScreenBinding

    val nfcVM = NfcUiFlowManager()

    var errorMessage: String? = null

    var errorCode = 0

    /** "" while waiting for a chip, then "reading", "error" or "success". */
    var status = ""

    /** 120 on a device without NFC: the module can only be skipped. */
    var mode = 0

    private val steps = HashMap<NFCUIFlowModel.NFCUIState, NfcStateBinding>()

    private val nfcAdapter: NfcAdapter?
        get() = NfcAdapter.getDefaultAdapter(requireContext())

    @Suppress("DEPRECATION")
    fun config(): WorkflowUIState.NFCReader =
        requireArguments().getSerializable("nfcUIState") as WorkflowUIState.NFCReader

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("onViewCreated() called for module ${config().tag}")
        buttonsBinding = ErrorScreenBinding.bind(view)
        nfcVM.loadUiStates()
        for (model in nfcVM.flowModels) {
            val step = NfcStateBinding.inflate(layoutInflater, buttonsBinding.uiStatesLayout)
            step.statusText.text = getString(STEP_TEXTS.getValue(model.uiState!!), model.counter)
            steps[model.uiState!!] = step
        }
        render(nfcVM.flowModels.first())
        viewLifecycleOwner.lifecycleScope.launch {
            nfcVM.stateFlow.collect { model -> model?.let(::render) }
        }
        buttonsBinding.retryButton.setOnClickListener { retry() }
        buttonsBinding.skipButton.setOnClickListener { skip() }
        if (nfcAdapter == null) {
            mode = 120
            errorCode = 120
            errorMessage = getString(R.string.hk_error_nfc_unavailable)
            status = "error"
            showError(errorCode, errorMessage.orEmpty())
            showButtons(true)
        }
    }

    override fun onResume() {
        super.onResume()
        val adapter = nfcAdapter ?: return
        // Android hands a chip held to the device to this screen, through the activity's onNewIntent.
        adapter.enableForegroundDispatch(requireActivity(), tagIntent(), null, null)
        if (!adapter.isEnabled) {
            nfcVM.onNfcTurnedOff()
            buttonsBinding.descText.setText(R.string.hk_nfc_turn_on)
        } else if (nfcVM.currentIndex == 0) {
            // NFC is on: the first step is done and the screen waits for the chip.
            nfcVM.processCurrentModel()
            nfcVM.processCurrentModel()
            buttonsBinding.descText.setText(R.string.hk_nfc_scan_desc)
        }
    }

    override fun onPause() {
        nfcAdapter?.disableForegroundDispatch(requireActivity())
        super.onPause()
    }

    fun onNewIntent(intent: Intent) {
        @Suppress("DEPRECATION")
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        log("onNewIntent() called with: tag = $tag, status = $status")
        // A chip is taken only while the screen waits for one.
        if (status != "" || !isInValidState()) return
        readChip(tag)
    }

    private fun readChip(tag: Tag) {
        status = "reading"
        val state = config()
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val isoDep = IsoDep.get(tag) ?: throw IOException("the chip does not speak ISO-DEP")
                    MrtdChipReader(isoDep).readMrz(state.documentNumber, state.dateOfBirth, state.dateOfExpiry)
                }
            }.onSuccess { mrz ->
                status = "success"
                nfcVM.processCurrentModel()
                sendResult(HyperKycData.NFCData(mrz))
            }.onFailure { t ->
                when (t) {
                    is CancellationException -> throw t
                    is TagLostException -> onChipLost(this)
                    else -> readFailed(t)
                }
            }
        }
    }

    /** A chip that answers but can't be read (its key refused, a file missing): the error, with Retry (and Skip when asked for). */
    private fun readFailed(t: Throwable) {
        logE("readChip() failed", t)
        errorCode = 104
        errorMessage = getString(R.string.hk_error_chip_read, t.message)
        nfcVM.onCardDisconnected()
        status = "error"
        showError(errorCode, errorMessage.orEmpty())
        showButtons(true)
    }

    /** The chip taken away mid-read ([scope] is the read's): the connection error, with Retry when allowed. */
    protected open fun onChipLost(scope: CoroutineScope) = CardDisconnectedCoroutine(scope, this).run()

    /** Shows Skip and Retry ([visible]) or hides them. */
    open fun showButtons(visible: Boolean) = ShowButtonsCoroutine2(this, visible).invoke()

    fun isInValidState(): Boolean = isAdded && activity?.isFinishing == false

    fun isErrorCodeRetryable(errorCode: Int): Boolean = errorCode == 122 && config().allowRetry

    fun showError(errorCode: Int, errorMessage: String) {
        log("showError() called with: errorCode = $errorCode, errorMessage = $errorMessage")
        buttonsBinding.descText.text = errorMessage
    }

    /** Hands the chip's data to the workflow, which moves on; without data it ends with the error. */
    open fun sendResult(nfcData: HyperKycData.NFCData?) {
        val activity = activity as? HKMainActivity ?: return
        if (nfcData == null) {
            activity.viewModel.finishWithResult("error", errorCode, errorMessage)
        } else {
            activity.viewModel.hyperKycData.nfcData[config().tag] = nfcData
            HKMainActivity.flowForwardOrFinish(activity)
        }
    }

    private fun retry() {
        log("retry() called")
        errorCode = 0
        errorMessage = null
        status = ""
        showButtons(false)
        buttonsBinding.descText.setText(R.string.hk_nfc_scan_desc)
        nfcVM.processCurrentModel()
    }

    protected open fun skip() {
        log("skip() called")
        HKMainActivity.flowForwardOrFinish(activity as? HKMainActivity ?: return)
    }

    private fun tagIntent(): PendingIntent {
        val activity = requireActivity()
        val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Mutable, so that Android can put the tag in it.
        val flags = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
        return PendingIntent.getActivity(activity, 0, intent, flags)
    }

    /**
     * Shows the steps as they stand after [changed]: the steps reached so far, then [changed] over
     * them (the view model sends some changes as copies). The wheel turns on the last step reached
     * while none has failed.
     */
    private fun render(changed: NFCUIFlowModel) {
        val shown = nfcVM.flowModels.associate { it.uiState to it.status } + (changed.uiState to changed.status)
        val failed = NFCUIFlowModel.Status.Failure in shown.values
        val underWay = shown.entries.lastOrNull { it.value == NFCUIFlowModel.Status.Processing }?.key
        for ((uiState, status) in shown) {
            val step = steps[uiState] ?: continue
            val turning = !failed && uiState == underWay
            step.progressWheel.isVisible = turning
            step.icon.isVisible = !turning
            val colour = when (status) {
                NFCUIFlowModel.Status.Processing -> R.color.hk_nfc_step_reached
                NFCUIFlowModel.Status.Failure -> R.color.hk_nfc_step_failed
                else -> R.color.hk_nfc_step_disabled
            }
            step.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), colour))
            step.statusText.isEnabled = status != NFCUIFlowModel.Status.Disabled
        }
    }

    private companion object {
        val STEP_TEXTS = mapOf(
            NFCUIFlowModel.NFCUIState.EnableNfc to R.string.hk_nfc_step_enable,
            NFCUIFlowModel.NFCUIState.ScanCard to R.string.hk_nfc_step_scan,
            NFCUIFlowModel.NFCUIState.FinalStep to R.string.hk_nfc_step_read
        )
    }
}
