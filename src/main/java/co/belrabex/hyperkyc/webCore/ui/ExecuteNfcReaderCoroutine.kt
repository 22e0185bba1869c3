/*
 * Starts the NFC reading step for the web-core activity. It first builds a log tag and logs the
 * call together with the reader state. It then shows either an instruction fragment or the reader
 * fragment, depending on that state. Last, it switches off the view model's low-memory state
 * handler.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Application
import android.os.Build
import app.core3.LoggerProvider
import androidx.core.os.bundleOf
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.NfcInstructionFragment
import co.belrabex.hyperkyc.StringLookup
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.SyntheticSuffixKt.pattern
import co.belrabex.hyperkyc.showFragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.nfc.WebCoreNFCReaderFragment
import logging.HyperLogger
import logging.LogLevel

internal class ExecuteNfcReaderCoroutine(private val activity: HKWebCoreActivity, private val reader: WorkflowUIState.NFCReader) {
    suspend fun execute() {
        val level = LogLevel.DEBUG
        val logger: HyperLogger = LoggerProvider.getLogger()
        // The tag is the class name of the looked-up stack frame after its last dot, or else the
        // activity's canonical name, or else "N/A".
        var tag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
            ?.className?.substringAfterLast('.')
            ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
        val matcher = pattern.matcher(tag)
        // replaceAll strips every match of the shared pattern, not just the first one found.
        if (matcher.find()) tag = matcher.replaceAll("")
        // Android below API 26 rejects log tags over 23 characters, so a 30-character tag keeps
        // only its first 23.
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) tag = tag.substring(0, 23)
        val builder = StringBuilder().append(tag).append(" - ")
        // The block below runs only when appendAndLog returns false.
        if (!TextAppender.appendAndLog(builder, "startNFCFlow() called with: nfcUIState = $reader", " ", logger, level)) {
            // If the reflective lookup fails, the package name is empty and the debug check is
            // false.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
            }.getOrDefault("")
            // Debug builds inside the SDK's own package recompute the log tag
            if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: HKWebCoreActivity::class.java.canonicalName ?: "N/A"
                val debugMatcher = pattern.matcher(debugTag)
                if (debugMatcher.find()) debugTag = debugMatcher.replaceAll("")
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) debugTag = debugTag.substring(0, 23)
                reader.toString()
            }
        }

        // The two fragments read the state under different bundle keys, and only the reader
        // fragment is given the "nfcFragment" tag.
        if (reader.showInstruction) showFragment(activity, NfcInstructionFragment(), bundleOf("nfcReaderUIState" to reader))
        else showFragment(activity, WebCoreNFCReaderFragment(), bundleOf("nfcUIState" to reader), "nfcFragment")

        // This runs after either fragment is requested, so the handler is off on both branches.
        activity.webCoreVM.lowMemoryStateHandler.active = false
    }
}
