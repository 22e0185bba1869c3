/*
 * Bridges permission requests from a WebView page to Android runtime permissions and reports each
 * outcome back to the page through window.nativePermissionResultCallback. A request maps a short
 * name to a manifest permission, stores it with its dialog text map and launches the
 * single-permission contract. A denial shows a dialog that either asks again or opens the app
 * settings page. currentPermission and permissionTextConfig are shared state cleared whenever a
 * result is sent. The handler must be built before its caller is started, because registration
 * happens during construction.
 */
package co.belrabex.hyperkyc.utils

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.SyntheticSuffixKt
import co.belrabex.hyperkyc.TextAppender
import co.belrabex.hyperkyc.WebViewPermissionDialogFragment
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.LogLevel
import app.core3.LoggerProvider

internal class WebViewPermissionHandler(
    activityResultCaller: ActivityResultCaller,
    private val activity: Activity,
    private val webView: WebView,
    private val cancelable: Boolean
) {

    private val gson = Gson()
    private var permissionTextConfig: Map<String, String>? = null
    private var currentPermission: String? = null

    // Single-permission request; the callback receives whether it was granted
    private val permissionLauncher = activityResultCaller.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (currentPermission == Manifest.permission.ACCESS_FINE_LOCATION) {
            // For fine location the isGranted flag is ignored and both location permissions are
            // checked, so a user who allows only approximate location still gets a success result.
            val precise = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            val approx = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (!precise && !approx) {
                handlePermissionDialog()
            } else {
                sendPermissionResult(true, "")
            }
        } else {
            if (isGranted) sendPermissionResult(true, "")
            else handlePermissionDialog()
        }
    }

    fun setAndRequestPermission(
        permission: String,
        permissionTextConfigJSON: String
    ) {
        logDebug(
            "setAndRequestPermission() called with: permission = $permission permissionTextConfigJSON = $permissionTextConfigJSON"
        )

        // Unknown names report failure and return before any state is stored or a prompt is
        // launched; for example "Storage" yields (false, "Permission not supported").
        currentPermission = when (permission) {
            "Camera" -> Manifest.permission.CAMERA
            "FineLocation" -> Manifest.permission.ACCESS_FINE_LOCATION
            "CoarseLocation" -> Manifest.permission.ACCESS_COARSE_LOCATION
            "Mic" -> Manifest.permission.RECORD_AUDIO
            else -> {
                sendPermissionResult(false, "Permission not supported")
                return
            }
        }

        // Parsed before launching so that the dialog shown after a denial can use this text map.
        permissionTextConfig = gson.fromJson(
            permissionTextConfigJSON,
            object : TypeToken<Map<String, String>>() {}.type
        )

        permissionLauncher.launch(currentPermission)
    }

    private fun handlePermissionDialog() {
        logDebug("handlePermissionDialog() called")

        // If a result was already sent, the state is cleared and no dialog appears.
        val permission = currentPermission ?: return

        WebViewPermissionDialogFragment().show(
            permission,
            permissionTextConfig,
            activity,
            object : PermDialogCallback {

                override fun onActionClick() {

                    // True means the system will still show its prompt, so the request is launched
                    // again. False sends the user to the app settings page, where no result is
                    // sent and the stored permission stays for retryPendingPermissionRequest.
                    val shouldShowRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

                    if (shouldShowRationale) {
                        permissionLauncher.launch(currentPermission)
                    } else {
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${activity.applicationContext.packageName}")
                            )
                        )
                    }
                }

                // Cancelling the dialog reports a denial with an empty reason.
                override fun onCancel() {
                    sendPermissionResult(false, "")
                }
            },
            cancelable,
            true
        )
    }

    private fun sendPermissionResult(
        isGranted: Boolean,
        failureReason: String
    ) {
        logDebug(
            "sendPermissionResult() called with: isGranted = $isGranted failureReason = $failureReason"
        )

        // Cleared before the result is posted, so a later retryPendingPermissionRequest call does
        // nothing for this finished request.
        resetRequiredPermission()

        // Posting queues the script on the WebView's UI thread. For example, a grant runs
        // window.nativePermissionResultCallback(true, "").
        webView.post {
            webView.evaluateJavascript(
                """
        window.nativePermissionResultCallback($isGranted, "$failureReason")
    """.trimIndent(),
                null
            )
        }
    }

    private fun resetRequiredPermission() {
        logDebug("resetRequiredPermission() called")
        currentPermission = null
        permissionTextConfig = null
    }

    /**
     * Launches the prompt again only for a request that has not yet sent a result, such as one
     * left open by the settings-page path.
     */
    fun retryPendingPermissionRequest() {
        logDebug("retryPendingPermissionRequest() called")

        currentPermission?.let {
            permissionLauncher.launch(it)
        }
    }

    private fun logDebug(message: String) {
        val level = LogLevel.DEBUG
        val logger = LoggerProvider.getInstance()
        val tag = computeLogTag()
        // A false return from appendAndLog leads to the fallback check below.
        if (!TextAppender.appendAndLog(StringBuilder().append(tag).append(" - "), message, " ", logger, level)) {
            // The application package is found by reflection. Any failure gives an empty string,
            // which then fails the contains check.
            val packageName = runCatching {
                (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                    .invoke(null) as Application).packageName
            }.getOrDefault("")
            if (DebugFlags.isEnabled() && packageName.contains("co.belrabex")) {
                // Only the tag is computed in this branch; nothing is printed
                computeLogTag()
            }
        }
    }

    private fun computeLogTag(): String {
        // Takes the simple name of the first stack frame's class. It falls back to the canonical
        // class name, then "N/A".
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: WebViewPermissionHandler::class.java.canonicalName
            ?: "N/A"
        // Every match of the shared pattern is removed from the tag.
        val matcher = SyntheticSuffixKt.pattern.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        // Log tags are limited to 23 characters before API 26
        if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
            // "WebViewPermissionHandler" has 24 characters, so below API 26 it becomes
            // "WebViewPermissionHandle".
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
