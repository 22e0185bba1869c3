/*
 * Reacts to an NFC card disconnect on a fragment that is still valid. It records a connection
 * error and a fixed code, tells the view model, marks the status as error and shows the error. It
 * then shows the buttons again if that code is retryable, or sends a null result otherwise.
 */
package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class NfcCardDisconnectedCoroutine(
    private val scope: CoroutineScope,
    private val fragment: WebCoreNFCReaderFragment
) {
    operator fun invoke() {
        // Throws CancellationException if the scope is already cancelled, so nothing below runs.
        scope.ensureActive()
        if (!fragment.isInValidState()) {
            return
        }
        fragment.errorMessage = fragment.getString(R.string.hk_error_connection)
        fragment.errorCode = 122
        fragment.nfcVM.onCardDisconnected()
        fragment.status = "error"
        fragment.showError(fragment.errorCode, fragment.errorMessage ?: "")

        if (fragment.isErrorCodeRetryable(fragment.errorCode)) {
            if (fragment.view != null && fragment.isInValidState()) {
                fragment.lifecycleScope.launch {
                    fragment.showButtons(true)
                }
            }
        } else {
            fragment.sendResult(null)
        }
    }
}
