package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.webkit.WebView

/** A colour string ("#RRGGBB" or "#AARRGGBB") as a tint; null when it is not one. */
fun String.toColorStateList(): ColorStateList? = parseHexColor()?.let { ColorStateList.valueOf(it) }

fun withViews(vararg views: View, block: View.() -> Unit) = views.forEach(block)

/** What the device lacks for the web-core screen, or null when it has all of it. */
fun Context.getWebCoreFailureReason(): MissingDependencyError? {
    fun installed(packageName: String) = runCatching { packageManager.getPackageInfo(packageName, 0) }.isSuccess
    if (!installed("com.android.vending")) return MissingDependencyError.PLAY_STORE_NOT_INSTALLED
    if (!installed("com.google.android.gms")) return MissingDependencyError.PLAY_SERVICES_NOT_INSTALLED
    val webView = WebView.getCurrentWebViewPackage() ?: return MissingDependencyError.WEBVIEW_NOT_INSTALLED
    return if (webView.applicationInfo?.enabled == false) MissingDependencyError.WEBVIEW_DISABLED else null
}
