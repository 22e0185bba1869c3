package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

internal class InitJsCoroutine(private val activity: HKWebCoreActivity) {

    /**
     * May return null; the caller invokes this on Dispatchers.IO.
     */
    suspend fun run(): String? = activity.webCoreVM.createInitJs()
}
