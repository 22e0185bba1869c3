/*
 * Saves the URL as raw webview data in the low-memory state handler, keyed by the state name,
 * suspending until the store call returns.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

suspend fun HKWebCoreActivity.browserLauncherStateCoroutine(url: String, stateName: String) {

    // The URL is stored unparsed as rawData, and the handler's active flag is passed as
    // isDestroyed.
    webCoreVM.lowMemoryStateHandler.storeState(
        state = HKStateData(
            webviewData = HyperKycData.WebviewData(
                rawData = url
            )
        ),
        moduleId = stateName,
        isDestroyed = webCoreVM.lowMemoryStateHandler.active
    )
}
