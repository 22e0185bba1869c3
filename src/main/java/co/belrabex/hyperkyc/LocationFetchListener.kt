/*
 * Listener that completes a suspended single location request. When a location arrives, it logs
 * the provider and coordinates at debug level, then resumes the waiting continuation with a
 * LocationFix labelled freshFetch if that continuation is still active. A provider-disabled
 * notification is only logged and leaves the continuation pending, so the wait goes on until
 * something else resumes or cancels it. Each callback builds its tag the same way: the simple
 * class name of the top stack frame, minus any synthetic-suffix match, cut to 23 characters before
 * API 26.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.location.Location
import android.location.LocationListener
import android.os.Build

import app.core3.LoggerProvider

import kotlinx.coroutines.CancellableContinuation

import logging.LogLevel

/**
 * callback is resumed at most once by this listener; provider is the name written into logs and
 * into the resulting fix.
 */
class LocationFetchListener(
    val callback: CancellableContinuation<LocationResult?>,
    val provider: String
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: LocationFetchListener::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // Tag and separator go into the builder first, so the message handed to appendAndLog
        // follows them.
        builder.append(tag).append(" - ")
        // For provider gps at 12.5, -3.25 this yields requestSingleLocationUpdate:
        // onLocationChanged provider=gps lat=12.5 lon=-3.25.
        val message = StringBuilder("requestSingleLocationUpdate: onLocationChanged provider=").append(provider)
            .append(" lat=").append(location.latitude).append(" lon=").append(location.longitude)
            .toString()
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // This branch applies only with debug logging enabled and a package name starting with
            // co.belrabex.
            if (DebugFlags.isEnabled()) {
                if (packageName.startsWith("co.belrabex")) {
                    var fallbackTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: LocationFetchListener::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                    location.latitude
                    location.longitude
                }
            }
        }
        // Later updates can arrive after the first one resumed the continuation; the isActive
        // check skips them, since a second resume would throw, and also skips a continuation that
        // was already cancelled.
        if (callback.isActive) {
            // The fix carries the received location, this listener's provider field and the
            // constant source label freshFetch.
            callback.resumeWith(
                Result.success(
                    LocationResult.LocationFix(
                        location = location,
                        provider = provider,
                        source = "freshFetch"
                    )
                )
            )
        }
    }

    override fun onProviderDisabled(provider: String) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: LocationFetchListener::class.java.canonicalName ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        builder.append(tag).append(" - ")
        // Here provider is the method parameter naming the disabled provider, which shadows the
        // field and may differ from it.
        val message = StringBuilder("requestSingleLocationUpdate: onProviderDisabled provider=").append(provider)
            .toString()
        if (!TextAppender.appendAndLog(builder, message, " ", logger, level)) {
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.startsWith("co.belrabex")) {
                    var fallbackTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                        ?: LocationFetchListener::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = SyntheticSuffixKt.pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag.substring(0, 23)
                    }
                }
            }
        }
    }
}
