/*
 * Sets up a separate Sentry Scopes instance and installs a crash handler that reports through it;
 * close later tears both down. initialize saves the current default uncaught-exception handler,
 * builds options from env and config, and wires three Scope objects into a Scopes named "BelveRa",
 * which it stores in hub. It then replaces the default handler with a CrashReportHandler. close
 * shuts hub down and puts the saved handler back, so it is meant to follow initialize. Each step
 * is logged through LoggerProvider and, when allowed, also written to logcat; exceptions during
 * setup or teardown are logged, not rethrown.
 */
package belvera

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import io.sentry.Scope
import io.sentry.Scopes
import io.sentry.SentryClient
import io.sentry.android.core.SentryAndroidOptions
import logging.LogLevel
import app.core3.LoggerProvider
import app.integration.configure
import crashreport.CrashGuardConfig

internal object BelveRaSentry {
    /**
     * Shared by initialize and close; it is assigned only when setup gets past building Scopes,
     * and close does not reset it.
     */
    var hub: Scopes? = null
    /**
     * Default handler seen at the start of the last initialize; close restores it and then nulls
     * this, so a second close leaves the handler alone.
     */
    var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * context is not read here; env and config drive the options, and config.filters goes to the
     * crash handler.
     */
    fun initialize(
        env: String,
        config: CrashGuardConfig,
        context: Context
    ) {
        val safeLogger = LoggerProvider.logger()
        // The Throwable is created inside this object, so its first frame names this class; the
        // chain falls back to the canonical name, then "N/A".
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
            ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
        // Every match of the shared cleanup pattern is stripped from the tag before use.
        val matcher = LogUtils.tagCleanupPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Below API 26 logcat tags are capped at 23 characters, so a 30-character tag keeps only
        // its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The value is a non-null literal, so the "null " fallback in the next line never applies.
        val message: Any? = "init() called with: config = $config"
        safeLogger.log(LogLevel.DEBUG, "$tag - ${message ?: "null "} ")
        if (!LogUtils.isLogcatSuppressed()) {
            // Reads the host package reflectively; any failure gives "", which cannot contain the
            // literal checked below, so logcat output is skipped.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // Logcat output only when the host app's package matches
            if (LogUtils.isLogcatAllowed() && packageName.contains("com.example")) {
                // Same tag derivation repeated for the logcat copy of the message.
                var logcatTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                    ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
                val logcatMatcher = LogUtils.tagCleanupPattern.matcher(logcatTag)
                if (logcatMatcher.find()) {
                    logcatTag = logcatMatcher.replaceAll("")
                }
                if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logcatTag = logcatTag.substring(0, 23)
                }
                val logcatMessage: Any? = "init() called with: config = $config"
                Log.println(Log.DEBUG, logcatTag, "${logcatMessage ?: "null "} ")
            }
        }

