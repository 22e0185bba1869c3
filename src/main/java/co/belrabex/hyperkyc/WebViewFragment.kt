package co.belrabex.hyperkyc

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.WebViewPermissionHandler
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.launch

/**
 * The web view module's screen: shows the module's page and talks to it. The page gets the
 * module's data through `initData(data, locale)` once loaded, and calls back through the
 * `WebViewJSInterface` object: `onResult(data)` ends the module with that data,
 * `getLocation()` is answered through `window.nativeLocationResultCallback`, and
 * `requestPermission(name, textConfigJSON)` through `window.nativePermissionResultCallback`.
 */
class WebViewFragment : Fragment() {

    lateinit var binding: HkFragmentWebviewBinding

    val webView: WebView
        get() = binding.webView

    /** Whether a failed load is retried by reloading the failed page, rather than the module's URL. */
    var shouldReload = false

    private val mainVM: MainViewModel by activityViewModels()
    private lateinit var permissionHandler: WebViewPermissionHandler

    private val moduleId: String? get() = arguments?.getString("moduleId")
    private val url: String get() = arguments?.getString("url").orEmpty()
    private val data: String? get() = arguments?.getString("data")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.hk_fragment_webview, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logD("onViewCreated() called with: arguments = $arguments")
        binding = WebViewBindingFactory(view)
        shouldReload = arguments?.getBoolean("reloadOnRedirectFailure") ?: false
        permissionHandler = WebViewPermissionHandler(this, requireActivity(), binding.webView, true)

        binding.toolbar.ivBack.isVisible = arguments?.getBoolean("showBackButton") ?: false
        binding.toolbar.ivBack.setOnClickListener { requireActivity().onBackPressed() }
        binding.toolbar.ivClose.isVisible = false
        binding.primaryButton.setOnClickListener { handleClick(this, binding, it) }

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.addJavascriptInterface(WebViewJSInterface(), "WebViewJSInterface")
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                binding.progressBar.isVisible = true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                logD("onPageFinished() called with: url = $url")
                binding.progressBar.isVisible = false
                lifecycleScope.launch { SendDataCoroutine(this@WebViewFragment) }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (!request.isForMainFrame) return
                logE("onReceivedError() ${request.url}: ${error.description}")
                showRetry(true)
            }
        }
        if (savedInstanceState == null) binding.webView.loadUrl(url)
        else binding.webView.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::binding.isInitialized) binding.webView.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Back from the app's settings page, where a denied permission may have been allowed.
        if (::permissionHandler.isInitialized) permissionHandler.retryPendingPermissionRequest()
    }

    /** Hands the module's data to the page. */
    internal suspend fun sendData() {
        InitializeDataCoroutine(this, data ?: "null", resources.configuration.locales[0].language)
    }

    private fun showRetry(show: Boolean) {
        binding.webView.isVisible = !show
        binding.progressBar.isVisible = false
        binding.messageText.isVisible = show
        binding.primaryButton.isVisible = show
    }

    /** Ends the module with what the page sent, and moves the workflow on. */
    private fun finishModule(rawData: String?) {
        logD("finishModule() called with: rawData = $rawData")
        // On the web-core screen the page that runs the workflow takes it.
        (activity as? HKWebCoreActivity)?.let { return it.sendResponseToSDKAndFinishActivity(WebViewNativeResponse(rawData)) }
        mainVM.updateWebviewData(moduleId, HyperKycData.WebviewData(rawData, binding.webView.url))
        mainVM.flowForwardOrFinish()
    }

    /** What the page calls; each call comes on the web view's own thread and is run on the main one. */
    inner class WebViewJSInterface {
        @JavascriptInterface
        fun onResult(data: String?) {
            lifecycleScope.launch { finishModule(data) }
        }

        @JavascriptInterface
        fun getLocation() {
            lifecycleScope.launch { GetLocationCoroutine(this@WebViewFragment) }
        }

        @JavascriptInterface
        fun requestPermission(permission: String, permissionTextConfigJSON: String) {
            lifecycleScope.launch { permissionHandler.setAndRequestPermission(permission, permissionTextConfigJSON) }
        }
    }

    companion object {
        /** The retry button: loads the page again. */
        @JvmStatic
        fun handleClick(fragment: WebViewFragment, binding: HkFragmentWebviewBinding, v: View) {
            fragment.showRetry(false)
            if (fragment.shouldReload) ReloadWebViewAction(fragment).invoke()
            else binding.webView.loadUrl(fragment.url)
        }
    }
}
