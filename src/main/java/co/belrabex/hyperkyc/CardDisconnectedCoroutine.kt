package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class CardDisconnectedCoroutine(
    private val scope: CoroutineScope,
    private val fragment: NFCReaderFragment,
) {

    fun run() {
        // Throws CancellationException if the scope was cancelled, so no error is shown.
        scope.ensureActive()

        fragment.run {
            if (!this.isInValidState()) return
            errorMessage = getString(R.string.hk_error_connection)
            errorCode = 122

            // NFC state is reset and status set before the error is shown.
            nfcVM.reset()
            status = "error"

            showError(errorCode, errorMessage.orEmpty())

            if (isErrorCodeRetryable(errorCode)) {
                // The retry is launched in lifecycleScope only while a view exists and the
                // fragment is still valid.
                if (view != null) {
                    if (this.isInValidState()) {
                        lifecycleScope.launch {
                            NfcErrorCoroutine(this@run, true).run()
                        }
                    }
                }
            } else {
                // A non-retryable error ends the flow with a null result.
                sendResult(null)
            }
        }
    }
}
