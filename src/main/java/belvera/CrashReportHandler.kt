package belvera

import android.app.Application
import android.os.Build
import android.util.Log
import app.core3.LoggerProvider
import app.integration.matchesAnyFilter
import io.sentry.Attachment
import io.sentry.Hint
import io.sentry.IScopes
import kotlinx.coroutines.runBlocking
import logging.LogLevel

internal class CrashReportHandler(
    private val filters: List<String>,
    private val scopes: IScopes
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        logDebug(BelveRa::class.java, "Manual exception handler called for: ${e.javaClass.simpleName}")
        if (e.matchesAnyFilter(filters)) {
            logDebug(BelveRa::class.java, "Reporting crash with BelveRa")
            // Blocks so the report is captured before the previous handler can end the process.
            runBlocking {
                // Any failure while zipping logs or capturing is only logged, so it never stops
                // the chaining below.
                runCatching {
                    val path = LoggerProvider.getLogger().createLogZipFile()?.path
                    if (path == null) {
                        scopes.captureException(e, Hint())
                    } else {
                        scopes.captureException(e, Hint().also {
                            it.addAttachment(Attachment(path))
                        })
                    }
                    // The report goes out on Sentry's own thread; waiting for it keeps it from
                    // being lost when the previous handler ends the process.
                    scopes.flush(scopes.options.flushTimeoutMillis)
                }.also { result ->
                    result.exceptionOrNull()?.let { error ->
                        logDebug(javaClass, "Error reporting crash: ${error.message}")
                    }
                }
            }
        }
        // Always chained, even when no filter matches or reporting fails, so the previous
        // handler's default crash behaviour still runs.
        BelveRa.previousHandler?.uncaughtException(t, e)
    }
}

/**
 * Writes [message] at debug level to the logger and, when allowed for the host app, to logcat.
 * Inlined so that the tag is taken from the calling class.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun logDebug(fallbackClass: Class<*>?, message: String) {
    val logger = LoggerProvider.getLogger()
    logger.log(LogLevel.DEBUG, "${createTag(fallbackClass)} - $message ")
    if (!LogUtils.isLogcatSuppressed()) {
        // If the reflective lookup fails, the name stays blank and nothing goes to logcat.
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        if (LogUtils.isLogcatAllowed() && packageName.contains("co.example")) {
            Log.println(Log.DEBUG, createTag(fallbackClass), "$message ")
        }
    }
}

/** Builds a log tag from the calling class name. */
@Suppress("NOTHING_TO_INLINE")
private inline fun createTag(fallbackClass: Class<*>?): String {
    // Because both helpers are inlined, the first stack frame belongs to the calling class. The
    // fallback class is used only when the stack is empty.
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
        ?: fallbackClass?.canonicalName
        ?: "N/A"
    val matcher = LogUtils.tagCleanupPattern.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Tags are limited to 23 characters before API 26
    if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
        tag = tag.substring(0, 23)
    }
    return tag
}
