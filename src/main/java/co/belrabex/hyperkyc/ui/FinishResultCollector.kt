/*
 * Collects finish-with-result events. Each event is first logged at debug level, under a tag taken
 * from a class name, and then its status, data, error code, message and review and state-push
 * flags are passed unchanged to the activity's finishWithResult. The coroutine scope is used only
 * as a fallback source for the tag. Every logging path ends before finishWithResult, so the
 * activity is finished whichever logging branch runs.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.ui.models.FinishWithResultEvent
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import java.util.Objects
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * Logs each finish-with-result event and finishes the activity with its result.
 */
class FinishResultCollector(
    private val scope: CoroutineScope,
    private val activity: HKMainActivity
) : FlowCollector<FinishWithResultEvent> {

    override suspend fun emit(event: FinishWithResultEvent) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        // The tag is the part after the last dot of the looked-up stack element's class name, else
        // the scope's canonical class name, else N/A; for example, a.b.Foo gives Foo.
        var tag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: scope.javaClass.canonicalName ?: "N/A"
        val matcher = pattern.matcher(tag)
        // Matches of the shared pattern are removed from the tag only when at least one is found.
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val builder = StringBuilder().append(tag).append(" - ")
        val message = "observeFinishWithResultState() event: $event"
        // The fallback block below runs only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            // The package name is read through reflection; any failure yields an empty string,
            // which then fails the prefix check.
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            // This branch runs only when DebugFlags.isEnabled() holds and the application package
            // starts with co.belrabex.
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: scope.javaClass.canonicalName ?: "N/A"
                val debugMatcher = pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
                Objects.toString(event)
            }
        }
        activity.finishWithResult(
            event.status,
            event.data,
            event.errorCode,
            event.errorMessage,
            event.performReviewFinish,
            event.performStatePush
        )
    }
}
