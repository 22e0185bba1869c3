package co.belrabex.hyperkyc.utils.stateHandler

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hypersnapsdk.objects.HVError
import org.json.JSONObject

/**
 * What a module left when the process was killed under it: the error it ended with, or its result
 * (a browser module's: [webviewData]).
 */
data class HKStateData(
    val hvError: HVError? = null,
    val hvResponse: JSONObject? = null,
    val webviewData: HyperKycData.WebviewData? = null
)
