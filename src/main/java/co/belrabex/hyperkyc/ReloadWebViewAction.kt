package co.belrabex.hyperkyc

/**
 * Reloads only while the fragment's shouldReload flag is set; otherwise nothing happens.
 */
internal class ReloadWebViewAction(private val fragment: WebViewFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.shouldReload) fragment.binding.webView.reload()
    }
}
