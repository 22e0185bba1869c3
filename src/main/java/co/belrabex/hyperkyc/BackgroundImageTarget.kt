/*
 * Picasso target that shows a loaded bitmap as the background of the config-loading activity's
 * workflowLoadingContent view, clears that background on failure, and logs each load stage at
 * debug level. Each callback builds a log tag from its own stack frame, removes pattern matches
 * from it and shortens it for older Android. It then passes the tag and message to
 * TextAppender.appendAndLog. When that call returns false, a debug-only path runs, gated by
 * DebugFlags and the app's package name.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build

import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target


import app.core3.LoggerProvider
import logging.HyperLogger
import logging.LogLevel

/**
 * Holds the activity so the callbacks can reach its binding and resources. Picasso calls
 * onPrepareLoad first, then onBitmapLoaded or onBitmapFailed.
 */
internal class BackgroundImageTarget(@JvmField val activity: HKConfigLoadingActivity) : Target {

    override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        val level: LogLevel = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // Frame 0 of a new Throwable is the frame that created it, so this method's class is used:
        // co.belrabex.hyperkyc.BackgroundImageTarget becomes BackgroundImageTarget. If the trace
        // is empty, the canonical class name is used, then N/A.
        val element = Throwable().stackTrace.getOrNull(0)
        var tag: String = element?.className?.let { it.substringAfterLast('.') }
            ?: BackgroundImageTarget::class.java.canonicalName
            ?: "N/A"
        // Any text the shared pattern finds in the tag is removed before logging.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Android before API 26 limits log tags to 23 characters, so on API 25 a 30-character tag
        // keeps only its first 23, while newer versions keep the whole tag.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - Background image load failed ", logger, level)) {
            // Reads the app's package name through the hidden AppGlobals API by reflection.
            // runCatching turns any failure in that lookup into the default value instead of an
            // exception.
            val packageName: String = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // Runs only when the debug flags are enabled and the package name starts with this
            // library's own package prefix.
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                val debugElement = Throwable().stackTrace.getOrNull(0)
                var debugTag: String = debugElement?.className?.let { it.substringAfterLast('.') }
                    ?: BackgroundImageTarget::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // On failure the background is set to null, so no earlier image stays visible.
        activity.binding.workflowLoadingContent.setBackground(null)
    }

    /**
     * Builds the tag and runs the log and debug path the same way onBitmapFailed does, with its
     * own message.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        val level: LogLevel = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val element = Throwable().stackTrace.getOrNull(0)
        var tag: String = element?.className?.let { it.substringAfterLast('.') }
            ?: BackgroundImageTarget::class.java.canonicalName
            ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - Background image loaded ", logger, level)) {
            val packageName: String = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                val debugElement = Throwable().stackTrace.getOrNull(0)
                var debugTag: String = debugElement?.className?.let { it.substringAfterLast('.') }
                    ?: BackgroundImageTarget::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
        // Wrapping the bitmap with the activity's resources lets the drawable scale to the display
        // density.
        activity.binding.workflowLoadingContent.setBackground(BitmapDrawable(activity.resources, bitmap))
    }

    /**
     * Runs before loading starts. It only logs and leaves the current background unchanged.
     */
    override fun onPrepareLoad(drawable: Drawable?) {
        val level: LogLevel = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val element = Throwable().stackTrace.getOrNull(0)
        var tag: String = element?.className?.let { it.substringAfterLast('.') }
            ?: BackgroundImageTarget::class.java.canonicalName
            ?: "N/A"
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        if (!TextAppender.appendAndLog(builder, tag, " - Background image loading ", logger, level)) {
            val packageName: String = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                val debugElement = Throwable().stackTrace.getOrNull(0)
                var debugTag: String = debugElement?.className?.let { it.substringAfterLast('.') }
                    ?: BackgroundImageTarget::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
    }
}
