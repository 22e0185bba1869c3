package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import belvera.BelveRa
import kotlinx.coroutines.CoroutineScope
import logging.HyperLogger
import logging.LogLevel

/**
 * Ends the BelveRa session and logs an error when that fails.
 */
class EndBelveRaSessionAction(private val scope: CoroutineScope) {
    suspend fun endSession(): Result<Unit> {
        // runCatching catches any Throwable, including NoClassDefFoundError when BelveRa is
        // absent at runtime. The failure is returned as the Result instead of being thrown.
        val wasSuccess = kotlin.runCatching { BelveRa.instance().endSession() }
        wasSuccess.exceptionOrNull()?.let {
            when (it) {
                is NoClassDefFoundError -> logError("BelveRa not available")
                else -> logError("BelveRa endSession() failed with: $it", it)
            }
        }
        return wasSuccess
    }

    private fun logError(message: String?, throwable: Throwable? = null) {
        val logger = HyperLogger.getInstance()
        val builder = StringBuilder()
        builder.append(logTag()).append(" - ").append(message ?: "null ").append(" ")
        logger.log(LogLevel.ERROR, builder.toString())

        // AppGlobals is reached by reflection. Any failure leaves the package name empty, so the
        // debug branch below is skipped.
        val packageName = runCatching {
            val application = Class.forName("android.app.AppGlobals")
                .getMethod("getInitialApplication")
                .invoke(null) as Application
            application.packageName
        }.getOrDefault("")

        // In debug builds of co.belrabex packages the tag and the error message are resolved again
        if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
            logTag()
            throwable?.message
        }
    }

    private fun logTag(): String {
        // The first frame belongs to this method, so the tag is normally this class's simple name.
        // The scope's class name and "N/A" are only fallbacks.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: scope.javaClass.canonicalName
            ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags were limited to 23 characters before API 26
        return if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag.substring(0, 23) else tag
    }
}
