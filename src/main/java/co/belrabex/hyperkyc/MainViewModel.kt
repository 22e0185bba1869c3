package co.belrabex.hyperkyc

import android.content.Context
import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent
import co.belrabex.hyperkyc.ui.models.FinishWithResultEvent
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.InstanceCreator
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The workflow's state, shared by the SDK's screens: the workflow, the module running now, the
 * data collected so far, and the UI states and final result the workflow screen acts on.
 */
class MainViewModel : ViewModel() {
    /** Whole numbers in untyped values (a workflow's inputs) come back as whole numbers. */
    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    var sessionId: String = ""

    /** This run of the workflow, as the web SDK and analytics name it. */
    val journeyId: String = java.util.UUID.randomUUID().toString()
    var transactionId: String = ""
    lateinit var hyperKycConfig: HyperKycConfig
    lateinit var workflowConfig: WorkflowConfig
    val hyperKycData = HyperKycData()

    /** Keeps a module's state across process death; the workflow screen sets it up on its files folder. */
    lateinit var lowMemoryStateHandler: LowMemoryStateHandler

    val textConfigs: Map<String, Map<String, Any?>>
        get() = workflowConfig.textConfigs.orEmpty()

    val moduleIds: List<String>
        get() = workflowConfig.modules.map { it.id }

    private var currentIndex = -1
    private val uiStates = Channel<WorkflowUIState>(Channel.UNLIMITED)
    private val finishEvents = Channel<FinishWithResultEvent>(Channel.UNLIMITED)
    val uiStateFlow = uiStates.receiveAsFlow()
    val finishWithResultFlow = finishEvents.receiveAsFlow()

    /** A form's file field asks the form's screen to open the file picker. */
    val eventChannel = MutableSharedFlow<FormFilePickUIEvent>()

    /** An API call answered with a status other than 2xx. */
    class ApiCallException(val statusCode: Int, val responseBody: String?) :
        IOException("API call failed with code $statusCode")

    /** Moves to the next module whose condition holds, or ends the workflow after the last one. */
    fun flowForwardOrFinish() {
        val modules = workflowConfig.modules
        // A condition that can't be evaluated ends the workflow with an error.
        val next = runCatching { (currentIndex + 1 until modules.size).firstOrNull { conditionHolds(modules[it]) } }
            .getOrElse { return finishWithResult("error", 104, "invalid condition: ${it.message}") }
        if (next == null) {
            log("flowForwardOrFinish() workflow finished")
            finishWithResult("auto_approved", null, null, performReviewFinish = true)
            return
        }
        currentIndex = next
        val module = modules[next]
        log("flowForwardOrFinish() starting module ${module.id} of type ${module.type}")
        when (module.type) {
            "api" -> uiStates.trySend(apiCallState(module))
            "barcode" -> uiStates.trySend(WorkflowUIState.BarcodeCapture(module.id, textConfigs[module.id]))
            "webview" -> uiStates.trySend(webViewState(module))
            "nfc" -> uiStates.trySend(nfcReaderState(module))
            "form" -> uiStates.trySend(WorkflowUIState.Form(module.id, module.properties.sections.orEmpty()))
            "document" -> uiStates.trySend(docCaptureState(module))
            "face" -> uiStates.trySend(faceCaptureState(module))
            "videoStatement" -> uiStates.trySend(videoStatementState(module))
            "videoStatementV2" -> uiStates.trySend(videoStatementV2State(module))
            "stopSessionRecording" -> uiStates.trySend(WorkflowUIState.StopSessionRecording(
                module.id, module.properties.showRecordingReview == true, module.properties.showBackButton, module.properties.textConfigs
            ))
            else -> finishWithResult("error", 104, "unsupported module type ${module.type} in module ${module.id}")
        }
    }

