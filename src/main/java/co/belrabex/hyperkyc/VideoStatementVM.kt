/*
 * Runs a video statement step: each configured statement is shown for its duration while its audio
 * is recorded, a selfie is taken if a face is in frame, and liveness, face match and speech to
 * text match requests go out. addDeferred files each request's Deferred<Boolean> under the current
 * statement id. startStatement runs one statement, and moveToNextStatement follows the next links
 * until "END_OF_STATEMENTS". evaluate then either checks the current statement's sync checks or,
 * when any statement has async checks, awaits every async result through verifyAsyncChecks.
 * sendRequest is the one network path: it posts with headers from getHeaders, turns the JSON reply
 * into plain maps and passes it to the matching add...DataToLog method, which writes into logMap
 * at statementIndex.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Base64
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import app.core3.LoggerProvider
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.util.LinkedHashMap
import java.util.Objects
import java.util.Timer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.HyperLogger
import logging.LogLevel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

// View model for the video statement flow: its state fields, the check-type enum,
// and the constructor that sets up the initial state.
/**
 * Walks the configured statements one at a time and gathers per-statement results into
 * logMap, the statements' log.
 */
class VideoStatementVM(
    val videoStatement: WorkflowUIState.VideoStatement,
    val mainViewModel: MainViewModel,
    val config: VideoStatementConfig = videoStatement.config,
) {
    // Configuration
    var currentStatementId: String = ""
    /**
     * The statement config for currentStatementId. It is null once the id is "END_OF_STATEMENTS"
     * or is not found in config.statements, and every is...Enabled check then reads false.
     */
    var currentStatement: WorkflowModule.Properties.Statement? = null
    /**
     * Position in logMap's "statements" list that addValueInLogMap writes to. Only endStatement
     * increments it, once per call, so it counts ended statements rather than following the
     * statement ids.
     */
    var statementIndex = 0
    var attemptCount = 0
    var timer: Timer? = null

    // State flags
    var isRunning = false
    var isPaused = false
    var finished = false
    var isCompleted = false
    var isReady = true
    var isEnabled = true
    /**
     * The last sync check that failed, set by verifySyncCheck. Nothing here resets it, so it keeps
     * its old value after later checks pass.
     */
    var currentCheck: CheckType? = null

    // Tracking
    var startTimeMillis: Long = 0
    /**
     * sendRequest copies this at entry, so a speech to text reply is logged with the text that was
     * current when its request was made.
     */
    var sessionId: String = ""

    // Video reference, transaction id, statements and images collected during the flow
    val logMap = linkedMapOf<String, Any?>(
        "videoRef" to mainViewModel.journeyId,
        "transactionId" to mainViewModel.hyperKycConfig.transactionId,
        "statements" to ArrayList<Any>(),
        "images" to LinkedHashMap<String, Any>()
    )

    // Results
    val faceDetectionResults = LinkedHashMap<String, Boolean>()
    /**
     * Liveness outcome per statement id, filled by addDeferred. A later request for the same id
     * replaces the earlier Deferred. A missing entry counts as failed in verifySyncCheck but is
     * ignored by verifyAsyncChecks.
     */
    val livenessChecks = LinkedHashMap<String, Deferred<Boolean>>()
    /**
     * Face match outcome per statement id, with the same replace and missing-entry rules as
     * livenessChecks.
     */
    val faceMatchChecks = LinkedHashMap<String, Deferred<Boolean>>()
    /**
     * Speech to text match outcome per statement id, filed by addDeferred for
     * RequestType.SPEECH_TO_TEXT_MATCH, with the same replace and missing-entry rules as
     * livenessChecks.
     */
    val resultCache = LinkedHashMap<String, Deferred<Boolean>>()

    var lastMessage: String = ""

    /**
     * Restart count that getStatementIdWithRestartCount appends to the statement id, which keys
     * both the log's statementId and the selfie in logMap["images"]. The code here only reads it.
     */
    var retryCount = 0
    /**
     * Whether the face was in frame for the current statement. startStatement sets it true when it
     * takes the picture and false again when no selfie completed the statement, then logs it as
     * faceDetection inFrame.
     */
    var isActive = false
    var started = false
    var isEnded = false
    @JvmField var isVerifying: Boolean = false
    @JvmField var timerCount = 0
    @JvmField var isRecording: Boolean = false
    @JvmField var isProcessing: Boolean = false
    @JvmField var currentText: String = ""
    val completeLogMapWebUi = LinkedHashMap<String, Any?>()
    var startTime = 0L
    var isCompleted2 = false
    var attempts = 0
    var isStopped = false

    /** The first selfie of the statements, kept as the face match's reference (image2). */
    var capturedImageUri = ""

    /**
     * The four checks a statement can have. evaluate and verifyAsyncChecks test them as face
     * detection, liveness, face match and then speech to text, which is not the declaration order.
     */
    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }

    /**
     * Selects the headers in getHeaders, the map addDeferred files a Deferred into, and the reply
     * handler in sendRequest. LOG_VIDEO_STATEMENT has no Deferred map and is the only type whose
     * error reply is still parsed.
     */
    enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT
    }

    // Constructor
    init {
        // The walk starts at config.start. If config.statements is null or lacks that id,
        // currentStatement stays null and the first statement has no check enabled.
        currentStatementId = config.start
        currentStatement = config.statements?.get(currentStatementId)

        // Record the start time
        startTimeMillis = System.currentTimeMillis()
    }


    /**
     * Runs one statement from its start up to the speech to text request, suspending for the
     * statement's full duration in between. Moving to the next statement and calling evaluate are
     * left to the caller.
     */
    suspend fun startStatement(
        context: Context,
        facePreview: HVFacePreview,
    ) {
        logD("startStatement() called with: context = $context, facePreview = $facePreview")
        // Written first, so this creates the entry at statementIndex when the index equals the
        // list's size. Every later value for this statement goes into the same entry until
        // endStatement.
        addValueInLogMap(statementIndex, "statementId", getStatementIdWithRestartCount())
        // formatSecondsToHHMMSS measures from timerTimeStamp, so the start and end stamps are
        // offsets from that base, for example "00:00:12".
        addValueInLogMap(statementIndex, "startTimestamp", formatSecondsToHHMMSS())
        // The statement's text: the speech to text match's ground truth.
        sessionId = currentStatement?.text.orEmpty()
        // Audio goes to <filesDir>/<statementId>_raw.pcm, so a repeat of the same statement id
        // reuses the same file names.
        startAudioRecording(context.filesDir)
        // These flags are reset for the new statement. isRunning stays true through the delay, and
        // sendRequest reads it to report a log upload as not passed.
        isRunning = true
        isActive = false
        isCompleted = false
        finished = false

        // The picture is taken only when a face is detected at the moment the statement starts. A
        // face that appears later during the delay triggers no capture here.
        if (facePreview.uiStateFlow.value == FaceStateUIFlow.Detected) {
            isActive = true
            facePreview.clickPicture()
        }
        // Wait for the whole statement duration before evaluating the result
        var secondsLeft = getStatementDuration()
        // The value is in milliseconds: a statement without a duration waits 5000 ms, which is 5
        // seconds. Cancelling the coroutine while it is suspended here skips the rest of the
        // method.
        delay(secondsLeft)
        // This method resets isCompleted to false and never sets it true, so the test passes only
        // if something sets it during the delay. Otherwise isActive is forced to false.
        if (!isCompleted) {
            handleSelfieNotCaptured()
        }
        isRunning = false

        logD("setIsFaceDetectionPass() called with: isPassed = $isActive")

        // Face detection is logged and recorded only when it is enabled for this statement.
        // faceDetectionResults is what both verifySyncCheck and verifyAsyncChecks read, while the
        // log holds "yes" or "no" from asString.
        if (isFaceDetectionEnabled()) {
            addValueInLogMap(
                statementIndex,
                "faceDetection",
                mutableMapOf(
                    "results" to
                        mutableMapOf(
                            "inFrame" to isActive.asString(),
                        ),
                ),
            )
            faceDetectionResults[currentStatementId] = isActive
        }

        val filesDir = context.filesDir
        logD("stopAudioRecording() called with: filesDir = $filesDir")
        // Same raw file name as startAudioRecording uses, so the stop call finds the recording
        // started for this statement id. The converted WAV is written next to it.
        val fileRaw = File(filesDir, "$currentStatementId" + "_raw.pcm")
        val fileConvertWav = File(filesDir, "$currentStatementId" + "-converted.wav")
        // With no uploadContext the stop call is skipped and no WAV is written, yet its path is
        // still passed on below.
        ScreenRecorder.getInstance().uploadContext?.stopPartialAudioRecord(fileRaw, fileConvertWav)

        val audioWavePath = fileConvertWav.absolutePath

        // callSpeechToTextMatch returns at once when the check is disabled. Otherwise it reads and
        // encodes the WAV on this thread before launching the request.
        callSpeechToTextMatch(audioWavePath, sessionId)
    }
    // Verifies all async checks and remembers the first failing statement and check
    suspend fun verifyAsyncChecks(): Boolean {
        val logLevel = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // This log preamble recurs in most methods here. The tag is the simple class name of the
        // element StringLookup returns, else the canonical class name, else "N/A".
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Example: a 30 character tag is cut to its first 23 characters on API 25 and kept whole
        // on API 26 and later.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The package name is read only when appendAndLog returns false, reflectively through the
        // hidden AppGlobals class. Any reflection failure gives "", and the package test below is
        // then false.
        if (!TextAppender.appendAndLog(builder, tag, " - verifyAsyncChecks() called ", logger, logLevel)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        (config.statements ?: emptyMap()).forEach { (id, statement) ->
            if ((statement.checks?.faceDetection?.isSync == false) && (faceDetectionResults[id] == false)) {
                checkTypeBeingFixed = CheckType.FACE_DETECTION
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            // await suspends until that statement's liveness request completes its Deferred, so
            // this call can wait on replies still in flight.
            if ((statement.checks?.liveness?.isSync == false) && ((livenessChecks[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.LIVENESS
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            if ((statement.checks?.faceMatch?.isSync == false) && ((faceMatchChecks[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.FACE_MATCH
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            if ((statement.checks?.speechToTextMatching?.isSync == false) && ((resultCache[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.SPEECH_TO_TEXT_MATCH
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
        }
        // Reached when no async check of any statement holds a stored false. The ...BeingFixed
        // fields then keep whatever they held before.
        return true
    }
    /**
     * Id of the statement whose async check failed first. verifyAsyncChecks sets it together with
     * statementBeingFixed and checkTypeBeingFixed.
     */
    @JvmField var idBeingFixed: String = ""
    @JvmField var statementBeingFixed: WorkflowModule.Properties.Statement? = null

    /**
     * Reading this before verifyAsyncChecks has once returned false throws
     * UninitializedPropertyAccessException.
     */
    lateinit var checkTypeBeingFixed: CheckType
    /**
     * Base time in epoch milliseconds for formatSecondsToHHMMSS. No code here sets it, and while
     * it is 0 the elapsed time is the whole epoch time.
     */
    @JvmField var timerTimeStamp: Long = 0L
    fun formatSecondsToHHMMSS(): String {
        val logLevel = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - formatSecondsToHHMMSS() called ", logger, logLevel)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Example: 3,725,000 ms since timerTimeStamp is 3725 s, or 1 hour, 2 minutes and 5
        // seconds, formatted as "01:02:05". Hours are not wrapped at 24.
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - timerTimeStamp
        val hours = (elapsedTime / 1000) / 3600
        val minutes = (elapsedTime / 1000) % 3600 / 60
        val seconds = (elapsedTime / 1000) % 60
        val formattedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        return formattedTime
    }

    /**
     * Reads statementBeingFixed, the first statement with a failed async check as chosen by
     * verifyAsyncChecks, not the current statement. With none chosen, or displayTimer unset, it is
     * true.
     */
    val shouldDisplayTimer
        get() : Boolean {
            val logLevel = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val builder = StringBuilder()
            val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
            val matcher = SyntheticSuffixKt.pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!TextAppender.appendAndLog(builder, tag, " - getShouldDisplayTimer() called ", logger, logLevel)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    val debugElement = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            val shouldDisplayTimer = statementBeingFixed?.displayTimer ?: true
            return shouldDisplayTimer
        }

    /**
     * True only when the current statement's speechToTextMatching.enable is exactly true. A null
     * statement or a null flag gives false.
     */
    fun isSpeechToTextMatchEnabled(): Boolean {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        // Every match of SyntheticSuffixKt.pattern is removed from the tag before the length check.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - isSpeechToTextMatchEnabled() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        return currentStatement?.checks?.speechToTextMatching?.enable == true
    }

    /**
     * Follows the current statement's next link. With no next, or when the current statement is
     * already null, the id becomes the "END_OF_STATEMENTS" value that evaluate2 tests.
     */
    fun moveToNextStatement() {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - moveToNextStatement() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        currentStatementId = currentStatement?.next ?: "END_OF_STATEMENTS"
        // The lookup by "END_OF_STATEMENTS" gives null unless config has a statement under that
        // key, so every per-statement check then reads as disabled.
        currentStatement = config.statements?.get(currentStatementId)
    }

    /**
     * Closes the log entry at statementIndex and moves the index on. Each call adds 1 whether or
     * not the statement passed, so it has to run once per statement.
     */
    fun endStatement() {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - endStatement() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // The end timestamp is logged only when evaluate2() returns false.
        if (!evaluate2()) {
            // Example: if moveToNextStatement has already reached "END_OF_STATEMENTS", the entry
            // being closed gets no endTimestamp.
            addValueInLogMap(statementIndex, "endTimestamp", formatSecondsToHHMMSS())
        }
        // The next addValueInLogMap for the following statement then creates a new entry at the
        // new index.
        statementIndex++
    }


    /**
     * Logs a liveness reply under "liveness" in the entry at index. It returns whether
     * result.details.liveFace.value means pass through asBoolean: "yes" or "true" give true, and a
     * missing value becomes "no" and so false.
     */
    fun addLivenessDataToLog(
        responseMap: LinkedHashMap<String, Any?>,
        index: Int
    ): Boolean{
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "addLivenessDataToLog() called with: responseMap = $responseMap, index = $index"
        if (!TextAppender.appendAndLog(builder.append(tag).append(" - "), message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                    Objects.toString(responseMap)
                }
            }
        }
        // The casts are unchecked. A level that is present but not an object, or a value that is
        // not a string (a JSON true becomes a Boolean in toPlain), throws ClassCastException
        // instead of falling back to "no".
        @Suppress("UNCHECKED_CAST")
        val result = (responseMap as Map<String, Map<String, Map<String, Map<String, String>>>>)["result"]
            ?.get("details")?.get("liveFace")?.get("value") ?: "no"
        // "image" names the same key uploadImage uses in logMap["images"]. The key is built from
        // the current statement id and retryCount when the reply is handled, not when the request
        // was sent.
        val livenessMap = linkedMapOf<String, Any?>(
            "results" to linkedMapOf<String, Any?>(
                "live" to result
            ),
            "apiResponse" to responseMap,
            "image" to "${getStatementIdWithRestartCount()}_IMAGE"
        )
        addValueInLogMap(index, "liveness", livenessMap)
        
        return asBoolean(false, result)
    }

    /**
     * Decides whether the walk may go on. If any statement in the config has an enabled async
     * check, only verifyAsyncChecks runs; no sync check and no endStatement happen here. Otherwise
     * the current statement's sync checks run in turn until one fails.
     */
    suspend fun evaluate(): Boolean {
        LoggerProvider.getLogger().log(LogLevel.DEBUG, "evaluate() called ")
        if (hasAsyncChecks()) {
            return verifyAsyncChecks()
        } else {
            // Verify sync checks like face detection and liveness
            // A failed check ends the statement on its own
            if (!verifySyncCheck(CheckType.FACE_DETECTION)) return false
            if (!verifySyncCheck(CheckType.LIVENESS)) return false
            if (!verifySyncCheck(CheckType.FACE_MATCH)) return false
            if (!verifySyncCheck(CheckType.SPEECH_TO_TEXT_MATCH)) return false

            // If we made it here, all checks passed - end the statement
            endStatement()
            // Reached only when every sync check passed, and endStatement has already advanced
            // statementIndex.
            this.isCompleted2 = false
        }
        return true
    }

    /**
     * Returns true for a check that is disabled or not marked isSync == true. Otherwise it reads
     * the stored result for currentStatementId, and a missing entry counts as failed. Example:
     * liveness that is enabled and sync, with no Deferred filed yet, returns false and ends the
     * statement.
     */
    suspend fun verifySyncCheck(check: CheckType): Boolean {
        LoggerProvider.getLogger().log(LogLevel.DEBUG, "verifySyncCheck() called with: check = $check ")

        // Check if this type of check is enabled and set to sync mode
        val isEnabled =
            when (check) {
                CheckType.FACE_DETECTION -> isFaceDetectionEnabled()
                CheckType.LIVENESS -> isLivenessCheckEnabled()
                CheckType.FACE_MATCH -> isFaceMatchCheckEnabled()
                CheckType.SPEECH_TO_TEXT_MATCH -> isSpeechToTextMatchEnabled()
            }
        val isSync =
            when (check) {
                CheckType.FACE_DETECTION ->
                    currentStatement?.checks?.faceDetection?.isSync == true
                CheckType.LIVENESS -> currentStatement?.checks?.liveness?.isSync == true

                CheckType.FACE_MATCH -> currentStatement?.checks?.faceMatch?.isSync == true

                CheckType.SPEECH_TO_TEXT_MATCH ->
                    currentStatement?.checks?.speechToTextMatching?.isSync == true
            }

        // If not enabled or not synchronous, consider it passed
        if (!isEnabled || !isSync) return true

        // For sync checks, face detection results are already available
        val result =
            when (check) {
                CheckType.FACE_DETECTION -> faceDetectionResults[currentStatementId] ?: false
                // await suspends until the request filed for this statement completes its
                // Deferred.
                CheckType.LIVENESS -> livenessChecks[currentStatementId]?.await() ?: false

                CheckType.FACE_MATCH -> {
                    faceMatchChecks[currentStatementId]?.await() ?: false
                }

                CheckType.SPEECH_TO_TEXT_MATCH -> {
                    resultCache[currentStatementId]?.await() ?: false
                }
            }

        // If check failed, end the statement
        if (!result) {
            // This is set before endStatement so the failing check is already recorded when the
            // statement ends.
            currentCheck = check
            endStatement()
        }

        return result
    }

    // Posts the request and completes with whether the check passed (or may be skipped).
    suspend fun sendRequest(
        url: String?, requestBody: RequestBody?, requestType: RequestType,
    ): Boolean {
        // The first complete() on this CompletableDeferred sets its value, and later calls have no
        // effect. So the trailing complete(false) and complete(isSttAllowed) calls apply only when
        // no branch completed it first.
        val deferredResponse = CompletableDeferred<Boolean>()

        // The log tag is the caller's class name, cleaned by the tag pattern and cut to 23 characters before API 26
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.let { name -> name.substringAfterLast('.') }
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        val shortTag = if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
        val message = StringBuilder().append(shortTag).append(" - ").append("sendRequest() called with: url = ").append(url)
            .append(", requestBody = ").append(requestBody).append(", requestType = ").append(requestType).toString()
        if (!TextAppender.appendAndLog(builder, message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.let { name -> name.substringAfterLast('.') }
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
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

        // Copied at entry, so the reply is logged at the index and with the text current when the
        // request started, even if the fields change while the call runs.
        val statementIndex = statementIndex
        val sessionId = sessionId
        // A failed speech to text check can still resolve true when allowIfCheckFailed is set. No
        // other request type gets this.
        val isSttAllowed = requestType == RequestType.SPEECH_TO_TEXT_MATCH &&
                currentStatement?.checks?.speechToTextMatching?.allowIfCheckFailed == true

        // Without a URL nothing is sent: speech to text resolves to its allowIfCheckFailed flag
        // and every other type to false.
        if (url.isNullOrEmpty()) {
            deferredResponse.complete(isSttAllowed)
            return deferredResponse.await()
        }

        val headers = getHeaders(requestType)

        // customApiCall gives a Result. onSuccess handles every HTTP reply, non-2xx ones included,
        // and onFailure a call that ended with an exception.
        NetworkRepo.customApiCall(url, "post", headers, requestBody)
            .onSuccess { response ->
                if (response.isSuccessful) {
                    val successLevel = LogLevel.DEBUG
                    val successLogger = LoggerProvider.getLogger()
                    val successBuilder = StringBuilder()
                    var successTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.substringAfterLast('.') }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val successMatcher = SyntheticSuffixKt.pattern.matcher(successTag)
                    if (successMatcher.find()) {
                        successTag = successMatcher.replaceAll("")
                    }
                    val shortSuccessTag = if (successTag.length > 23 && Build.VERSION.SDK_INT < 26)
                        successTag.substring(0, 23) else successTag
                    val successMessage = StringBuilder().append(shortSuccessTag).append(" - ")
                        .append(requestType.name).append(" API call successful").toString()
                    if (!TextAppender.appendAndLog(successBuilder, successMessage ?: "null ", " ", successLogger, successLevel)) {
                        val packageName = runCatching {
                            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                                .invoke(null) as Application).packageName
                        }.getOrDefault("")
                        if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                            var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                                ?.className?.let { name -> name.substringAfterLast('.') }
                                ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                            val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                            if (debugMatcher.find()) {
                                debugTag = debugMatcher.replaceAll("")
                            }
                            if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                                debugTag.substring(0, 23)
                            }
                            requestType.name
                        }
                    }
                    // An OkHttp body can be read only once; string() consumes it, so the text is
                    // kept for the statement log handler. A body that is not a JSON object, an
                    // empty one included, makes the JSONObject constructor throw here.
                    val responseBodyString = response.body?.string().orEmpty()
                    val responseBody = JSONObject(responseBodyString).toMap()

                    // A handler that returns false leaves the Deferred open for the
                    // complete(false) below. Speech to text also passes when isSttAllowed is true.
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
                            // The pass flag is "no" while a statement is still running and "yes"
                            // otherwise.
                            handleLogVideoStatementResult(response, if (isRunning) "no" else "yes", responseBodyString)
                            deferredResponse.complete(true)
                        }
                    }
                    // This takes effect only when the branch above did not complete with true.
                    deferredResponse.complete(false)
                } else {
                    val errorLevel = LogLevel.ERROR
                    val errorLogger = LoggerProvider.getLogger()
                    val errorBuilder = StringBuilder()
                    var errorTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.substringAfterLast('.') }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val errorMatcher = SyntheticSuffixKt.pattern.matcher(errorTag)
                    if (errorMatcher.find()) {
                        errorTag = errorMatcher.replaceAll("")
                    }
                    val shortErrorTag = if (errorTag.length > 23 && Build.VERSION.SDK_INT < 26)
                        errorTag.substring(0, 23) else errorTag
                    val errorMessage = StringBuilder().append(shortErrorTag).append(" - ")
                        .append(requestType.name).append(" API failed: ").append(response.message).toString()
                    TextAppenderPair.appendAndLog(errorBuilder, errorMessage ?: "null ", " ", errorLogger, errorLevel)
                    val packageName = runCatching {
                        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                            .invoke(null) as Application).packageName
                    }.getOrDefault("")
                    if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                        var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.let { name -> name.substringAfterLast('.') }
                            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                        val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                        if (debugMatcher.find()) {
                            debugTag = debugMatcher.replaceAll("")
                        }
                        if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            debugTag.substring(0, 23)
                        }
                        requestType.name
                        response.message
                    }
                    // Only the statement log reply is parsed on an error status, and it still
                    // completes with true. Other types close the response, releasing its
                    // resources.
                    if (requestType == RequestType.LOG_VIDEO_STATEMENT) {
                        val responseBodyString = response.body?.string()
                        handleLogVideoStatementResult(response, "no", responseBodyString)
                        deferredResponse.complete(true)
                    } else {
                        response.close()
                    }
                    // On an error status speech to text falls back to allowIfCheckFailed, and the
                    // other checks fail.
                    deferredResponse.complete(isSttAllowed)
                }
            }.onFailure {
                val failureLevel = LogLevel.ERROR
                val failureLogger = LoggerProvider.getLogger()
                val failureBuilder = StringBuilder()
                var failureTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.let { name -> name.substringAfterLast('.') }
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val failureMatcher = SyntheticSuffixKt.pattern.matcher(failureTag)
                if (failureMatcher.find()) {
                    failureTag = failureMatcher.replaceAll("")
                }
                val shortFailureTag = if (failureTag.length > 23 && Build.VERSION.SDK_INT < 26)
                    failureTag.substring(0, 23) else failureTag
                val failureMessage = ErrorMessageUtils.buildMessage(
                    it,
                    StringBuilder().append(shortFailureTag).append(" - ")
                        .append(requestType.name).append(" API failed: ")
                )
                // The let ignores its builder argument and yields the throwable's
                // localizedMessage, after the failure message has been appended to failureBuilder.
                val cause = failureBuilder.append(failureMessage ?: "null ").append(' ').let { _ -> it.localizedMessage }
                // The cause text goes on its own line; nothing is appended when the throwable has no
                // message.
                MessageUtils.appendAndLog(failureBuilder, if (cause != null) "\n$cause" else "", failureLogger, failureLevel)
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                    var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.let { name -> name.substringAfterLast('.') }
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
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
                // A thrown error resolves like an error status: isSttAllowed for speech to text,
                // false for the other types.
                deferredResponse.complete(isSttAllowed)
            }

        // Returns the value of the first complete() made above.
        return deferredResponse.await()
    }

    /**
     * Builds a JSON body with the audio (the WAV in Base64), the language code, the country code
     * (empty when none is selected), the groundTruth text and performTextMatch "yes", all as
     * strings. It then launches SpeechToTextMatchCall in a new MainScope and returns without
     * waiting for the result.
     */
    fun callSpeechToTextMatch(
        audioUri: String,
        text: String,
    ) {
        logD("makeSpeechToTextMatchAPICall() called with: audioUri = $audioUri, text = $text")

        if (!isSpeechToTextMatchEnabled()) return

        // toBase64 reads the whole file into memory, and FileInputStream throws when the WAV does
        // not exist.
        val audioBase64 = audioUri.toBase64()
        val jsonMediaType = "application/json".toMediaType()
        val map = mutableMapOf<String, String>()
        map["audio"] = audioBase64
        map["textLanguageCode"] = MainViewModel.getLanguageToBeUsed(mainViewModel.hyperKycConfig)
        map["countryCode"] = mainViewModel.selectedCountry?.id ?: ""
        map["groundTruth"] = text
        map["performTextMatch"] = "yes"
        // Gson writes the string map as a flat JSON object. The toString below returns that same
        // string.
        val json = Gson().toJson(map)
        val body = json.toString().toRequestBody(jsonMediaType)
        // Base64 encoding and body building run on the calling thread, and so does the check's
        // registration (UNDISPATCHED); the network call moves to IO.
        MainScope().launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            SpeechToTextMatchCall(this@VideoStatementVM, body)(this)
        }
    }

    /**
     * Adds the ids from mainViewModel, then the module's own headers, which replace same-named
     * ones above because putAll runs after them. Content-Type and the credentials come last, so
     * they replace any module header of the same name.
     */
    fun getHeaders(requestType: RequestType): MutableMap<String, String> {
        logD("getHeaders() called with: requestType = $requestType")
        val headers = mutableMapOf<String, String>()

        headers["transactionId"] = mainViewModel.hyperKycConfig.transactionId
        headers["journeyId"] = mainViewModel.journeyId
        headers["moduleId"] = mainViewModel.currentModuleId
        headers.putAll(mainViewModel.getModuleHeaders(mainViewModel.currentModuleId))

        if (requestType == RequestType.SPEECH_TO_TEXT_MATCH ||
            requestType == RequestType.LOG_VIDEO_STATEMENT
        ) {
            headers["Content-Type"] = "application/json"
        }

        // A non-blank access token is sent as Authorization and appId and appKey are left out.
        // Without a token both appId and appKey must be non-null, or !! throws
        // NullPointerException.
        if (!mainViewModel.hyperKycConfig.accessToken.isNullOrBlank()) {
            headers["Authorization"] = mainViewModel.hyperKycConfig.accessToken!!
        } else {
            headers["appId"] = mainViewModel.hyperKycConfig.appId!!
            headers["appKey"] = mainViewModel.hyperKycConfig.appKey!!
        }

        return headers
    }

    /**
     * Builds VideoStatementData from the statement log reply and hands it to mainViewModel. The
     * body must be a JSON object with a "details" object, or JSONObject or getJSONObject throws
     * JSONException; a null body becomes "", which throws as well.
     */
    fun handleLogVideoStatementResult(
        response: Response,
        isPass: String,
        responseRaw: String?,
    ) {
        logD("handleLogVideoStatementResult() called with: response = $response, isPass = $isPass, responseRaw = $responseRaw")
        val jsonString = responseRaw ?: ""
        val jsonObject = JSONObject(jsonString)
        val dataObj = jsonObject.getJSONObject("details")
        // Images are removed only from the copy passed on as the reply text. The statements array
        // is read from the unchanged responseRaw through extract.
        dataObj.remove("images")

        val videoStatementData = HyperKycData.VideoStatementData(
            response.code,
            jsonObject.toString(),
            response.headers.toMultimap(),
            isPass,
            capturedImageUri,
            JSONArray(extract(responseRaw, "details.statements")).toString(),
        )

        mainViewModel.updateVideoStatementData(
            videoStatement = videoStatement,
            result = videoStatementData,
        )
    }

    /**
     * True once moveToNextStatement has gone past the last statement, that is when the current id
     * is "END_OF_STATEMENTS".
     */
    fun evaluate2(): Boolean {
      HyperLogger.d(javaClass.simpleName, "checkIsEndOfStatements() called")
      return currentStatementId == "END_OF_STATEMENTS"
    }

    /**
     * Writes key into the map at position index of logMap["statements"], replacing any earlier
     * value under that key. At most one map is appended, so index may be at most the list's size:
     * with 2 entries index 2 appends a third, while index 3 throws IndexOutOfBoundsException.
     */
    fun addValueInLogMap(index: Int, key: String, value: Any) {
      HyperLogger.d(javaClass.simpleName, "addValueInLogMap() called with: index = $index, key = $key, value = $value")
      // Unchecked cast: logMap creates this list as ArrayList<Any>, and this method adds nothing
      // to it but maps.
      val videoStatements = logMap["statements"] as ArrayList<MutableMap<String, Any>>
      // Start a new entry when the statement at this index has no log yet
      if (videoStatements.size < index + 1) {
        val newEmptyMap: MutableMap<String, Any> = linkedMapOf()
        videoStatements.add(newEmptyMap)
      }
      val map = videoStatements[index]
      map.put(key, value)
    }

    /**
     * Files the Deferred under currentStatementId as it is at the time of the call, so the
     * statement that sent the request must still be current. A second call for the same id and
     * type replaces the first, and LOG_VIDEO_STATEMENT is ignored.
     */
    fun addDeferred(deferred: Deferred<Boolean>, requestType: RequestType) {
      HyperLogger.d(javaClass.simpleName, "addDeferred() called with: deferred = $deferred, requestType = $requestType")
      when (requestType) {
        RequestType.LIVENESS -> {
          livenessChecks.put(currentStatementId, deferred)
        }
        RequestType.FACE_MATCH -> {
          faceMatchChecks.put(currentStatementId, deferred)
        }
        RequestType.SPEECH_TO_TEXT_MATCH -> {
          resultCache.put(currentStatementId, deferred)
        }
        else -> {}
      }
    }

    /**
     * Returns matchResult.match when it is a JSON boolean; a missing or non-boolean value counts
     * as no match. The statementText, speechToText and speechToTextMatching values go into the
     * entry at index.
     */
    fun addSpeechToTextMatchDataToLog(
      response: LinkedHashMap<String, Any?>,
      index: Int,
      statementText: String
    ): Boolean {
      HyperLogger.d(
        javaClass.simpleName,
        "addSpeechToTextMatchDataToLog() called with: responseMap = $response, index = $index, text = $statementText"
      )

      val isMatched: Boolean = ((response["matchResult"] as? Map<*, *>)?.get("match") as? Boolean) ?: false

      val resultMap: MutableMap<String, Any> = linkedMapOf()
      val results: MutableMap<String, Any> = linkedMapOf()
      results.put("match", isMatched.asString())
      resultMap.put("results", results)
      resultMap.put("apiResponse", response)

      addValueInLogMap(index, "statementText", statementText)
      // A missing sttOutput is logged as the text "null", because toString on null gives that in
      // Kotlin.
      addValueInLogMap(index, "speechToText", response["sttOutput"].toString())
      addValueInLogMap(index, "speechToTextMatching", resultMap)

      return isMatched
    }

    /**
     * Stores the file at url as a JPEG data URI in logMap["images"] under
     * "<id>_<retryCount>_IMAGE", the key the liveness entry points to. A null url stores only the
     * prefix with no data, and a second image for the same key overwrites the first.
     */
    fun uploadImage(url: String?) {
      HyperLogger.d(javaClass.simpleName, "addImage() called with: url = $url")
      val encodedImage: String = url?.let { it.toBase64() } ?: ""
      val currentMap =
        logMap["images"] as MutableMap<String, String>
      currentMap.put(getStatementIdWithRestartCount() + "_IMAGE", "data:image/jpeg;base64," + encodedImage)
    }

    /** The current statement's id with its restart count: "s2_1" for statement "s2" said again once. */
    fun getStatementIdWithRestartCount(): String = "${currentStatementId}_$retryCount"

    /** Starts keeping the microphone's sound for this statement, next to the recording's own. */
    fun startAudioRecording(filesDir: File) {
        logD("startAudioRecording() called with: filesDir = $filesDir")
        // Uses the same file name that startStatement passes to stopPartialAudioRecord. Nothing
        // starts when uploadContext is null.
        ScreenRecorder.getInstance().uploadContext?.startPartialAudioRecord(File(filesDir, "$currentStatementId" + "_raw.pcm"))
    }

    /** How long the statement is shown and recorded, in milliseconds. */
    fun getStatementDuration(): Long = currentStatement?.duration ?: DEFAULT_STATEMENT_DURATION

    /** No selfie came during the statement: the face counts as out of the frame. */
    fun handleSelfieNotCaptured() {
        logD("handleSelfieNotCaptured() called")
        // Only the in-frame flag changes here. startStatement writes the log entry and
        // faceDetectionResults from it afterwards.
        isActive = false
    }

    /**
     * These three read only the current statement and need enable to be exactly true.
     * verifySyncCheck tests sync mode separately.
     */
    fun isFaceDetectionEnabled(): Boolean = currentStatement?.checks?.faceDetection?.enable == true

    fun isLivenessCheckEnabled(): Boolean = currentStatement?.checks?.liveness?.enable == true

    fun isFaceMatchCheckEnabled(): Boolean = currentStatement?.checks?.faceMatch?.enable == true

    /** True when some statement has an enabled check that is verified only after the last statement. */
    fun hasAsyncChecks(): Boolean = config.statements.orEmpty().values.any { statement ->
        listOfNotNull(
            statement.checks?.faceDetection, statement.checks?.liveness,
            statement.checks?.faceMatch, statement.checks?.speechToTextMatching
        ).any { it.enable == true && it.isSync == false }
    }

    /** How long the face may stay out of the frame, in milliseconds. */
    fun getFaceDetectionTimeout(): Long = (currentStatement?.checks?.faceDetection?.maxOutOfFrameTime ?: 0).toLong()

    /** The first selfie is kept as the reference the later face matches compare with. */
    val saveCapturedImageUri: Boolean
        get() = capturedImageUri.isEmpty()

    /** A selfie was taken: its liveness and face match requests go out. */
    suspend fun onFaceCaptured(flow: FaceStateUIFlow) = coroutineScope {
        // coroutineScope returns only after every coroutine launched in the scope passed to
        // FaceCaptureUploadSuspend has finished, so onFaceCaptured suspends for the whole upload.
        FaceCaptureUploadSuspend(this@VideoStatementVM, flow).invoke(this)
    }

    /** Reads result.details.match.value from a face match response; a missing level gives "no". */
    fun addFaceMatchDataToLog(responseMap: LinkedHashMap<String, Any?>, index: Int): Boolean {
        // Example: {"result":{"details":{"match":{"value":"yes"}}}} logs match "yes" and returns
        // true. A level of another type also gives "no" and false, since every cast here is a safe
        // cast.
        logD("addFaceMatchDataToLog() called with: responseMap = $responseMap, index = $index")
        val result = ((((responseMap["result"] as? Map<*, *>)?.get("details") as? Map<*, *>)
            ?.get("match") as? Map<*, *>)?.get("value") as? String) ?: "no"
        addValueInLogMap(index, "faceMatch", linkedMapOf<String, Any?>(
            "results" to linkedMapOf<String, Any?>("match" to result),
            "apiResponse" to responseMap
        ))
        return asBoolean(false, result)
    }

    /** "yes"/"no" (or a Boolean) as a Boolean; anything else gives [default]. */
    fun asBoolean(default: Boolean, value: Any?): Boolean = when (value) {
        is Boolean -> value
        "yes", "true" -> true
        "no", "false" -> false
        else -> default
    }

    /** The JSON text at a dotted [path] of the JSON object [json], or null. */
    fun extract(json: String?, path: String): String? {
        // A null json returns null straight from the function through the inline runCatching, and
        // text that is not a JSON object gives null.
        var node: Any? = runCatching { JSONObject(json ?: return null) }.getOrNull()
        // Example: path "details.statements" on {"details":{"statements":[1]}} gives "[1]". A
        // missing key or a step that is not an object makes the rest of the walk null, and a JSON
        // null value comes back as the text "null".
        for (key in path.split('.')) node = (node as? JSONObject)?.opt(key)
        return node?.toString()
    }

    companion object {
        /**
         * Statement length in milliseconds, used when a statement sets no duration.
         */
        private const val DEFAULT_STATEMENT_DURATION = 5000L

        /**
         * Reads the file at this path into an array sized from file.length() as an Int and encodes
         * it as Base64 without line breaks. FileInputStream throws FileNotFoundException when the
         * file is absent.
         */
        @JvmStatic
        fun String.toBase64(): String {
            val level = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val builder = StringBuilder()
            // Log tag is taken from the calling class and shortened for the old 23 character limit
            val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.')
                ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
            val matcher = SyntheticSuffixKt.pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val message = "toBase64() called with: uri = $this"
            if (!TextAppender.appendAndLog(builder.append(tag).append(" - "), message ?: "null ", " ", logger, level)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled()) {
                    if (packageName.contains("co.belrabex")) {
                        var fallbackTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.substringAfterLast('.')
                            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                        val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                        if (fallbackMatcher.find()) {
                            fallbackTag = fallbackMatcher.replaceAll("")
                        }
                        if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            fallbackTag.substring(0, 23)
                        }
                    }
                }
            }
            val file = File(this)
            val stream = FileInputStream(file)
            val data = ByteArray(file.length().toInt())
            stream.read(data)
            stream.close()
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }
        /**
         * The "yes"/"no" form used in the log; asBoolean reads it back.
         */
        fun Boolean.asString(): String {
            logD("asString() called")
            return if (this) "yes" else "no"
        }
    }
}

/** A JSON object as maps and lists (nested objects too), keys in their order. */
private fun JSONObject.toMap(): LinkedHashMap<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    // Values are converted recursively, so the handlers above can treat nested levels as Map. Keys
    // keep the order keys() gives.
    keys().forEach { key -> map[key] = opt(key).toPlain() }
    return map
}

/**
 * JSON arrays become Lists and JSONObject.NULL becomes null. Numbers, strings and booleans are
 * kept as they are.
 */
private fun Any?.toPlain(): Any? = when (this) {
    is JSONObject -> toMap()
    is JSONArray -> (0 until length()).map { opt(it).toPlain() }
    JSONObject.NULL -> null
    else -> this
}
