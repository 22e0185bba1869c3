/*
 * Finishes the activity by reporting success to the SDK, with a null response payload.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

fun HKWebCoreActivity.browserLauncherSuccessResponse() {

    sendResponseToSDKAndFinishActivity(
        WebViewNativeResponse(
            response = null,
            isSuccess = true
        )
    )
}
