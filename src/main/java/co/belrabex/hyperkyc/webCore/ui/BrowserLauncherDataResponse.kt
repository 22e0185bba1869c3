/*
 * Finishes the activity by sending the given URL back to the SDK as the response value.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

fun HKWebCoreActivity.browserLauncherDataResponse(url: String) {

    sendResponseToSDKAndFinishActivity(
        WebViewNativeResponse(
            response = url
        )
    )
}
