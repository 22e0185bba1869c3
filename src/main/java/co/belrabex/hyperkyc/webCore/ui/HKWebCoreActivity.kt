package co.belrabex.hyperkyc.webCore.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.BackgroundImageLoader
import co.belrabex.hyperkyc.BackgroundImageTarget2
import co.belrabex.hyperkyc.BarcodeFlowCoroutine
import co.belrabex.hyperkyc.CacheFileWriter
import co.belrabex.hyperkyc.FaceCaptureFlowCoroutine
import co.belrabex.hyperkyc.FinishWithResultSuspend
import co.belrabex.hyperkyc.HVException
import co.belrabex.hyperkyc.HkActivityWebCoreBinding
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.InitHyperSnapContinuation2
import co.belrabex.hyperkyc.InitWebSdkCoroutine
import co.belrabex.hyperkyc.LowMemoryRetrieveStateCoroutine
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.MainViewModel
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.SecureFlagSuspendLambda
import co.belrabex.hyperkyc.initHyperSnap
import co.belrabex.hyperkyc.startDocFlow
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.log
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.NFCReaderFragment
import co.belrabex.hyperkyc.webCore.models.BarcodeNativeResponse
import co.belrabex.hyperkyc.webCore.models.DocumentNativeResponse
import co.belrabex.hyperkyc.webCore.models.FaceNativeResponse
import co.belrabex.hypersnapsdk.HyperSnapSDK
import co.belrabex.hypersnapsdk.objects.HVError
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The web-core workflow screen: the web SDK's page (assets/web_core) runs the workflow and asks
 * this screen, through the [JSInterface] object, for what needs the device. The page is started
 * with `HyperKYCModule.init(config)`, gets each capture's answer as
 * `HyperKYCModule.onNativeResponse(response)`, and ends the workflow with `JSInterface.finish`.
 */
class HKWebCoreActivity : HyperKycBaseActivity() {
    internal val binding by lazy { HkActivityWebCoreBinding.inflate(layoutInflater) }

    var webView: WebView? = null

    /** The web SDK's side of the shared view model. */
    val webCoreVM: MainViewModel
        get() = mainVM

    /** Takes the UI config's background image along with the frame behind the page. */
    val backgroundView: View?
        get() = webView

    private lateinit var target: BackgroundImageTarget2

    private val webSdkInitialized = MutableStateFlow(false)

    /** The app's screens started and not stopped while this one lives (see [ActivityResumeHandler]). */
    var resumeCount = 0

    /** Asks [ActivityResumeHandler] to end the workflow with [DefaultFinishResult] when the app next comes to the front. */
    var intentLaunched = false

