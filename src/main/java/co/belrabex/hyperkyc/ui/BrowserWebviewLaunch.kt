/*
 * Wraps the given webview data in an HKStateData through the named webviewData argument, so its
 * other parameters keep their defaults, then passes it with the optional file name to storeState
 * on the view model's low-memory state handler.
 */
package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData

/**
 * Stores the webview data through the low-memory state handler.
 */
internal class BrowserWebviewLaunch(
    private val activity: HKMainActivity,
    private val webviewData: HyperKycData.WebviewData,
    private val fileName: String?
) {
    suspend operator fun invoke() {
        val viewModel = activity.viewModel
        val lowMemoryStateHandler: LowMemoryStateHandler = viewModel.lowMemoryStateHandler
        val stateData = HKStateData(webviewData = webviewData)
        val viewModel2 = activity.viewModel
        // The push flag follows the handler's active value.
        val pushState: Boolean = viewModel2.lowMemoryStateHandler.active
        lowMemoryStateHandler.storeState(stateData, fileName, pushState)
    }
}
