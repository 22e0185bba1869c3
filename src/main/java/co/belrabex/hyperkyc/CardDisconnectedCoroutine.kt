/*
 * Handles a lost NFC card connection for the reader fragment. It records a connection error, marks
 * the scan as failed and shows the error. It then either offers retry buttons or sends a null
 * result.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class CardDisconnectedCoroutine(
    private val scope: CoroutineScope,
    private val fragment: NFCReaderFragment,
) {

    fun run() {
        // This throws if the scope was cancelled, so no error handling runs after teardown.
        scope.ensureActive()

        fragment.run {
            if (!this.isInValidState()) return
            errorMessage = getString(R.string.hk_error_connection)
            errorCode = 122

            // The step list shows the failed scan and status is set before the error is shown.
            nfcVM.onCardDisconnected()
            status = "error"

            showError(errorCode, errorMessage.orEmpty())

            if (isErrorCodeRetryable(errorCode)) {
                if (view != null) {
                    // The state is checked again just before the buttons coroutine is launched on
                    // the fragment's lifecycle scope.
                    if (this.isInValidState()) {
                        lifecycleScope.launch {
                            ShowButtonsCoroutine2(this@run, true).invoke()
                        }
                    }
                }
            } else {
                // When the error cannot be retried, the flow ends with a null result.
                sendResult(null)
            }
        }
    }
}
