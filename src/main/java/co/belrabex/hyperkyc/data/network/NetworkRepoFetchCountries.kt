package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.SyntheticSuffixKt
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.data.models.KycCountry
import java.io.File
import kotlinx.coroutines.CoroutineScope
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * Coroutine body of [NetworkRepo.fetchCountries]: uses the prefetched countries when they are
 * available and otherwise fetches them. Failures are logged and rethrown.
 */
internal suspend fun CoroutineScope.fetchCountriesCoroutine(cacheDir: File, countriesJson: String): List<KycCountry> {
    return runCatching {
        LoggerProvider.getLogger().log(LogLevel.DEBUG, "${logTag()} - fetchCountries() called with cacheDir = $cacheDir, countriesJson = $countriesJson ")
        if (DebugFlags.isEnabled()) {
            // Any reflection failure yields an empty package name, so the debug branch is skipped.
            val packageName = runCatching { (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName }.getOrDefault("")
            if (DebugFlags.isEnabled() && "co.belrabex" in packageName) {
                // Tag and message are built, but nothing is written to logcat
                val tag = logTag()
                val message = "fetchCountries() called with cacheDir = $cacheDir, countriesJson = $countriesJson"
            }
        }
        // A null deferred or a null result falls back to the API call. If the deferred failed,
        // await rethrows and the failure path below logs it.
        NetworkRepo.prefetchCountriesDeferred?.await()
            ?: NetworkRepo.callCountriesFetchAPI(cacheDir, countriesJson = countriesJson)
    }.onFailure { e ->
        LoggerProvider.getLogger().log(LogLevel.ERROR, "${logTag()} - fetchCountries() failed ${e.localizedMessage?.let { "\n$it" } ?: ""}")
        val packageName = runCatching { (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName }.getOrDefault("")
        if (DebugFlags.isEnabled() && "co.belrabex" in packageName) {
            // Tag and message are built, but nothing is written to logcat
            val tag = logTag()
            val details = e.localizedMessage?.let { "\n$it" }
        }
    }.getOrThrow()
}

/**
 * Log tag from the calling class name, with anonymous-class suffixes removed and cut to 23 characters
 * below API 26. Inline so that the stack trace starts at the caller.
 */
private inline fun Any?.logTag(): String {
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: this?.javaClass?.canonicalName ?: "N/A"
    val matcher = SyntheticSuffixKt.pattern.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Android rejects log tags longer than 23 characters before API 26, so a 30-character class
    // name keeps its first 23.
    return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
}
