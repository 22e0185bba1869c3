/*
 * Acts as a Picasso target that puts a loaded bitmap behind the activity's overlay frame and its
 * optional background view, and clears both when loading fails. Picasso calls onPrepareLoad first,
 * then either onBitmapLoaded or onBitmapFailed. Each callback logs through logDebug. The callbacks
 * share no state of their own; they write straight into the activity's binding and backgroundView.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import logging.LogLevel
import app.core3.LoggerProvider

class BackgroundImageTarget2(val activity: HKWebCoreActivity) : Target {
    /**
     * The overlay frame is always set, while backgroundView is set only when it is non-null.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        logDebug(" - Background image loaded ")
        val binding = activity.binding
        // Each view gets its own drawable wrapping the bitmap with the activity's resources, so both
        // are density-scaled alike.
        val d = BitmapDrawable(activity.resources, bitmap)
        binding.overlayFrame.background = d
        activity.backgroundView?.background = BitmapDrawable(activity.resources, bitmap)
    }

    override fun onBitmapFailed(
        e: java.lang.Exception?,
        errorDrawable: Drawable?
    ) {
        logDebug(" - Background image load failed ")
        // Both backgrounds are cleared so that an earlier image does not stay on screen after a
        // failed load.
        activity.binding.overlayFrame.background = null
        activity.backgroundView?.background = null
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        logDebug(" - Background image loading ")
    }

    // Writes a debug line tagged with the calling class name (anonymous suffix removed, at most 23 chars before API 26).
    private fun logDebug(message: String) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        // The tag is the class name of the element StringLookup returns, cut to the part after the
        // last dot; if that is null it falls back to the canonical class name, then to "N/A".
        var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.let { it.substringAfterLast('.') }
            ?: BackgroundImageTarget2::class.java.canonicalName
            ?: "N/A"
        // Every match of the shared pattern is removed from the tag, not just the first one found.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // For example, a 30-character tag becomes its first 23 characters on API 25, but stays
        // whole on API 26 and above.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        // The branch below runs only when appendAndLog reports false.
        if (!TextAppender.appendAndLog(builder, tag, message, logger, level)) {
            // The package name is read by reflection; any exception there returns the default, so
            // the prefix check below cannot pass.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            // Both the debug flag and the package prefix must hold before the tag is rebuilt.
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.let { it.substringAfterLast('.') }
                    ?: BackgroundImageTarget2::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                // The tag is rebuilt here but not used further.
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag.substring(0, 23)
                }
            }
        }
    }
}
