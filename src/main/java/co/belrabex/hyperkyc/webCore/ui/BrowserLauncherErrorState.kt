package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError

/**
 * Stores an error in place of webview data under stateName.
 */
suspend fun HKWebCoreActivity.browserLauncherErrorState(stateName: String) {

    getKeyValues().sdkStateHandler.storeState(
        stateData = HKStateData(
            hkError = HVError(3, null)
        ),
        accessor = stateName,
        isEnabled = getKeyValues().sdkStateHandler.isEnabled
    )
}
