package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import app.core3.LoggerProvider
import camerax.pigeon.LogFormatter
import java.util.Objects
import java.util.Timer
import kotlin.text.N
import kotlin.text.y
import kotlinx.coroutines.CompletableDeferred
import logging.LogLevel
import messages.LogMessageBuilder
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds the run state and result maps for one video-statement flow; sendRequest reads sessionId,
 * currentStatement and statementIndex from here.
 */
class VideoStatementVM(
    val videoStatement: WorkflowUIState.VideoStatement,
    val mainViewModel: FormViewModel,
    val config: VideoStatementConfig,
) {

    var attempts = 0
    var isRunning = false
    var isPaused = false
    var finished = false
    var isStopped = false
    var timer: Timer? = null

    /**
     * Reading a lateinit property before assignment throws, and sendRequest reads sessionId on
     * entry, so it must be set first, even when the URL is empty.
     */
    lateinit var currentStatementId: String
    lateinit var sessionId: String
    var currentStatement: WorkflowModule.Properties.Statement? = null

    var statementIndex: Int = 0

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }

    /**
     * linkedMapOf keeps insertion order, so iteration follows the order results were added.
     */
    val resultCache = linkedMapOf<String, Any>()

    val faceDetectionResults = linkedMapOf<String, Any>()

    /**
     * LOG_VIDEO_STATEMENT is not a check: it resolves true on any HTTP response, 2xx or not.
     */
    enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT
    }

    // Posts the request and completes with whether the check passed (or may be skipped).
    suspend fun sendRequest(
        url: String?, requestBody: RequestBody?, requestType: RequestType,
    ): Boolean {
        // A CompletableDeferred keeps only its first completion; later complete calls change
        // nothing, which lets the fallback completions below follow the specific ones.
        val deferredResponse = CompletableDeferred<Boolean>()

        // The log tag is the caller's class name, cleaned by the tag pattern and cut to 23 characters before API 26
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        var tag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.let { name -> name.N(name) }
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = LogTag.stripPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        val shortTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        val message = LogMessageBuilder.appendParts(builder, shortTag, " - ", "sendRequest() called with: url = ", url)
            .append(", requestBody = ").append(requestBody).append(", requestType = ").append(requestType).toString()
        if (!MessageLogger.logAndCheck(builder, message ?: "null ", " ", logger, level)) {
            // Any reflection failure gives an empty package name instead of throwing.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugLogging.isEnabled() && packageName.y("co.belrabex", false)) {
                var debugTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.let { name -> name.N(name) }
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = LogTag.stripPattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
                Objects.toString(requestBody)
                Objects.toString(requestType)
            }
        }

        // Copied into locals before the call, so the handlers use the statement and session
        // current when the request started, even if the fields change while it is in flight.
        val statementIndex = statementIndex
        val sessionId = sessionId
        // True only for a speech-to-text request whose statement sets allowIfCheckFailed to true;
        // a null statement or null checks gives false.
        val isSttAllowed = requestType == RequestType.SPEECH_TO_TEXT_MATCH &&
                currentStatement?.checks?.speechToTextMatching?.allowIfCheckFailed == true

        // With no URL nothing is sent and the result is isSttAllowed, so only an allowed
        // speech-to-text check passes.
        if (url.isNullOrEmpty()) {
            deferredResponse.complete(isSttAllowed)
            return deferredResponse.await()
        }

        val headers = getHeaders(requestType)

        NetworkRepo.customApiCall(url, "post", headers, requestBody)
            .onSuccess { response ->
                if (response.isSuccessful) {
                    val successLevel = LogLevel.DEBUG
                    val successLogger = LoggerProvider.getLogger()
                    val successBuilder = StringBuilder()
                    var successTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.N(name) }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val successMatcher = LogTag.stripPattern.matcher(successTag)
                    if (successMatcher.find()) {
                        successTag = successMatcher.replaceAll("")
                    }
                    val shortSuccessTag = if (successTag.length > 23 && Build.VERSION.SDK_INT < 26)
                        successTag.substring(0, 23) else successTag
                    val successMessage = LogFormatter.appendTag(successBuilder, shortSuccessTag, " - ")
                        .append(requestType.name).append(" API call successful").toString()
                    if (!MessageLogger.logAndCheck(successBuilder, successMessage ?: "null ", " ", successLogger, successLevel)) {
                        val packageName = runCatching {
                            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application).packageName
                        }.getOrDefault("")
                        if (DebugLogging.isEnabled() && packageName.y("co.belrabex", false)) {
                            var debugTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                                ?.className?.let { name -> name.N(name) }
                                ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                            val debugMatcher = LogTag.stripPattern.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                            requestType.name
                        }
                    }
                    // A response body can be read only once, so the string is kept and reused for
                    // the log-statement case.
                    val responseBodyString = response.body?.string().orEmpty()
                    val responseBody = JSONObject(responseBodyString).toMap()

                    // For the three checks, a false result from the matching add...ToLog call
                    // leaves the deferred open for complete(false) below; speech-to-text still
                    // passes when isSttAllowed.
                    when (requestType) {
                        RequestType.LIVENESS ->
                            if (addLivenessDataToLog(responseBody, statementIndex))
                                deferredResponse.complete(true)
                        RequestType.FACE_MATCH ->
                            if (addFaceMatchDataToLog(responseBody, statementIndex))
                                deferredResponse.complete(true)
                        RequestType.SPEECH_TO_TEXT_MATCH ->
                            if (addSpeechToTextMatchDataToLog(responseBody, statementIndex, sessionId) || isSttAllowed)
                                deferredResponse.complete(true)
                        RequestType.LOG_VIDEO_STATEMENT -> {
                            // "no" is passed while isRunning is true, "yes" otherwise.
                            handleLogVideoStatementResult(response, if (isRunning) "no" else "yes", responseBodyString)
                            deferredResponse.complete(true)
                        }
                    }
                    // Has no effect when a branch above already completed; otherwise it records
                    // the check as failed.
                    deferredResponse.complete(false)
                } else {
                    val errorLevel = LogLevel.ERROR
                    val errorLogger = LoggerProvider.getLogger()
                    val errorBuilder = StringBuilder()
                    var errorTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.N(name) }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val errorMatcher = LogTag.stripPattern.matcher(errorTag)
                    if (errorMatcher.find()) {
                        errorTag = errorMatcher.replaceAll("")
                    }
                    val shortErrorTag = if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26)
                        errorTag.substring(0, 23) else errorTag
                    val errorMessage = LogFormatter.appendTag(errorBuilder, shortErrorTag, " - ")
                        .append(requestType.name).append(" API failed: ").append(response.message).toString()
                    // Errors always go through PlainLogger, without the logAndCheck gate used on
                    // the success path.
                    PlainLogger.log(errorBuilder, errorMessage ?: "null ", " ", errorLogger, errorLevel)
                    val packageName = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugLogging.isEnabled() && packageName.y("co.belrabex", false)) {
                        var debugTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.let { name -> name.N(name) }
                            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                        val debugMatcher = LogTag.stripPattern.matcher(debugTag)
                        if (debugMatcher.find()) {
                            debugTag = debugMatcher.replaceAll("")
                        }
                        if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            debugTag.substring(0, 23)
                        }
                        requestType.name
                        response.message
                    }
                    // A non-2xx status still resolves a log-statement request as true, and "no" is
                    // passed whatever isRunning is.
                    if (requestType == RequestType.LOG_VIDEO_STATEMENT) {
                        val responseBodyString = response.body?.string()
                        handleLogVideoStatementResult(response, "no", responseBodyString)
                        deferredResponse.complete(true)
                    }
                    // Ignored after the log-statement branch; for checks, a non-2xx status fails
                    // unless isSttAllowed.
                    deferredResponse.complete(isSttAllowed)
                }
            }.onFailure {
                val failureLevel = LogLevel.ERROR
                val failureLogger = LoggerProvider.getLogger()
                val failureBuilder = StringBuilder()
                var failureTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.let { name -> name.N(name) }
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val failureMatcher = LogTag.stripPattern.matcher(failureTag)
                if (failureMatcher.find()) {
                    failureTag = failureMatcher.replaceAll("")
                }
                val shortFailureTag = if (failureTag.length > 23 && Build.VERSION.SDK_INT < 26)
                    failureTag.substring(0, 23) else failureTag
                val failureMessage = ThrowableText.appendMessage(
                    it,
                    LogFormatter.appendTag(failureBuilder, shortFailureTag, " - ")
                        .append(requestType.name).append(" API failed: ")
                )
                val cause = LogFormatter.appendWithCause(failureBuilder, failureMessage ?: "null ", ' ', it)
                // The cause text goes on its own line; nothing is appended when appendWithCause
                // gives null.
                CauseLogger.log(failureBuilder, if (cause != null) "\n$cause" else "", failureLogger, failureLevel)
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugLogging.isEnabled() && packageName.y("co.belrabex", false)) {
                    var debugTag = (CallerStack.element("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.N(name) }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val debugMatcher = LogTag.stripPattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                    requestType.name
                    it.message
                    val localizedMessage = it.localizedMessage
                    if (localizedMessage != null) {
                        "\n$localizedMessage"
                    }
                }
                // On a transport failure a log-statement request resolves false, since
                // isSttAllowed is false for every type but speech-to-text.
                deferredResponse.complete(isSttAllowed)
            }

        // Each branch ends with a fallback complete, so this resumes once customApiCall returns.
        return deferredResponse.await()
    }

}
