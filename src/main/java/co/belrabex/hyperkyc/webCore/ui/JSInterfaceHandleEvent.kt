/*
 * Forwards the given JSON event unchanged to HyperKyc.dispatchEvent.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.HyperKyc
import org.json.JSONObject

suspend fun HKWebCoreActivity.jsInterfaceHandleEvent(event: JSONObject) {
    HyperKyc.dispatchEvent(event)
}
