package co.belrabex.hyperkyc

import android.view.View
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine-lambda body of WebCoreNFCReaderFragment#showButtons.
 *
 * Styles the skip and retry buttons and sets their visibility from the captured flag.
 */
internal class ShowButtonsCoroutine(
    private val fragment: WebCoreNFCReaderFragment,
    private val visible: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val binding = fragment.buttonsBinding
        // Styling runs before visibility is set, even when both buttons end up hidden.
        HyperSnapBridge.uiConfigUtil.customiseSecondaryButton(binding.skipButton)
        HyperSnapBridge.uiConfigUtil.customisePrimaryButton(binding.retryButton)

        // In mode 120 the skip button follows the flag alone and the retry button stays hidden.
        binding.skipButton.visibility =
            if (fragment.mode == 120) (if (visible) View.VISIBLE else View.GONE)
            else if (visible && fragment.config().showSkipButton) View.VISIBLE
            else View.GONE

        // Outside mode 120, retry depends only on visible and ignores showSkipButton, unlike the
        // skip button.
        binding.retryButton.visibility =
            if (fragment.mode == 120) View.GONE
            else if (visible) View.VISIBLE
            else View.GONE
    }
}
