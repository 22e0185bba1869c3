@file:Suppress("NOTHING_TO_INLINE")

package co.belrabex.hyperkyc

import android.os.Build
import app.core3.LoggerProvider
import logging.LogLevel

/**
 * The calling class's simple name as a log tag: anonymous-class suffixes stripped, cut to 23
 * characters before API 26. Inline, so the first stack frame is the caller's.
 */
inline fun callerTag(coroutineScope: Any? = null): String {
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: coroutineScope?.javaClass?.canonicalName
        ?: "N/A"
    val matcher = SyntheticSuffixKt.pattern.matcher(tag)
    if (matcher.find()) tag = matcher.replaceAll("")
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/** Writes "tag - message" to the SDK's log file, with the throwable's message on a new line. */
inline fun Any?.log(level: LogLevel, message: String, throwable: Throwable? = null) {
    val cause = throwable?.localizedMessage?.let { "\n$it" } ?: ""
    LoggerProvider.getLogger().log(level, "${callerTag(this)} - $message $cause")
}

inline fun Any?.log(message: String) = log(LogLevel.DEBUG, message)

inline fun Any?.logD(message: String) = log(LogLevel.DEBUG, message)

inline fun Any?.logE(message: String, throwable: Throwable? = null) = log(LogLevel.ERROR, message, throwable)
