/*
 * Sends restored webview state back to the web layer by wrapping its raw data in a
 * WebViewNativeResponse and passing it to the activity.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal suspend fun HKWebCoreActivity.sendRestoredBrowserData(restoredBrowserData: HyperKycData.WebviewData) {
    sendNativeResponse(
        WebViewNativeResponse(
            restoredBrowserData.rawData
        )
    )
}
