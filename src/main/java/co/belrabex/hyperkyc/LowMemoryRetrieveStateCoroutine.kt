/*
 * Restores a saved browser-step result for one module from a JSON state file after low-memory
 * process loss. It finds the file through the handler, parses it with the handler's Gson into
 * HKStateData, clears the saved state, then either throws the stored error or returns the stored
 * webview data.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.CoroutineScope

class LowMemoryRetrieveStateCoroutine(
    private val handler: LowMemoryStateHandler,
    private val moduleId: String
) {
    suspend fun run(scope: CoroutineScope): HyperKycData.WebviewData {
        scope.logD(
            "retrieveState: called for ${HyperKycData.WebviewData::class.java.canonicalName} with moduleId=[$moduleId]"
        )
        val stateFile = handler.getStateFile(moduleId = moduleId)
        // If the failure call returns, reading the absent file throws inside runCatching below, so
        // the parsed state becomes null.
        if (!stateFile.exists()) {
            handler.throwOnRetrievalFailure()
        }
        val stateData = kotlin
            .runCatching(fun(): HKStateData? {
                val json = stateFile.readText(Charsets.UTF_8)
                return handler.gson.fromJson<HKStateData?>(json, HKStateData::class.java)
            })
            .getOrNull()
        scope.logD("retrieveState: hvData from file: $stateData")
        val webviewDataResult = kotlin
            .runCatching(fun(): HyperKycData.WebviewData? {
                if (stateData == null) return null
                // Only the browser's result is used.
                return stateData.webviewData
            })
        webviewDataResult.exceptionOrNull()?.let {
            scope.logE(
                "retrieveState: Unable to parse JSON for ${HyperKycData.WebviewData::class.simpleName}. File: ${stateFile.name}",
                it
            )
        }
        val webviewData = webviewDataResult.getOrNull()
        // the saved state is cleared before the stored error or data is handed back
        handler.clearState()
        // A stored error wins over any stored webview data and is rethrown together with its saved
        // response.
        stateData?.hvError?.let {
            throw HVException(
                it,
                stateData.hvResponse?.let { response -> HVResponse(response, null, null, null) }
            )
        }
        // Missing webview data and an unreadable file both end in the handler's failure path.
        return webviewData ?: handler.throwOnRetrievalFailure()
    }
}