        // Second entry, built the same way, marks the start of the Sentry setup itself.
        val safeLogger2 = LoggerProvider.logger()
        var tag2 = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
            ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
        val matcher2 = LogUtils.tagCleanupPattern.matcher(tag2)
        if (matcher2.find()) {
            tag2 = matcher2.replaceAll("")
        }
        if (tag2.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag2 = tag2.substring(0, 23)
        }
        safeLogger2.log(LogLevel.DEBUG, "$tag2 - initializeBelveRaSentry() called ")
        if (!LogUtils.isLogcatSuppressed()) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (LogUtils.isLogcatAllowed() && packageName.contains("com.example")) {
                var logcatTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                    ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
                val logcatMatcher = LogUtils.tagCleanupPattern.matcher(logcatTag)
                if (logcatMatcher.find()) {
                    logcatTag = logcatMatcher.replaceAll("")
                }
                if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logcatTag = logcatTag.substring(0, 23)
                }
                Log.println(Log.DEBUG, logcatTag, "initializeBelveRaSentry() called ")
            }
        }

        try {
            // Captured before anything below can throw, so a failed setup still leaves a handler
            // for close to restore.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            val options = SentryAndroidOptions()
            options.configure(env, config)
            // Sentry's own uncaught handler is turned off so crashes reach Sentry only through the
            // CrashReportHandler installed below.
            options.setEnableUncaughtExceptionHandler(false)

            // Three separate scopes share one options object; only sc has a client bound.
            val sc = Scope(options)
            val sc2 = Scope(options)
            val sc3 = Scope(options)
            sc.bindClient(SentryClient(options))

            // Argument order matters: sc3, then sc2, then sc carrying the client; the string is
            // the creator name.
            val newHub = Scopes(sc3, sc2, sc, "BelveRa")
            hub = newHub

            // Installed only after hub is assigned, so the handler and hub refer to the same
            // Scopes.
            Thread.setDefaultUncaughtExceptionHandler(
                CrashReportHandler(config.filters, newHub)
            )
        } catch (e: java.lang.Exception) {
            // Setup failures are only logged at DEBUG; hub may stay null and the previous default
            // handler stays installed.
            val safeLogger3 = LoggerProvider.logger()
            var tag3 = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
            val matcher3 = LogUtils.tagCleanupPattern.matcher(tag3)
            if (matcher3.find()) {
                tag3 = matcher3.replaceAll("")
            }
            if (tag3.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag3 = tag3.substring(0, 23)
            }
            val message2: Any? = "Failed to initialize BelveRa Sentry: ${e.message}"
            safeLogger3.log(LogLevel.DEBUG, "$tag3 - ${message2 ?: "null "} ")
            if (!LogUtils.isLogcatSuppressed()) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (LogUtils.isLogcatAllowed() && packageName.contains("com.example")) {
                    var logcatTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                        ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
                    val logcatMatcher = LogUtils.tagCleanupPattern.matcher(logcatTag)
                    if (logcatMatcher.find()) {
                        logcatTag = logcatMatcher.replaceAll("")
                    }
                    if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        logcatTag = logcatTag.substring(0, 23)
                    }
                    val logcatMessage: Any? = "Failed to initialize BelveRa Sentry: ${e.message}"
                    Log.println(Log.DEBUG, logcatTag, "${logcatMessage ?: "null "} ")
                }
            }
        }
    }

    /**
     * Does nothing to Sentry if hub was never set, and touches the default handler only if one was
     * saved.
     */
    fun close() {
        val safeLogger = LoggerProvider.logger()
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
            ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
        val matcher = LogUtils.tagCleanupPattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        safeLogger.log(LogLevel.DEBUG, "$tag - close() called ")
        if (!LogUtils.isLogcatSuppressed()) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (LogUtils.isLogcatAllowed() && packageName.contains("com.example")) {
                var logcatTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                    ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
                val logcatMatcher = LogUtils.tagCleanupPattern.matcher(logcatTag)
                if (logcatMatcher.find()) {
                    logcatTag = logcatMatcher.replaceAll("")
                }
                if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    logcatTag = logcatTag.substring(0, 23)
                }
                Log.println(Log.DEBUG, logcatTag, "close() called ")
            }
        }

        try {
            // hub is closed before the handler is restored; if closing throws, the restore is
            // skipped but finally still clears previousHandler.
            hub?.close(false)
            previousHandler?.let {
                Thread.setDefaultUncaughtExceptionHandler(it)
            }
        } catch (e: java.lang.Exception) {
            // Teardown errors are logged the same way as setup errors and never propagate to the
            // caller.
            val safeLogger2 = LoggerProvider.logger()
            var tag2 = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
            val matcher2 = LogUtils.tagCleanupPattern.matcher(tag2)
            if (matcher2.find()) {
                tag2 = matcher2.replaceAll("")
            }
            if (tag2.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag2 = tag2.substring(0, 23)
            }
            val message16: Any? = "Error closing Scopes: ${e.message}"
            safeLogger2.log(LogLevel.DEBUG, "$tag2 - ${message16 ?: "null "} ")
            if (!LogUtils.isLogcatSuppressed()) {
                val packageName = runCatching {
                    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                        .invoke(null) as Application).packageName
                }.getOrDefault("")
                if (LogUtils.isLogcatAllowed() && packageName.contains("com.example")) {
                    var logcatTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast(".")
                        ?: BelveRaSentry::class.java.canonicalName ?: "N/A"
                    val logcatMatcher = LogUtils.tagCleanupPattern.matcher(logcatTag)
                    if (logcatMatcher.find()) {
                        logcatTag = logcatMatcher.replaceAll("")
                    }
                    if (logcatTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        logcatTag = logcatTag.substring(0, 23)
                    }
                    val logcatMessage: Any? = "Error closing Scopes: ${e.message}"
                    Log.println(Log.DEBUG, logcatTag, "${logcatMessage ?: "null "} ")
                }
            }
        } finally {
            // Runs on success and failure alike, so a saved handler is used for at most one
            // restore.
            previousHandler = null
        }
    }
}
