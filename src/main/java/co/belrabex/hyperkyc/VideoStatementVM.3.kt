package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import coroutines.Deferred
import java.util.LinkedHashMap
import java.util.Timer
import logging.LogLevel
import app.core3.LoggerProvider

class VideoStatementVM(
    @JvmField val formViewModel: FormViewModel,
    @JvmField val _videoStatement: WorkflowUIState.VideoStatement,
    @JvmField val videoStatementConfig: VideoStatementConfig
) {
    @JvmField var isVerifying: Boolean = false
    @JvmField var timerCount = 0
    @JvmField var timer: Timer? = null
    @JvmField var isRecording: Boolean = false
    @JvmField var isProcessing: Boolean = false
    @JvmField var currentText: String = ""

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }


    enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT
    }
    // Verifies all async checks and remembers the first failing statement and check
    suspend fun verifyAsyncChecks(): Boolean {
        val logLevel = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val element = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = ClassNamePatterns.SUFFIX.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android rejects log tags longer than 23 characters below API 26, so the tag is cut only
        // on those versions.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - verifyAsyncChecks() called ", logger, logLevel)) {
            // Any reflection failure here is caught by runCatching rather than thrown out of the
            // caller.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = ClassNamePatterns.SUFFIX.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        (videoStatementConfig.statements ?: emptyMap()).forEach { (id, statement) ->
            if ((statement.checks?.faceDetection?.isSync == false) && (faceDetectedMap[id] == false)) {
                checkTypeBeingFixed = CheckType.FACE_DETECTION
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            // Only checks with isSync explicitly false are awaited; a null isSync or a missing
            // deferred entry is never treated as a failure.
            if ((statement.checks?.liveness?.isSync == false) && ((deferredLivenessMap[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.LIVENESS
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            if ((statement.checks?.faceMatch?.isSync == false) && ((deferredFaceMatchMap[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.FACE_MATCH
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
            if ((statement.checks?.speechToTextMatching?.isSync == false) && ((deferredSpeechToTextMatchMap[id]?.await()) == false)) {
                checkTypeBeingFixed = CheckType.SPEECH_TO_TEXT_MATCH
                idBeingFixed = id
                statementBeingFixed = statement
                return false
            }
        }
        return true
    }
    /**
     * An empty id and a null statement mean no failing statement has been recorded yet.
     */
    @JvmField var idBeingFixed: String = ""
    @JvmField var statementBeingFixed: WorkflowModule.Properties.Statement? = null

    /**
     * This is set only when verifyAsyncChecks returns false, so reading it before such a call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var checkTypeBeingFixed: CheckType
    @JvmField val faceDetectedMap = LinkedHashMap<String, Boolean>()
    @JvmField val deferredLivenessMap = LinkedHashMap<String, Deferred<Boolean>>()
    @JvmField val deferredFaceMatchMap = LinkedHashMap<String, Deferred<Boolean>>()
    @JvmField val deferredSpeechToTextMatchMap = LinkedHashMap<String, Deferred<Boolean>>()
    @JvmField var timerTimeStamp: Long = 0L
    fun formatSecondsToHHMMSS(): String {
        val logLevel = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val element = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = ClassNamePatterns.SUFFIX.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - formatSecondsToHHMMSS() called ", logger, logLevel)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                val debugElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = ClassNamePatterns.SUFFIX.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - timerTimeStamp
        // Whole seconds only, because the integer division drops any remainder. For example,
        // 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, formatted as "01:02:05". Hours
        // never wrap at 24 and can run past two digits. If timerTimeStamp is still 0, the elapsed
        // time is the full epoch time.
        val hours = (elapsedTime / 1000) / 3600
        val minutes = (elapsedTime / 1000) % 3600 / 60
        val seconds = (elapsedTime / 1000) % 60
        val formattedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        return formattedTime
    }

    val shouldDisplayTimer
        get() : Boolean {
            val logLevel = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val builder = StringBuilder()
            val element = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
            val matcher = ClassNamePatterns.SUFFIX.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            if (!LogWriter.write(builder, tag, " - getShouldDisplayTimer() called ", logger, logLevel)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                    val debugElement = StackTraceUtils.getCallerElement("Throwable().stackTrace") as StackTraceElement?
                    var debugTag = debugElement?.className?.substringAfterLast('.') ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val debugMatcher = ClassNamePatterns.SUFFIX.matcher(debugTag)
                    if (debugMatcher.find()) {
                        debugTag = debugMatcher.replaceAll("")
                    }
                    if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        debugTag.substring(0, 23)
                    }
                }
            }
            // The timer is shown when no statement is being fixed, or when that statement leaves
            // displayTimer unset.
            val shouldDisplayTimer = statementBeingFixed?.displayTimer ?: true
            return shouldDisplayTimer
        }
}
