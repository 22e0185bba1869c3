package co.belrabex.hyperkyc.webCore.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.log

/** The web-based workflow screen: the web SDK's page runs the workflow. */
class HKWebCoreActivity : HyperKycBaseActivity() {
    lateinit var webView: WebView

    override fun getLayoutId(): Int = R.id.hk_web_core_content

    override fun getContentView(): View = webView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).apply {
            id = R.id.hk_web_core_content
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
        }
        setContentView(webView)
        log("onCreate() loading the web-core page")
        webView.loadUrl("file:///android_asset/web_core/index.html")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithResult("user_cancelled", errorCode = 103)
    }
}
