package co.belrabex.hyperkyc

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.UiStateDialogAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The web form page in the workflow screen's content: its web view loads the page from the SDK's
 * assets, launches the page's forms once it has loaded, and from then on hands back presses to the
 * page ([BackPressHandler]). A renderer that is gone shows the error dialog, whose retry starts
 * the page again.
 */
@SuppressLint("SetJavaScriptEnabled")
class FormWebViewDriver(
    private val activity: HKMainActivity,
    val host: FormModuleHost,
    private val showBackButton: Boolean
) {
    val webView = WebView(activity)
    private val backPressHandler = BackPressHandler(this)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(host.jsBridge, "FormModuleBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                logDebug("onPageFinished() called with: url = $url")
                FormModuleLaunchAction(this@FormWebViewDriver, showBackButton) { backPressHandler.isEnabled = true }()
            }

            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
                UiStateDialogAction(activity)()
                return true
            }
        }
        activity.binding.flContent.visibility = View.VISIBLE
        activity.binding.flContent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        activity.onBackPressedDispatcher.addCallback(activity, backPressHandler)
        webView.loadUrl(PAGE_URL)
    }

    fun logDebug(message: String) = logD(message)

    /** Takes the page off the screen for good. */
    fun destroyWebView() {
        backPressHandler.remove()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    /** Writes [bytes] to [path], off the main thread. */
    suspend fun createFile(path: String, bytes: ByteArray) {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, WriteFileSuspendLambda(path, bytes, null) as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        /** The page, shipped in the SDK's assets. */
        const val PAGE_URL = "file:///android_asset/web_form/index.html"
    }
}
