package co.belrabex.hypersnapsdk.utils

import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import java.io.File
import org.json.JSONObject

/**
 * Keeps a capture's outcome in `<filesDir>/hv/sdkResult/hv_data.json`, so the result outlives the
 * process when the host is killed while a capture screen is open. A failed write is only logged.
 */
fun saveSDKResultToFile(
    filesDir: File,
    requestId: String?,
    error: HVError?,
    hvResponse: HVResponse?,
    response: JSONObject?
) {
    runCatching {
        val json = JSONObject()
            .put("requestId", requestId)
            .put("error", error?.let { JSONObject().put("errorCode", it.errorCode).put("errorMessage", it.errorMessage) })
            .put("hvResponse", hvResponse?.apiResult)
            .put("response", response)
        File(filesDir, "hv/sdkResult").apply { mkdirs() }.resolve("hv_data.json").writeText(json.toString())
    }.onFailure {
        HVLogUtils.e("saveSDKResultToFile", "failed saving the SDK result of $requestId", it)
    }
}
