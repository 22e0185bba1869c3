package co.belrabex.hyperkyc

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

/**
 * Every child view is required, and the checks stop at the first one that is missing.
 */
object WebViewBindingFactory : (View) -> HkFragmentWebviewBinding {
    override fun invoke(view: View): HkFragmentWebviewBinding {
        // id holds the last ID looked up, so a missing pbLoading produces a message naming
        // R.id.pbLoading.
        var id = R.id.btnRetry
        val btnRetry = view.findViewById<MaterialButton>(id)
        if (btnRetry != null) {
            id = R.id.hk_layout_top_bar
            val hkLayoutTopBar = view.findViewById<View>(id)
            if (hkLayoutTopBar != null) {
                val topBarBinding = ClientLogoBinding.bind(hkLayoutTopBar)
                id = R.id.pbLoading
                val pbLoading = view.findViewById<ProgressBar>(id)
                if (pbLoading != null) {
                    id = R.id.tvRetryTitle
                    val tvRetryTitle = view.findViewById<MaterialTextView>(id)
                    if (tvRetryTitle != null) {
                        id = R.id.webView
                        val webView = view.findViewById<WebView>(id)
                        if (webView != null) {
                            // The root must be a ConstraintLayout; any other root throws
                            // ClassCastException.
                            return HkFragmentWebviewBinding(view as ConstraintLayout,
                                btnRetry,
                                topBarBinding,
                                pbLoading,
                                tvRetryTitle,
                                webView)
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }
}
