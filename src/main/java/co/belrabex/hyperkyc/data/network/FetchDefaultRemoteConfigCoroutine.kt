/*
 * Fetches the default remote config inside a coroutine, using an in-flight prefetch from
 * NetworkRepo when one yields a result and otherwise calling the fetch API with the cache
 * directory and any prefetched JSON string. Failures are logged with a tag built from the call
 * stack and then rethrown to the caller.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.ClassNamePatterns
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.core.hv.models.HSDefaultRemoteConfig
import java.io.File
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import logging.LogLevel
import app.core3.LoggerProvider

class FetchDefaultRemoteConfigCoroutine(
    private val cacheDir: File,
    private val defaultRemoteConfigJson: String?,
) {
    suspend operator fun invoke(scope: CoroutineScope): HSDefaultRemoteConfig = runCatching {
        LoggerProvider.getLogger().log(
            LogLevel.DEBUG,
            "${scope.logTag()} - fetchDefaultRemoteConfig() called with cacheDir = $cacheDir ",
        )
        if (!DebugFlags.enabled) {
            val packageName = appPackageName()
            if (DebugFlags.isBelraBexDebug && packageName.contains("co.belrabex")) {
                scope.logTag()
                Objects.toString(cacheDir)
            }
        }

        // The awaited prefetch wins; the API call runs only when no prefetch deferred exists or it
        // completes with null.
        val defaultRemoteConfig = NetworkRepo.prefetchDefaultRemoteConfigDeferred?.await()
            ?: run {
                NetworkRepo.callDefaultRemoteConfigFetchAPI(
                    cacheDir = cacheDir,
                    prefetchedConfigJsonString = defaultRemoteConfigJson,
                )
            }
        defaultRemoteConfig
    }.apply {
        // This only observes the failure; getOrThrow afterwards rethrows the same exception, so
        // callers see it unchanged.
        onFailure {
            // A null message gives an empty suffix, so the log line simply ends after "failed".
            val details = it.localizedMessage?.let { message -> "\n$message" } ?: ""
            LoggerProvider.getLogger().log(
                LogLevel.ERROR,
                "${scope.logTag()} - fetchDefaultRemoteConfig() failed $details",
            )
            val packageName = appPackageName()
            if (DebugFlags.isBelraBexDebug && packageName.contains("co.belrabex")) {
                scope.logTag()
                it.localizedMessage?.let { message -> "\n$message" }
            }
        }
    }.getOrThrow()
}

/**
 * Builds a log tag from the calling class name, falling back to the scope's class,
 * trimmed to 23 characters on API levels below 26.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun CoroutineScope.logTag(): String {
    // This function is inlined, so the first stack frame is the caller's.
    // "co.belrabex.hyperkyc.data.network.FetchDefaultRemoteConfigCoroutine" becomes
    // "FetchDefaultRemoteConfigCoroutine".
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: javaClass.canonicalName
        ?: "N/A"
    // Whatever the anonymous-class pattern matches is removed before the length check, so the trim
    // applies to the cleaned name.
    val matcher = ClassNamePatterns.ANONYMOUS_CLASS.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Tags are capped at 23 characters before API 26; for example, the 33-character
    // "FetchDefaultRemoteConfigCoroutine" becomes "FetchDefaultRemoteConfi" on API 25.
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}

/** Reads the package name of the running application, or an empty string if it can't be resolved. */
private fun appPackageName(): String {
    // Any reflection failure, including a null result failing the Application cast, is captured
    // here and turned into the empty-string default.
    val packageName = runCatching {
        val application = Class.forName("android.app.AppGlobals")
            .getMethod("getInitialApplication")
            .invoke(null) as Application
        application.packageName
    }
    return packageName.getOrDefault("")
}
