/*
 * Hands a HyperKycResult to the result handler obtained from the HKWebCoreActivity receiver.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity

internal suspend fun HKWebCoreActivity.processFullResponseContinuation(
    result: HyperKycResult
) {
    getResultHandler().handleResult(
        result
    )
}
