/*
 * Produces the web SDK's init script by delegating to the activity's createInitJs.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hyperkyc.webCore.ui.createInitJs

internal class InitJsCoroutine(private val activity: HKWebCoreActivity) {

    /**
     * The caller invokes this on Dispatchers.IO.
     */
    suspend fun run(): String = activity.createInitJs()
}
