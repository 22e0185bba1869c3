/*
 * Receives recording events from the screen encoder and completes the ScreenRecorder's session.
 * When recording stops, it finishes the recording and then runs the optional stop callback. When
 * encoding completes, it logs a debug line under a tag taken from the call stack and unregisters
 * the recorder's activity lifecycle listener if one is set. It then discards the recording if it
 * was cancelled; otherwise it stores the output file and passes it to the recorder's callback.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.content.Context
import android.os.Build
import java.io.File
import logging.LogLevel
import app.core3.LoggerProvider

class SessionRecordingCallback(
    private val recorder: ScreenRecorder,
    private val context: Context,
    private val stopCallback: (() -> Unit)?,
) : ScreenEncoder.RecordingCallback {

    override fun onStopped() {
        recorder.finishRecording { error, uri ->
        }
        stopCallback?.invoke()
    }

    override fun getContext(): Context {
        return context
    }

    override fun onEncodingComplete(outputFile: File?) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // The log tag is the calling class name, limited to 23 characters before Android O.
        val element = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
        var tag = element?.className?.substringAfterLast('.')
            ?: SessionRecordingCallback::class.java.canonicalName
            ?: "N/A"
        // Any match of the shared pattern is removed from the class name before it is used as the
        // tag.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // For example, a 30-character tag on API 25 is cut to its first 23 characters, while on
        // API 26 it stays whole.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - onEncodingComplete() Session recording completed ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                val fallbackElement = StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?
                var fallbackTag = fallbackElement?.className?.substringAfterLast('.')
                    ?: SessionRecordingCallback::class.java.canonicalName
                    ?: "N/A"
                val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                if (fallbackMatcher.find()) {
                    fallbackTag = fallbackMatcher.replaceAll("")
                }
                if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    fallbackTag = fallbackTag.substring(0, 23)
                }
            }
        }
        // The context must be an Application here, or the cast throws ClassCastException.
        if (recorder.activityLifecycleListener != null) {
            val application = context as Application
            val activityLifecycleListener =
                checkNotNull(recorder.activityLifecycleListener)
            application.unregisterActivityLifecycleCallbacks(activityLifecycleListener)
        }
        // On the non-cancelled path, a null mCallback makes checkNotNull throw
        // IllegalStateException before the file is delivered.
        if (recorder.isCancelled) {
            recorder.discardRecording()
        } else {
            recorder.outputFile = outputFile
            val callback = recorder.mCallback
            checkNotNull(callback)
            callback.invoke(outputFile)
        }
    }
}
