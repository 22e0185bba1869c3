package co.belrabex.hyperkyc.utils.stateHandler

import co.belrabex.hypersnapsdk.objects.HVError
import org.json.JSONObject

/** What a module left when the process was killed under it: the error it ended with, or its result. */
data class HKStateData(
    val hvError: HVError? = null,
    val hvResponse: JSONObject? = null
)
