/*
 * Styles the NFC reader fragment's skip and retry buttons and sets whether each is shown, based on
 * showSkip and the fragment's mode.
 */
package co.belrabex.hyperkyc

import androidx.core.view.isVisible
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment

class ShowButtonsCoroutine2(private val fragment: NFCReaderFragment, private val showSkip: Boolean) {
    fun invoke() {
        with(fragment.buttonsBinding) {
            HyperSnapBridge.uiConfigUtil.customiseSecondaryButton(skipButton)
            HyperSnapBridge.uiConfigUtil.customisePrimaryButton(retryButton)
            // In mode 120, skip follows showSkip alone and retry is hidden; in any other mode,
            // skip also needs the config's showSkipButton, and retry follows showSkip.
            skipButton.isVisible = when (fragment.mode) {
                120 -> showSkip
                else -> showSkip && fragment.config().showSkipButton
            }
            retryButton.isVisible = when (fragment.mode) {
                120 -> false
                else -> showSkip
            }
        }
    }
}
