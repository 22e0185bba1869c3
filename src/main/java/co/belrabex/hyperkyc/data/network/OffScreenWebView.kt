/*
 * Keeps one off-screen WebView per process that loads an HTML page built from bundled assets and
 * remote config, then asks the page's script to prefetch a workflow. A lazily created singleton
 * holds the WebView and the MutableContextWrapper it was built on, and exposes both to callers.
 * The WebViewClient serves the SDK script and mapped CDN assets from the APK's assets, handing
 * requests back to the network when a file or MIME type is missing. startWebCoreCaching builds and
 * loads the view; closeWebView tears it down on the main thread and clears the reference so a
 * later start builds a fresh one.
 */
package co.belrabex.hyperkyc.data.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import co.belrabex.hyperkyc.AssetNameMap
import co.belrabex.hyperkyc.CacheFileWriter
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.HyperLogger

class OffScreenWebView {
    /**
     * Wrapper around the application context that the WebView was created with; null until the
     * first startWebCoreCaching call.
     */
    private var mutableContext: MutableContextWrapper? = null

    fun getMutableContext(): MutableContextWrapper? = mutableContext

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: OffScreenWebView? = null
        
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        internal fun getInstance(): OffScreenWebView {
            return instance ?: OffScreenWebView().also { instance = it }
    }
}

    private var _webView: WebView? = null
    internal val webView: WebView?
        get() = _webView

    /**
     * Builds the script run after page load: it calls HyperKYCModule.prefetch with both IDs as
     * quoted string literals and a callback that reaches native code through the object registered
     * as PrefetchJSInterface.
     */
    private fun getWebSDKPrefetchJS(appID: String, workflowID: String): String = """
            HyperKYCModule.prefetch(
                '$appID', 
                '$workflowID',
                () => {
                    window.PrefetchJSInterface.onWebSDKPrefetchDone();
                }
            )
        """.trimIndent()

    inner class PrefetchJSInterface {

        @JavascriptInterface
        fun onWebSDKPrefetchDone(){
            HyperLogger.d(message = "prefetchWebSDK(): webSDK's internal prefetch done")
        }

    }

    internal fun startWebCoreCaching(context: Context, appId: String, workflowId: String, remoteConfig: HSRemoteConfig) {
        // Does nothing when a WebView already exists, so repeated calls keep the first appId,
        // workflowId and remoteConfig.
        if (_webView == null) {
            // The application context keeps the long-lived view from holding an Activity; wrapping
            // it lets the base context be replaced later through setBaseContext.
            val myMutableContext = MutableContextWrapper(context.applicationContext)
            mutableContext = myMutableContext

            _webView = WebView(myMutableContext).apply {
                setBackgroundColor(Color.TRANSPARENT)
                val settings = getSettings()

                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        HyperLogger.d(message = "prefetchWebSDK(): webCore.min.js fetched successfully")
                        // The callback only gets the script's return value, so it logs that
                        // prefetch was started; completion arrives later through
                        // onWebSDKPrefetchDone.
                        this@apply.evaluateJavascript(getWebSDKPrefetchJS(appId, workflowId)) {
                            HyperLogger.d(message = "prefetchWebSDK(): webSDK's internal prefetch called")
                        }
                    }

                    override fun shouldInterceptRequest(
                        view: WebView?,
                        request: WebResourceRequest
                    ): WebResourceResponse? {
                        val url = request?.url ?: return null

                        // Log every URL that the WebView tries to load
                        HyperLogger.d(message = "shouldInterceptRequest() checking URL: $url")

                        // If this is the SDK file, serve it from assets
                        if (url.toString() == "https://android_asset/web_core/sdk.webcore.min.js") {
                            HyperLogger.d(message = "shouldInterceptRequest() intercepting local SDK file request")
                            // The opened stream is handed to the WebView inside the response; if
                            // opening fails, returning null lets the WebView fetch the URL by its
                            // normal route.
                            return try {
                                val inputStream = context.assets.open("web_core/sdk.webcore.min.js")
                                val headers = HashMap<String, String>()
                                // A wildcard CORS header lets scripts from any origin read the
                                // served file.
                                headers["Access-Control-Allow-Origin"] = "*"

                                WebResourceResponse(
                                    "application/javascript",
                                    "UTF-8",
                                    200,
                                    "OK",
                                    headers,
                                    inputStream
                                )
                            } catch (e: Throwable) {
                                HyperLogger.e(message = "shouldInterceptRequest() failed to load local SDK file: $e")
                                null
                            }
                        }

                        // If this is an asset URL, check if we have a mapping for it
                        if (url.toString() in AssetNameMap.assetNames.keys) {
                            HyperLogger.d(message = "shouldInterceptRequest() intercepting asset request: $url")
                            
                            // Get the actual asset name from the CDN URL
                            val assetName = AssetNameMap.assetNames.entries
                                .find { it.key == url.toString() }
                                ?.value
                            
                            if (assetName != null) {
                                val assetPath = "web_core/assets/$assetName"
                                HyperLogger.d(message = "shouldInterceptRequest() attempting to serve local asset: $assetPath")
                                
                                return try {
                                    // Use the actual asset name to determine MIME type
                                    val mimeType = android.webkit.MimeTypeMap.getSingleton()
                                        .getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(assetName))
                                    
                                    if (mimeType != null) {
                                        val inputStream = context.assets.open(assetPath)
                                        val headers = mutableMapOf("Access-Control-Allow-Origin" to "*")
                                        HyperLogger.d(message = "shouldInterceptRequest() successfully serving local asset: $assetPath (mimeType: $mimeType)")
                                        WebResourceResponse(
                                            mimeType,
                                            "UTF-8",
                                            200,
                                            "OK",
                                            headers,
                                            inputStream
                                        )
                                    } else {
                                        // Returning null here sends the original CDN URL to the
                                        // network instead of serving a local file with no content
                                        // type.
                                        HyperLogger.d(message = "shouldInterceptRequest() could not determine MIME type for: $assetPath, falling back to CDN")
                                        null
                                    }
                                } catch (e: Throwable) {
                                    HyperLogger.e(message = "shouldInterceptRequest() local asset not found: $assetPath - ${e.message}")
                                    // If the specific asset doesn't exist, fall back to CDN
                                    null
                                }
                            } else {
                                HyperLogger.d(message = "shouldInterceptRequest() no mapping found for URL: $url")
                                return null
                            }
                        }

                        // Otherwise, let the WebView handle it normally
                        return super.shouldInterceptRequest(view, request)
                    }
                }

                // Registered before the page load because added interfaces only become visible to
                // pages loaded afterwards, and the prefetch callback calls
                // window.PrefetchJSInterface.
                addJavascriptInterface(PrefetchJSInterface(), "PrefetchJSInterface")

                // Enable JavaScript
                settings.apply {
                    // JavaScript is required for evaluateJavascript and the bridge; DOM storage
                    // and database support let the page script use web storage APIs.
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    databaseEnabled = true
                }

                // Load embedded HTML with local asset serving
                val html = CacheFileWriter.buildWebCoreHtml(context.assets, remoteConfig)
                // The base URL gives the inline HTML an https origin on the same host as the
                // intercepted SDK URL, so that request is matched and served from assets.
                loadDataWithBaseURL("https://android_asset/web_core", html, "text/html", "UTF-8", null)
            }
        }
    }

    
    internal fun closeWebView() {
        HyperLogger.d(message = "closeWebView() called")
        // WebView methods must run on the main thread, so teardown is posted to MainScope and this
        // method returns before it finishes.
        MainScope().launch {
            // runCatching swallows any teardown failure so the reference below is still cleared.
            runCatching {
                webView?.let { mWebView ->
                    // Stop any ongoing loading operations
                    mWebView.stopLoading()

                    // Remove the WebView from its parent view
                    (mWebView.parent as? ViewGroup)?.removeView(mWebView)

                    // Clear the WebView's history
                    mWebView.clearHistory()

                    // Load a blank page to clear any content
                    mWebView.loadUrl("about:blank")

                    // Pause scripts and clear all callbacks
                    mWebView.onPause()
                    // The view is detached from its parent before destroy, which WebView requires;
                    // loading about:blank and pausing first stops page scripts and pending work.
                    mWebView.removeAllViews()

                    // Destroy the WebView to release all resources
                    mWebView.destroyDrawingCache()
                    mWebView.destroy()
                }
            }
            // Clearing the field lets the next startWebCoreCaching build a new WebView;
            // mutableContext keeps the old wrapper until that call replaces it.
            _webView = null
        }
    }
}
