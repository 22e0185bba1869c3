package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.util.Base64
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import app.core3.LoggerProvider
import logging.LogLevel
import java.io.File
import java.io.FileInputStream
import java.util.LinkedHashMap
import java.util.Objects
import java.util.Timer

/**
 * Walks the configured statements one at a time and gathers per-statement results into
 * completeLogMapWebUi for the web UI log.
 */
internal class VideoStatementVM(
    val videoStatement: WorkflowUIState.VideoStatement,
    val videoStatementView: VideoStatementView,
    val config: VideoStatementConfig
) {
    /**
     * This is set by moveToNextStatement(). Reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentStatementId: String
    var currentStatement: WorkflowModule.Properties.Statement? = null
    var finished = false
    var timer: Timer? = null
    var statementIndex = 0
    var retryCount = 0
    /**
     * LinkedHashMap keeps entries in insertion order, so the log lists statements in the order
     * they were added.
     */
    val completeLogMapWebUi = LinkedHashMap<String, Any?>()

    fun isSpeechToTextMatchEnabled(): Boolean {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        // Every match of LogTagPattern.PATTERN is removed from the tag before the length check.
        val matcher = LogTagPattern.PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Only API levels below 26 cap tags at 23 characters, so a 30-character tag is cut to its
        // first 23 there and kept whole from 26 on.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - isSpeechToTextMatchEnabled() called ", logger, level)) {
            // The package name is read through reflection on AppGlobals. Any failure along the way
            // yields an empty string instead of throwing.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPattern.PATTERN.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // This is true only when enable is exactly true. A null statement, missing checks or a
        // null flag all give false.
        return currentStatement?.checks?.speechToTextMatching?.enable == true
    }

    fun moveToNextStatement() {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPattern.PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - moveToNextStatement() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPattern.PATTERN.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // A null current statement or a missing next link both end the chain at the
        // "END_OF_STATEMENTS" id.
        currentStatementId = currentStatement?.next ?: "END_OF_STATEMENTS"
        // Statements form a chain keyed by id through each entry's next field. A null statements
        // map, or an id with no entry such as the end marker, leaves currentStatement null.
        currentStatement = config.statements?.get(currentStatementId)
    }

    fun endStatement() {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPattern.PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!LogWriter.write(builder, tag, " - endStatement() called ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPattern.PATTERN.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        // The end timestamp is logged only when evaluate() returns false.
        if (!evaluate()) {
            addValueInLogMap(statementIndex, "endTimestamp", formatSecondsToHHMMSS())
        }
        // The index advances even when the timestamp was skipped, so later log entries go to the
        // next statement's slot.
        statementIndex++
    }


    fun addLivenessDataToLog(
        responseMap: LinkedHashMap<String, Any?>,
        index: Int
    ): Boolean{
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Log tag is taken from the calling class and shortened for the old 23 character limit
        val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
        val matcher = LogTagPattern.PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "addLivenessDataToLog() called with: responseMap = $responseMap, index = $index"
        if (!LogWriter.write(builder.append(tag).append(" - "), message ?: "null ", " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugMode.isEnabled()) {
                if (packageName.contains("co.belrabex")) {
                    var fallbackTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = LogTagPattern.PATTERN.matcher(fallbackTag)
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
        // Reads result.details.liveFace.value from the response. If any level is missing, the
        // value falls back to "no".
        @Suppress("UNCHECKED_CAST")
        val result = (responseMap as Map<String, Map<String, Map<String, Map<String, String>>>>)["result"]
            ?.get("details")?.get("liveFace")?.get("value") ?: "no"
        // The liveness entry keeps the raw response next to the extracted value. The image name is
        // the restart-aware statement id plus "_IMAGE", so an id of "s2_1" gives "s2_1_IMAGE".
        val livenessMap = linkedMapOf<String, Any?>(
            "results" to linkedMapOf<String, Any?>(
                "live" to result
            ),
            "apiResponse" to responseMap,
            "image" to "${getStatementIdWithRestartCount()}_IMAGE"
        )
        // This is stored under the caller's index rather than statementIndex, so a response that
        // arrives late still lands on the statement it belongs to.
        addValueInLogMap(index, "liveness", livenessMap)
        
        return asBoolean(false, result)
    }

    companion object {
        @JvmStatic
        fun String.toBase64(): String {
            val level = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val builder = StringBuilder()
            // Log tag is taken from the calling class and shortened for the old 23 character limit
            val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.')
                ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
            val matcher = LogTagPattern.PATTERN.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val message = "toBase64() called with: uri = $this"
            if (!LogWriter.write(builder.append(tag).append(" - "), message ?: "null ", " ", logger, level)) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (DebugMode.isEnabled()) {
                    if (packageName.contains("co.belrabex")) {
                        var fallbackTag = (StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.substringAfterLast('.')
                            ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                        val fallbackMatcher = LogTagPattern.PATTERN.matcher(fallbackTag)
                        if (fallbackMatcher.find()) {
                            fallbackTag = fallbackMatcher.replaceAll("")
                        }
                        if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            fallbackTag.substring(0, 23)
                        }
                    }
                }
            }
            // The receiver is a file path, not a URI string. FileInputStream throws
            // FileNotFoundException if nothing readable is at that path.
            val file = File(this)
            val stream = FileInputStream(file)
            // The buffer is sized to the whole file, so the full content is held in memory before
            // encoding.
            val data = ByteArray(file.length().toInt())
            stream.read(data)
            stream.close()
            // NO_WRAP yields a single line with no line breaks, which keeps the string usable
            // inside JSON or a header value.
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }
    }

    enum class CheckType{
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }

    enum class RequestType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }


}