    /** The properties every analytics event of the workflow carries. */
    fun getEventInfoMap(eventName: String?): Map<String, Any?> = mapOf(
        "eventName" to eventName,
        "appId" to hyperKycConfig.appId,
        "workflowId" to hyperKycConfig.workflowId,
        "transactionId" to transactionId,
        "moduleId" to workflowConfig.modules.getOrNull(currentIndex)?.id
    )

    /**
     * Back from the screen: no module of the native flow is gone back to, so the host gets cancel;
     * while the workflow completion call runs, back is taken here.
     */
    fun handleBackPressed(): Boolean = isProcessing

    /** Set while the workflow completion call runs; cleared when it fails for want of a network. */
    var isProcessing = false

    /** The app's context, for the workflow's files; set by the screen that needs it. */
    lateinit var context: Context

    /** The app's remote config: Loading, then Success or Failed; NetworkFailure when offline. */
    fun getConfig(hyperKycConfig: HyperKycConfig, viewModel: MainViewModel): Flow<NetworkUIState<HSRemoteConfig>?> =
        networkStates(viewModel.context) { NetworkRepo.fetchRemoteConfig(hyperKycConfig) }

    /** The workflow completion call of [host]'s transaction, ending with [status]: states as [getConfig]'s. */
    fun completeWorkflow(host: HyperKycBaseActivity, status: String, performStatePush: Boolean): Flow<NetworkUIState<Unit>> =
        networkStates(host) { NetworkRepo.completeWorkflow(host.hyperKycConfig, status, performStatePush) }

