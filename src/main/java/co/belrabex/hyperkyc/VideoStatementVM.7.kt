package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

// This excerpt is one part of the VideoStatementVM class. It covers the speech-to-text match call,
// the request header map, the handling of the log-video-statement response, and a boolean-to-text helper.
// Members used here but declared in other parts:
//   fun isSpeechToTextMatchEnabled(): Boolean
//   fun toBase64(s: String): String
//   suspend fun makeApiCall(url: String, body: RequestBody, requestType: RequestType): Boolean
//   fun getSpeechToTextMatchUrl(): String
internal class VideoStatementVM(
    internal val videoStatement: WorkflowUIState.VideoStatement,
    internal val mainViewModel: WorkflowViewModel,
    private val config: VideoStatementConfig,
) {

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION,
    }

    internal var statementIndex = 0

    internal lateinit var currentStatementId: String
    private var startTimeMillis: Long = 0

    internal var retryCount = 0

    private var finished = false
    private var isCompleted = false
    private var sessionId = ""
    private val headers: LinkedHashMap<String, String> = LinkedHashMap()
    private var isActive = false

    private var sessionId2 = ""

    private enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT,
    }

    private fun callSpeechToTextMatch(
        audioUri: String,
        text: String,
    ) {
        logger.d { "makeSpeechToTextMatchAPICall() called with: audioUri = $audioUri, text = $text" }

        // When disabled, no request is sent and no match result is produced.
        if (!isSpeechToTextMatchEnabled()) return

        val audioBase64 = toBase64(audioUri)
        val jsonMediaType = "application/json".toMediaType()
        val map = mutableMapOf<String, String>()
        map["audio"] = audioBase64
        map["textLanguageCode"] = WorkflowViewModel.getLanguageToBeUsed(mainViewModel.hyperKycConfig)
        // With no selected country an empty string is sent.
        map["countryCode"] = mainViewModel.selectedCountry?.id ?: ""
        map["groundTruth"] = text
        map["performTextMatch"] = "yes"
        val json = Gson().toJson(map)
        val body = json.toString().toRequestBody(jsonMediaType)
        // Base64 encoding and body building run on the calling thread; only the network call moves
        // to IO.
        MainScope().launch(Dispatchers.IO) {
            makeApiCall(getSpeechToTextMatchUrl(), body, RequestType.SPEECH_TO_TEXT_MATCH)
        }
    }

    private fun getHeaders(requestType: RequestType): MutableMap<String, String> {
        logger.d { "getHeaders() called with: requestType = $requestType" }
        val headers = mutableMapOf<String, String>()

        headers["transactionId"] = mainViewModel.hyperKycConfig.transactionId
        headers["journeyId"] = mainViewModel.journeyId
        headers["moduleId"] = mainViewModel.currentModuleId
        // Module headers are added after the three base keys, so they can override them, while
        // Content-Type and the credential keys set later override module headers.
        headers.putAll(mainViewModel.getModuleHeaders(mainViewModel.currentModuleId))

        if (requestType == RequestType.SPEECH_TO_TEXT_MATCH ||
            requestType == RequestType.LOG_VIDEO_STATEMENT
        ) {
            headers["Content-Type"] = "application/json"
        }

        // A non-blank access token takes precedence; otherwise appId and appKey must both be
        // non-null, or the !! throws.
        if (!mainViewModel.hyperKycConfig.accessToken.isNullOrBlank()) {
            headers["Authorization"] = mainViewModel.hyperKycConfig.accessToken!!
        } else {
            headers["appId"] = mainViewModel.hyperKycConfig.appId!!
            headers["appKey"] = mainViewModel.hyperKycConfig.appKey!!
        }

        return headers
    }

    private fun handleLogVideoStatementResult(
        response: Response,
        isPass: String,
        responseRaw: String?,
    ) {
        logger.d { "handleLogVideoStatementResult() called with: response = $response, isPass = $isPass, responseRaw = $responseRaw" }
        val jsonString = responseRaw ?: ""
        val jsonObject = JSONObject(jsonString)
        val dataObj = jsonObject.getJSONObject("details")
        // Removing images here must stay before jsonObject.toString() below, so the stored
        // response omits them; getJSONObject throws if the response has no "details" object.
        dataObj.remove("images")

        val videoStatementData = HyperKycData.VideoStatementData(
            response.code,
            jsonObject.toString(),
            response.headers.toMultimap(),
            isPass,
            sessionId2,
            JSONArray(extract(responseRaw, "details.statements")).toString(),
        )

        mainViewModel.updateVideoStatementData(
            videoStatement = videoStatement,
            result = videoStatementData,
        )
    }

    companion object {
        /**
         * Produces the "yes"/"no" flag form also used by performTextMatch.
         */
        fun Boolean.asString(): String {
            logger.d { "asString() called" }
            return if (this) "yes" else "no"
        }
    }
}
