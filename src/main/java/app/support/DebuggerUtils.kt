/*
 * Helpers for a debugger screen that resolve the SDK instance named by an app id in a Bundle,
 * render DebuggerInfo as plain text, format a time zone's UTC offset and share the text through an
 * ACTION_SEND intent. shareDebuggerInfo uses formatDebuggerInfo for the message body, and the
 * other functions stand alone.
 */
package app.support

import android.content.Intent
import android.os.Bundle
import com.moengage.sdk.debugger.MoEDebuggerActivity
import core.ModuleRegistry
import debugger.DebuggerInfo
import logging.Logger
import model.SdkInstance
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Builds one line per field, and trimIndent strips the raw string's common leading indentation so
 * each line starts flush.
 */
internal fun formatDebuggerInfo(debuggerInfo: DebuggerInfo): String {
    return """
        Status: ${debuggerInfo.status}
        Log Level: ${debuggerInfo.logLevel}
        Start Time: ${debuggerInfo.startTime}
        End Time: ${debuggerInfo.endTime}
        Time Zone: ${debuggerInfo.timeZone}
        Workspace Id: ${debuggerInfo.workspaceId}
        SDK Environment: ${debuggerInfo.sdkEnvironment}
        Device Id: ${debuggerInfo.deviceId}
        Unique Id: ${debuggerInfo.uniqueId}
    """.trimIndent()
}

/**
 * Returns null when the app id or the instance is missing, but throws when the _DEBUG suffix does
 * not match the instance's test flag.
 */
internal fun getSdkInstance(bundle: Bundle?): SdkInstance? {
    val appId = bundle?.getString("appId") ?: run {
        Logger.print { "getSdkInstance(): app id is missing" }
        return null
    }

    // Strips the suffix before the lookup, so "abc_DEBUG" is looked up as "abc".
    val sdkInstanceIdentifier = if (appId.endsWith("_DEBUG")) {
        appId.substring(0, appId.indexOf("_DEBUG"))
    } else {
        appId
    }

    val sdkInstance = ModuleRegistry.findSdkInstance(sdkInstanceIdentifier) ?: run {
        Logger.print { "getSdkInstance(): SDK instance not found" }
        return null
    }

    val isDebugBuild = appId.endsWith("_DEBUG")
    val isTestEnvironment = sdkInstance.environment.isTest

    // A suffixed id requires a test environment and an id without the suffix requires a live one,
    // so a mismatch in either direction throws rather than returning null.
    if (isDebugBuild && !isTestEnvironment) {
        throw UnsupportedOperationException("Live Environment Integration cannot be verified in Debug Build")
    }

    if (isDebugBuild.not() && isTestEnvironment) {
        throw UnsupportedOperationException("Test Environment Integration cannot be verified in Release Build")
    }

    return sdkInstance
}

/**
 * With an offset of 19_800_000 ms, hours is 5 and minutes is 330 % 60 = 30, giving "UTC +05:30".
 * With -12_600_000 ms, truncating division gives -3 and -30, and abs yields "UTC -03:30".
 */
internal fun formatUtcOffset(timeZone: TimeZone, atMillis: Long): String {
    val offsetMillis = timeZone.getOffset(atMillis)
    val hours = abs((offsetMillis / 3_600_000).toDouble())
    val minutes = abs((offsetMillis / 60_000) % 60).toDouble()
    return "UTC ${if (offsetMillis >= 0) "+" else "-"}${String.format(Locale.ENGLISH, "%02.0f:%02.0f", hours, minutes)}"
}

internal fun shareDebuggerInfo(activity: MoEDebuggerActivity, debuggerInfo: DebuggerInfo) {
    try {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, debuggerInfo.subject)
            putExtra(Intent.EXTRA_TEXT, formatDebuggerInfo(debuggerInfo))
        }
        with(sendIntent) {
            // Starts the chooser target only when some activity can handle the intent, and any
            // other failure is caught and logged below.
            if (resolveActivity(activity.packageManager) != null) {
                activity.startActivity(this)
            }
        }
    } catch (t: Throwable) {
        Logger.print(1, t) { "shareDebuggerInfo(): failed to share debugger info" }
    }
}
