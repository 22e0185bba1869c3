package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * The coroutine-lambda body of VideoStatementV2Fragment#stopRecording.
 *
 *  - stop the camera and clear the recording flag
 *  - if that threw, log the Throwable's message at debug level and swallow it
 */
internal class StopRecordingCoroutine(
    private val fragment: VideoStatementV2Fragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // isRecording is reset only after stopCamera returns, so if stopCamera throws the flag
        // stays true.
        val thrown = runCatching {
            fragment.facePreview.stopCamera()
            fragment.isRecording = false
        }.exceptionOrNull()

        if (thrown != null) {
            val level = LogLevel.DEBUG
            val logger = LoggerProvider.get()
            val builder = StringBuilder()
            // A fresh builder holds the message, so the log line has it once.
            val message = StringBuilder().append(logTag(coroutineScope)).append(" - ").append("stopRecording(): ")
                .append(thrown.localizedMessage).toString()
            if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
                // Any failure in the reflective Application lookup yields an empty package name,
                // which then fails the prefix check below.
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                    // Tag and message are evaluated here but not printed.
                    logTag(coroutineScope)
                    thrown.localizedMessage
                }
            }
        }
    }

    /** Simple caller class name without anonymous suffixes, cut to 23 chars before API 26. */
    private fun logTag(coroutineScope: CoroutineScope): String {
        // Fallback order: caller frame's simple class name, then the scope's canonical name, then
        // "N/A".
        var tag = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className?.substringAfterLast('.')
            ?: coroutineScope.javaClass.canonicalName
            ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Only below API 26 are tags cut. A 30-character tag becomes its first 23 characters.
        return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
    }
}
