/*
 * Wraps an HVError built with code 3 and a null second argument in an HKStateData, then passes it
 * with the optional file name to storeState on the view model's low-memory state handler.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError

/**
 * Stores an error state (error code 3) through the low-memory state handler.
 */
internal class BrowserErrorLaunch(
    private val activity: HKMainActivity,
    private val fileName: String?
) {
    suspend operator fun invoke() {
        val viewModel = activity.viewModel
        val lowMemoryStateHandler: LowMemoryStateHandler = viewModel.lowMemoryStateHandler
        val stateData = HKStateData(HVError(3, null))
        val viewModel2 = activity.viewModel
        // Push is requested only while that handler reports itself active.
        val pushState: Boolean = viewModel2.lowMemoryStateHandler.active
        lowMemoryStateHandler.storeState(stateData, fileName, pushState)
    }
}
