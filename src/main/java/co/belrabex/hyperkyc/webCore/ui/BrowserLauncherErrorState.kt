/*
 * Stores an error state, an HVError with code 3 and no message, in the low-memory state handler
 * under the given module id.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError

suspend fun HKWebCoreActivity.browserLauncherErrorState(stateName: String) {

    // The handler's own active flag is passed through as isDestroyed.
    webCoreVM.lowMemoryStateHandler.storeState(
        state = HKStateData(
            hvError = HVError(3, null)
        ),
        moduleId = stateName,
        isDestroyed = webCoreVM.lowMemoryStateHandler.active
    )
}