    private fun <T> networkStates(context: Context, call: suspend () -> T): Flow<NetworkUIState<T>> = flow {
        emit(NetworkUIState.Loading)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            emit(NetworkUIState.NetworkFailure)
            return@flow
        }
        emit(runCatching { call() }.fold({ NetworkUIState.Success(it) }, { NetworkUIState.Failed(it, it.message) }))
    }

    /** The app's UI config (the prefetched one when there is one): Loading, then Success or Failed. */
    fun fetchUiConfig(hyperKycConfig: HyperKycConfig): Flow<NetworkUIState<UiConfigRepository>> = flow {
        emit(NetworkUIState.Loading)
        val uiConfig = NetworkRepo.fetchUiConfig(hyperKycConfig, context.cacheDir)
        emit(uiConfig?.let { NetworkUIState.Success(it) } ?: NetworkUIState.Failed(null, "UI config fetch failed"))
    }

    /** The capture SDK's UI config as the state file keeps it for a workflow screen recreated after process death. */
    inner class UiConfigState {
        /** Set when the workflow screen is recreated from a saved state. */
        var isRestored = false

        suspend fun getUiConfig(): UiConfigRepository = lowMemoryStateHandler.retrieveUIConfig()
    }

    val uiConfigRepository = UiConfigState()

    suspend fun uploadLogFile(url: String, logFile: File) = NetworkRepo.uploadLogFile(url, logFile)

    /**
     * Keeps the workflow's place and the data collected so far in the SDK result file, for a
     * workflow screen recreated after process death.
     */
    suspend fun saveState() = coroutineScope {
        StateFileLoader(lowMemoryStateHandler, null).invoke(this)
            .writeText(gson.toJson(SavedState(currentIndex, hyperKycData)))
        HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.let { lowMemoryStateHandler.storeUIConfig(it) }
    }

    /**
     * For a screen recreated after process death: takes back what [saveState] kept and runs the
     * module that was running again, with the state handler active so that the module picks up a
     * result kept for it. A view model that outlived its screen has lost nothing.
     */
    suspend fun restoreState() = coroutineScope {
        if (currentIndex >= 0) return@coroutineScope
        lowMemoryStateHandler.active = true
        // The kept data is read into this view model's own hyperKycData: Gson fills the instance
        // the creator hands it.
        val reader = GsonBuilder().registerTypeAdapter(HyperKycData::class.java, InstanceCreator { hyperKycData }).create()
        val saved = runCatching {
            reader.fromJson(StateFileLoader(lowMemoryStateHandler, null).invoke(this).readText(), SavedState::class.java)
        }.getOrNull()
        if (saved == null) {
            finishWithResult("error", 140, "Failed to retrieve state from file")
            return@coroutineScope
        }
        currentIndex = maxOf(saved.currentIndex, 0) - 1
        // A browser module's answer reaches the recreated screen as the browser's result, whose
        // flow step runs the module again to take the answer kept for it.
        val module = workflowConfig.modules.getOrNull(currentIndex + 1)
        if (module?.type == "webview" && module.properties.openInAppBrowser) return@coroutineScope
        flowForwardOrFinish()
    }

    /** The workflow screen is gone for good, so what was kept for it goes too. */
    override fun onCleared() {
        if (::lowMemoryStateHandler.isInitialized) runBlocking { DeleteStateCoroutine(lowMemoryStateHandler).deleteState() }
    }

    private class SavedState(val currentIndex: Int, val hyperKycData: HyperKycData)

    /** Runs an API module and moves on; a failed call throws for the screen to offer a retry. */
    suspend fun startApiCall(state: WorkflowUIState.ApiCall, fetchAnalysis: Boolean) {
        log("startApiCall() called with: state = $state, fetchAnalysis = $fetchAnalysis")
        // A method that must carry a body (POST, PUT, PATCH) sends an empty one when the module has none.
        val body = (state.requestBody ?: "".takeIf { state.method.uppercase() in setOf("POST", "PUT", "PATCH") })
            ?.toRequestBody("application/json".toMediaType())
        val response = NetworkRepo.customApiCall(state.url, state.method, state.headers, body).getOrThrow()
        val apiData = response.use { HyperKycData.APIData.from(it) }
        if (apiData.statusCode !in 200..299) throw ApiCallException(apiData.statusCode, apiData.responseBody)
        hyperKycData.apiData[state.tag] = apiData
        flowForwardOrFinish()
    }

    /** Keeps a barcode module's scan; [result]'s other keys are the fields parsed out of the code. */
    fun updateBarcodeData(moduleId: String, qr: String, status: String, result: JSONObject) {
        val fields = LinkedHashMap<String, String>()
        result.keys().forEach { key -> if (key != "qr" && key != "status") fields[key] = result.optString(key) }
        hyperKycData.barcodeData[moduleId] = HyperKycData.BarcodeData(qr, status, fields)
    }

    /** Keeps a document module's picture and OCR answer under its id. */
    fun updateDocData(moduleId: String, docData: HyperKycData.DocData) {
        hyperKycData.docData[moduleId] = docData
    }

    /** Keeps a face module's selfie and liveness answer under its id. */
    fun updateFaceData(moduleId: String, faceData: HyperKycData.FaceData) {
        hyperKycData.faceData[moduleId] = faceData
    }

    /** Keeps a video statement module's result under its id. */
    fun updateVideoStatementData(videoStatement: WorkflowUIState, result: HyperKycData.VideoStatementData) {
        hyperKycData.videoStatementData[videoStatement.tag] = result
    }

    /** The module running now (empty before the first). */
    val currentModuleId: String
        get() = workflowConfig.modules.getOrNull(currentIndex)?.id.orEmpty()

    /** A module's own request headers, references filled in. */
    fun getModuleHeaders(moduleId: String): Map<String, String> =
        workflowConfig.modules.firstOrNull { it.id == moduleId }?.properties?.headers.orEmpty()
            .mapValues { injectVariables<String>(false, it.value) }

    /** The country picked in the workflow, when one was. */
    var selectedCountry: KycCountry? = null

    /** A flag of the workflow: a Boolean, or a reference (`{inputs.x}`) to one; [default] when unset. */
    fun parseBoolean(value: Any?, default: Boolean): Boolean? = when (value) {
        null -> default
        is Boolean -> value
        is String -> (if (value.trim().startsWith("{")) resolveVariable(value) else value).toString().toBooleanStrictOrNull()
        else -> null
    }

    /** The loading screen's animation: playing while processing, stopped when idle. */
    val loadingState = MutableStateFlow<LoadingUIState>(LoadingUIState.Processing)

    /** The SDK's branding shows on its screens (no setting hides it). */
    fun isBrandingEnabled(): Boolean = true

    /** The context the session recorder works with. */
    fun recordingContext(): Context = context

    /** Keeps a web view module's result under its id. */
    fun updateWebviewData(moduleId: String?, webviewData: HyperKycData.WebviewData) {
        if (moduleId != null) hyperKycData.webviewData[moduleId] = webviewData
    }

    fun finishWithResult(status: String, errorCode: Int?, errorMessage: String?, performReviewFinish: Boolean = false) {
        finishEvents.trySend(FinishWithResultEvent(status, hyperKycData, errorCode, errorMessage, performReviewFinish, false))
    }

    /**
     * A reference's value: `inputs.x`, `sdk.transactionId` / `sdk.appId`, or a module's
     * `moduleId.statusCode` / `moduleId.response.a.b` (read from its JSON response), or a form
     * module's value `formModuleId.componentId`.
     */
    fun resolveVariable(input: String): Any? {
        val path = input.trim().removePrefix("{").removeSuffix("}").split('.')
        return when (path.first()) {
            "inputs" -> hyperKycConfig.inputs[path.getOrNull(1)]
            "sdk" -> when (path.getOrNull(1)) {
                "transactionId" -> hyperKycConfig.transactionId
                "appId" -> hyperKycConfig.appId
                "workflowId" -> hyperKycConfig.workflowId
                else -> null
            }
            in hyperKycData.formData -> hyperKycData.formData[path.first()]?.get(path.getOrNull(1))
            else -> hyperKycData.apiData[path.first()]?.let { apiData ->
                when (path.getOrNull(1)) {
                    "statusCode" -> apiData.statusCode
                    "response" -> jsonValue(apiData.responseBody, path.drop(2))
                    else -> null
                }
            }
        }
    }

    /**
     * Fills every `{reference}` in [input] with its value. In a JSON template ([quoteStrings]), a
     * JSON string that is just a reference becomes the value as JSON (text, number, true, null).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> injectVariables(quoteStrings: Boolean, input: String): T =
        (if (quoteStrings) QUOTED_REFERENCE else REFERENCE).replace(input) { match ->
            val reference = match.value.trim('"')
            val value = resolveVariable(reference)
            if (match.value.length == reference.length + 2) {
                if (value is String) JSONObject.quote(value) else JSONObject.wrap(value).toString()
            } else {
                // Inside a JSON string the value is escaped as JSON text.
                match.value.replace(reference, if (quoteStrings) JSONObject.quote(value.toString()).drop(1).dropLast(1) else value.toString())
            }
        } as T

    private fun conditionHolds(module: WorkflowModule): Boolean =
        module.condition.isNullOrBlank() || ConditionEvaluator(::resolveVariable).evaluate(module.condition)

    private fun apiCallState(module: WorkflowModule): WorkflowUIState.ApiCall {
        val properties = module.properties
        val headers = NetworkRepo.headers(hyperKycConfig) + properties.headers.orEmpty()
            .mapValues { injectVariables<String>(false, it.value) }
        return WorkflowUIState.ApiCall(
            module.id,
            injectVariables(false, properties.url.orEmpty()),
            properties.method ?: "POST",
            headers,
            properties.requestBody?.let { injectVariables<String>(true, it.toString()) }
        )
    }

    private fun webViewState(module: WorkflowModule): WorkflowUIState.WebView {
        val properties = module.properties
        return WorkflowUIState.WebView(
            module.id,
            injectVariables(false, properties.url.orEmpty()),
            properties.data?.let { injectVariables<String>(true, it.toString()) },
            properties.subType,
            properties.openInAppBrowser,
            properties.showBackButton,
            properties.reloadOnRedirectFailure,
            properties.textConfigs
        )
    }

    private fun nfcReaderState(module: WorkflowModule): WorkflowUIState.NFCReader {
        val properties = module.properties
        return WorkflowUIState.NFCReader(
            module.id,
            properties.showInstruction == true,
            properties.showSkipButton == true,
            properties.allowRetry != false,
            injectVariables(false, properties.documentNumber.orEmpty()),
            injectVariables(false, properties.dateOfBirth.orEmpty()),
            injectVariables(false, properties.dateOfExpiry.orEmpty())
        )
    }

    private fun docCaptureState(module: WorkflowModule): WorkflowUIState.DocCapture {
        val properties = module.properties
        return WorkflowUIState.DocCapture(
            module.id,
            properties.side ?: "front",
            Endpoints.documentOcr(),
            properties.ocrParams.orEmpty().mapValues { injectVariables<String>(false, it.value) },
            properties.allowUpload == true,
            properties.pages ?: 1
        )
    }

    private fun faceCaptureState(module: WorkflowModule): WorkflowUIState.FaceCapture {
        val properties = module.properties
        return WorkflowUIState.FaceCapture(
            module.id,
            properties.url?.let { Endpoints.absolute(injectVariables(false, it)) } ?: Endpoints.livenessCheck(),
            NetworkRepo.headers(hyperKycConfig) + properties.headers.orEmpty().mapValues { injectVariables<String>(false, it.value) },
            properties.showInstruction == true,
            properties.showConsent == true,
            properties.allowedStatusCodes ?: listOf(200)
        )
    }

    private fun videoStatementState(module: WorkflowModule): WorkflowUIState.VideoStatement {
        val config = module.properties.videoStatementConfig ?: VideoStatementConfig()
        return WorkflowUIState.VideoStatement(
            module.id,
            config.copy(
                faceMatchParams = config.faceMatchParams?.map { it.copy(paramValue = injectVariables(false, it.paramValue)) },
                speechToTextMatchUrl = config.speechToTextMatchUrl ?: Endpoints.speechToTextMatch(),
                livenessUrl = config.livenessUrl ?: Endpoints.livenessCheck(),
                faceMatchUrl = config.faceMatchUrl ?: Endpoints.faceMatch(),
                logVideoStatementUrl = config.logVideoStatementUrl ?: Endpoints.videoStatementLog()
            ),
            module.properties.textConfigs
        )
    }

    private fun videoStatementV2State(module: WorkflowModule): WorkflowUIState.VideoStatementV2 {
        val properties = module.properties
        return WorkflowUIState.VideoStatementV2(
            module.id,
            properties.statement,
            properties.flowConfig ?: WorkflowModule.Properties.FlowConfig(),
            properties.url?.let { Endpoints.absolute(injectVariables(false, it)) } ?: Endpoints.videoStatementUpload(),
            properties.textConfigs
        )
    }

    private fun jsonValue(json: String?, path: List<String>): Any? {
        var node: Any? = runCatching { JSONObject(json ?: return null) }.getOrNull() ?: return null
        for (key in path) {
            node = when (node) {
                is JSONObject -> node.opt(key)
                is JSONArray -> key.toIntOrNull()?.let { node.opt(it) }
                else -> null
            }
        }
        return node.takeUnless { it == JSONObject.NULL }
    }

    companion object {
        /** `{moduleId.a.b}`, `{inputs.x}`, `{sdk.x}`: a reference in braces. */
        private val REFERENCE = Regex("\\{\\s*\\w+(\\.\\w+)+\\s*}")
        private val QUOTED_REFERENCE = Regex("\"?\\{\\s*\\w+(\\.\\w+)+\\s*}\"?")

        /** The language the workflow's texts and speech are in. */
        fun getLanguageToBeUsed(hyperKycConfig: HyperKycConfig): String = hyperKycConfig.defaultLangCode ?: "en"

        /** Where a log file goes: [folderName] on the backend, under the file's own name. */
        fun buildLogUploadUrl(folderName: String, file: File): String = Endpoints.logUpload(folderName, file.name)
    }
}