    /**
     * The in-app browser of a web view module (HKBrowserActivity): the URL it was redirected to, or
     * its error, goes to the page. On a screen recreated after process death the page is not
     * there yet: the answer is kept for the module, which the page asks for again.
     */
    private val browserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val moduleId = result.data?.getStringExtra("moduleId").orEmpty()
        val keep = webCoreVM.lowMemoryStateHandler.active
        lifecycleScope.launch {
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    val url = result.data?.getStringExtra("response")
                    if (keep && url != null) browserLauncherStateCoroutine(url, moduleId)
                    else if (url != null) browserLauncherDataResponse(url)
                    else browserLauncherSuccessResponse()
                }
                Activity.RESULT_CANCELED ->
                    if (keep) browserLauncherErrorState(moduleId)
                    else handleBrowserErrorCoroutine(HVException(HVError(3, "user left the browser"), null))
                // The browser could not be opened.
                else -> handleBrowserErrorCoroutine(HVException(HVError(104, result.data?.getStringExtra("error")), null))
            }
        }
    }

    override fun getLayoutId(): Int = R.id.overlayFrame

    override fun getContentView(): View = binding.overlayFrame

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        log("onCreate() called with: savedInstanceState = $savedInstanceState")
        mainVM.hyperKycConfig = hyperKycConfig
        mainVM.lowMemoryStateHandler = LowMemoryStateHandler(filesDir)
        // Recreated after process death: what a module kept meanwhile waits for the page to ask again.
        if (savedInstanceState != null) mainVM.lowMemoryStateHandler.active = true
        lifecycleScope.launch { suspendCoroutineUninterceptedOrReturn<Unit> { initHyperSnap(this@HKWebCoreActivity, it) } }

        val backgroundImage = HyperSnapSDK.getInstance().hyperSnapSDKConfig?.uiConfig?.backgroundImage
        target = BackgroundImageTarget2(this)
        if (!backgroundImage.isNullOrEmpty()) {
            BackgroundImageLoader.loadBackground(binding.overlayFrame, backgroundImage, target)
        }

        @Suppress("DEPRECATION")
        val remoteConfig = intent.getSerializableExtra("remoteConfig") as HSRemoteConfig
        webView = binding.webView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebCoreClient()
            addJavascriptInterface(JSInterface(), "JSInterface")
            loadDataWithBaseURL(BASE_URL, CacheFileWriter.buildWebCoreHtml(assets, remoteConfig), "text/html", "UTF-8", null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishWithResult("user_cancelled", errorCode = 103)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A chip held to the device comes to the NFC reader this way.
        (supportFragmentManager.findFragmentByTag("nfcFragment") as? NFCReaderFragment)?.onNewIntent(intent)
    }

    fun setWebSdkInitialized(initialized: Boolean) {
        webSdkInitialized.value = initialized
    }

    /** Returns once the page has taken its init script; a capture it asked for meanwhile waits here. */
    suspend fun awaitInitialization() {
        webSdkInitialized.first { it }
    }

    suspend fun handleCapture(capture: WorkflowUIState.BarcodeCapture) {
        startBarcodeFlow(capture)
    }

    /** Scans with the capture SDK; the scan, or the error it ended with, goes to the page. */
    suspend fun startBarcodeFlow(capture: WorkflowUIState.BarcodeCapture): Result<Unit> =
        coroutineScope { BarcodeFlowCoroutine(this@HKWebCoreActivity, capture).run(this) }

    suspend fun sendBarcodeResponse(response: BarcodeNativeResponse) = sendNativeResponse(response)

    /** Takes the document's picture and has it read, with the capture SDK; the answer goes to the page. */
    suspend fun handleCapture(capture: WorkflowUIState.DocCapture) {
        startDocFlow(capture)
    }

    suspend fun sendDocumentResponse(response: DocumentNativeResponse) = sendNativeResponse(response)

    /** Takes the selfie and has it checked for liveness, with the capture SDK; the answer goes to the page. */
    suspend fun handleCapture(capture: WorkflowUIState.FaceCapture) {
        startFaceFlow(capture)
    }

    suspend fun startFaceFlow(capture: WorkflowUIState.FaceCapture): Result<Unit> =
        coroutineScope { FaceCaptureFlowCoroutine(this@HKWebCoreActivity, capture)(this) }

    suspend fun sendFaceResponse(response: FaceNativeResponse) = sendNativeResponse(response)

    /**
     * A web view module that opens its page in the device's browser; on a recreated screen, the
     * answer kept for it goes to the page instead.
     */
    internal suspend fun openInAppBrowser(view: WorkflowUIState.WebView) {
        val stateHandler = webCoreVM.lowMemoryStateHandler
        if (!stateHandler.active) {
            browserLauncher.launch(
                Intent(this, HKBrowserActivity::class.java)
                    .putExtra("url", view.url).putExtra("data", view.data).putExtra("moduleId", view.tag)
            )
            return
        }
        stateHandler.active = false
        runCatching { coroutineScope { LowMemoryRetrieveStateCoroutine(stateHandler, view.tag).run(this) } }
            .onSuccess { sendRestoredBrowserData(it) }
            .onFailure { handleBrowserErrorCoroutine(it) }
    }

    /** The code and message of a module's error, as the page gets them. */
    fun getErrorData(error: Throwable): Pair<Int, String?>? =
        (error as? HVException)?.error?.let { HyperKycError.mapIfRequired(it.errorCode) to it.errorMessage }
            ?: (104 to error.message)

    /** Hands a module's answer to the page, and takes the module's screen (shown over the page) away. */
    fun sendResponseToSDKAndFinishActivity(response: Any) {
        supportFragmentManager.fragments.forEach { supportFragmentManager.beginTransaction().remove(it).commit() }
        postNativeResponse(response)
    }

    /**
     * Keeps the app's screens out of screenshots and recordings while the workflow asks for it
     * (its properties' `secure`): this screen and each one started after it.
     */
    fun setSecureFlagForActivities(workflow: JSONObject) {
        val secure = workflow.optJSONObject("properties")?.optBoolean("secure") == true
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = SecureFlagSuspendLambda(this, secure, null) as suspend CoroutineScope.() -> Unit)
    }

    suspend fun sendNativeResponse(response: Any) = withContext(Dispatchers.Main) {
        postNativeResponse(response)
    }

    /** Hands a capture's answer to the page, as JSON. */
    fun postNativeResponse(response: Any) {
        val json = webCoreVM.gson.toJson(response)
        log("postNativeResponse() called with: response = $json")
        webView?.evaluateJavascript("HyperKYCModule.onNativeResponse($json)", null)
    }

    private inner class WebCoreClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            log("onPageFinished() called with: url = $url")
            lifecycleScope.launch {
                runCatching { InitWebSdkCoroutine(this@HKWebCoreActivity).run() }.onFailure {
                    logE("initWebSdk() failed", it)
                    finishWithResult("error", errorCode = 111, errorMsg = it.message)
                }
            }
        }

        /** The page's script comes from the SDK's assets, as the off-screen web view serves it. */
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
            if (request.url.toString() != "$BASE_URL/sdk.webcore.min.js") return null
            return WebResourceResponse("application/javascript", "UTF-8", assets.open("web_core/sdk.webcore.min.js"))
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            browserWebClientRenderProcessGone()
            return true
        }
    }

    /** What the page calls as `window.JSInterface`; calls come on the web view's bridge thread. */
    inner class JSInterface {
        /** A barcode module of the page's workflow: `{"tag": moduleId, "textConfigs": {...}}`. */
        @JavascriptInterface
        fun executeBarcodeCapture(captureJson: String) {
            lifecycleScope.launch {
                val capture = webCoreVM.gson.fromJson(captureJson, WorkflowUIState.BarcodeCapture::class.java)
                ExecuteBarcodeCaptureCoroutine(this@HKWebCoreActivity, capture).execute()
            }
        }

        /**
         * A document module of the page's workflow:
         * `{"tag": moduleId, "side", "ocrUrl", "ocrParams": {...}, "allowUpload"}`.
         */
        @JavascriptInterface
        fun executeDocCapture(captureJson: String) {
            lifecycleScope.launch {
                val capture = webCoreVM.gson.fromJson(captureJson, WorkflowUIState.DocCapture::class.java)
                ExecuteDocCaptureCoroutine(this@HKWebCoreActivity, capture).execute()
            }
        }

        /**
         * A face module of the page's workflow:
         * `{"tag": moduleId, "url", "headers": {...}, "showInstruction", "showConsent", "allowedStatusCodes": [...]}`.
         */
        @JavascriptInterface
        fun executeFaceCapture(captureJson: String) {
            lifecycleScope.launch {
                val capture = webCoreVM.gson.fromJson(captureJson, WorkflowUIState.FaceCapture::class.java)
                ExecuteFaceCaptureCoroutine(this@HKWebCoreActivity, capture).execute()
            }
        }

        /**
         * An NFC module of the page's workflow: `{"tag": moduleId, "showInstruction", "showSkipButton",
         * "allowRetry", "documentNumber", "dateOfBirth", "dateOfExpiry"}`.
         */
        @JavascriptInterface
        fun executeNfcReader(readerJson: String) {
            lifecycleScope.launch {
                val reader = webCoreVM.gson.fromJson(readerJson, WorkflowUIState.NFCReader::class.java)
                awaitInitialization()
                ExecuteNfcReaderCoroutine(this@HKWebCoreActivity, reader).execute()
            }
        }

        /**
         * A web view module of the page's workflow: `{"tag": moduleId, "url", "data", "subType",
         * "openInAppBrowser", "showBackButton", "reloadOnRedirectFailure", "textConfigs": {...}}`.
         */
        @JavascriptInterface
        fun executeWebViewModule(viewJson: String) {
            lifecycleScope.launch {
                val view = webCoreVM.gson.fromJson(viewJson, WorkflowUIState.WebView::class.java)
                awaitInitialization()
                ExecuteWebViewModuleCoroutine(this@HKWebCoreActivity, view).execute()
            }
        }

        /** A workflow event for the host's listeners. */
        @JavascriptInterface
        fun handleEvent(eventJson: String) {
            lifecycleScope.launch { jsInterfaceHandleEvent(JSONObject(eventJson)) }
        }

        /**
         * The workflow's end: `{"status", "errorCode", "errorMessage", "extraData": {moduleId: text}}`;
         * extraData comes back to the host in the result's data.
         */
        @JavascriptInterface
        fun finish(resultJson: String) {
            lifecycleScope.launch {
                val result = JSONObject(resultJson)
                val extraData = LinkedHashMap<String, String>()
                result.optJSONObject("extraData")?.let { data ->
                    data.keys().forEach { extraData[it] = data.getString(it) }
                }
                FinishWithResultSuspend(
                    result.getString("status"),
                    this@HKWebCoreActivity,
                    if (result.isNull("errorCode")) null else result.getInt("errorCode"),
                    if (result.isNull("errorMessage")) null else result.getString("errorMessage"),
                    extraData
                ).invoke()
            }
        }
    }

    companion object {
        /** Where the page is loaded from; the SDK's assets answer under it. */
        const val BASE_URL = "https://android_asset/web_core"

        /** The status [ActivityResumeHandler] ends the workflow with. */
        const val DefaultFinishResult = "user_cancelled"

        /**
         * The capture SDK's setup for [activity] (the shared initHyperSnap), run in an
         * [InitHyperSnapContinuation2], whose resume comes back here with only that frame.
         */
        @JvmStatic
        fun initHyperSnap(activity: HKWebCoreActivity, continuation: Continuation<*>): Any? {
            val resumed = continuation as? InitHyperSnapContinuation2
            if (resumed != null && resumed.label and Int.MIN_VALUE != 0) {
                resumed.label -= Int.MIN_VALUE
                return (resumed.suspendResult as Result<*>).getOrThrow()
            }
            @Suppress("UNCHECKED_CAST")
            val frame = InitHyperSnapContinuation2(activity, continuation as Continuation<Any?>).also {
                it.webActivity = activity; it.label = 1
            }
            val outcome = suspend { runCatching { activity.initHyperSnap() } }.startCoroutineUninterceptedOrReturn(frame)
            return if (outcome === COROUTINE_SUSPENDED) outcome else (outcome as Result<*>).getOrThrow()
        }
    }
}

/**
 * The script that starts the web SDK in the page: the host's ids, the workflow, which it
 * fetches from the backend (so it runs off the main thread), and what the captures call. The
 * workflow's secure flag is set on the screens meanwhile.
 */
internal suspend fun HKWebCoreActivity.createInitJs(): String = with(webCoreVM) {
    val workflow = NetworkRepo.fetchWorkflowConfig(hyperKycConfig)
    setSecureFlagForActivities(JSONObject(workflow))
    val config = JSONObject()
        .put("appId", hyperKycConfig.appId)
        .put("workflowId", hyperKycConfig.workflowId)
        .put("transactionId", hyperKycConfig.transactionId)
        .put("journeyId", journeyId)
        .put("workflow", JSONObject(workflow))
        // What the page's document and face captures call, and the credentials the calls carry.
        .put("documentOcrUrl", Endpoints.documentOcr())
        .put("livenessUrl", Endpoints.livenessCheck())
        .put("headers", JSONObject(NetworkRepo.headers(hyperKycConfig)))
    "HyperKYCModule.init($config)"
}
