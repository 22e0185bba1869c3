/*
 * Reloads the web view after its render process is gone, or does nothing when webView is null.
 */
package co.belrabex.hyperkyc.webCore.ui

fun HKWebCoreActivity.browserWebClientRenderProcessGone() {
    webView?.reload()
}
