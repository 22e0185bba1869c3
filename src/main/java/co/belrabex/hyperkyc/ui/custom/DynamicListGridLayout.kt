/*
 * Builds grid rows: this view stacks its children vertically, and addCellToRow appends an
 * equal-width vertical cell to a row container the caller supplies. Both the numberOfColumns
 * setter and addCellToRow first log a debug line. The line is a tag from a looked-up stack frame,
 * cleaned with pattern and shortened when needed, followed by the message, and is passed to
 * TextAppender.appendAndLog. When that call returns false, the package name is read by reflection
 * and the tag may be built again.
 */
package co.belrabex.hyperkyc.ui.custom

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.LinearLayout

import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.contextDpToPx
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern

import logging.LogLevel
import app.core3.LoggerProvider

class DynamicListGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0,
) : LinearLayout(context, attrs, defaultStyle){
    /**
     * Defaults to 1. The setter writes the backing field only after its logging block finishes.
     */
    var numberOfColumns: Int = 1
        set(value) {
            val level = LogLevel.DEBUG
            val logger = LoggerProvider.getLogger()
            val logBuilder = StringBuilder()
            // Uses the simple class name of the looked-up frame, falls back to this class's
            // canonical name, and uses N/A when both are null.
            var tag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
                ?.className?.substringAfterLast('.')
                ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
            // Removes every match of pattern from the tag, not just the first one found.
            val matcher = pattern.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            // Android before API 26 rejects log tags longer than 23 characters.
            // DynamicListGridLayout has 21 characters, so it passes unchanged.
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            val message = "setNumberOfColumns called with numberOfColumns: $value"
            // The prefix is the tag plus a hyphen separator. The fallback below runs only when
            // appendAndLog returns false.
            if (!TextAppender.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
                // Any failure in the reflection or the cast gives an empty package name.
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication")
                        .invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugFlags.isEnabled()) {
                    // The false argument makes the package match case-sensitive.
                    if (packageName.contains("co.belrabex", false)) {
                        // Tag for the platform log fallback; it is computed but not used further
                        var fallbackTag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
                            ?.className?.substringAfterLast('.')
                            ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
                        val fallbackMatcher = pattern.matcher(fallbackTag)
                        if (fallbackMatcher.find()) {
                            fallbackTag = fallbackMatcher.replaceAll("")
                        }
                        if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                            fallbackTag = fallbackTag.substring(0, 23)
                        }
                    }
                }
            }
            field = value
        }

    init {
        // Set to vertical so that child views stack top to bottom.
        orientation = VERTICAL
    }

    /**
     * Logs the indices, then adds one cell to rowContainer and returns it. actualIndex is used
     * only in the log message.
     */
    fun addCellToRow(rowContainer: LinearLayout, columnIndex: Int, actualIndex: Int): LinearLayout {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getLogger()
        val logBuilder = StringBuilder()
        var tag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
        val matcher = pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            tag = tag.substring(0, 23)
        }
        val message = "addCellToRow called with columnIndex: $columnIndex, actualIndex: $actualIndex"
        if (!TextAppender.appendAndLog(logBuilder.append(tag).append(" - "), message, " ", logger, level)) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled()) {
                if (packageName.contains("co.belrabex", false)) {
                    // Tag for the platform log fallback; it is computed but not used further
                    var fallbackTag = (StringLookup.lookup("Throwable().stackTrace") as StackTraceElement?)
                        ?.className?.substringAfterLast('.')
                        ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
                    val fallbackMatcher = pattern.matcher(fallbackTag)
                    if (fallbackMatcher.find()) {
                        fallbackTag = fallbackMatcher.replaceAll("")
                    }
                    if (fallbackTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                        fallbackTag = fallbackTag.substring(0, 23)
                    }
                }
            }
        }
        val cell = LinearLayout(context)
        // Zero width with weight 1 gives each cell an equal share of the space left after margins,
        // so all cells in a row get the same width.
        val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1f
        // Only cells after the first get a left gap, so the first column stays flush with the
        // row's start edge.
        layoutParams.leftMargin = if (columnIndex != 0) cell.context.contextDpToPx(4F) else 0
        cell.layoutParams = layoutParams
        cell.orientation = VERTICAL
        // The cell is appended at the end of the row, so the order of calls sets the column order.
        rowContainer.addView(cell)
        return cell
    }

}
