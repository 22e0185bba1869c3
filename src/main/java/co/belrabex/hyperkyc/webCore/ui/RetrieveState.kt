/*
 * Reads a module's saved state file on the IO dispatcher and parses it with gson. It then clears
 * the stored state and either rethrows a saved error as HVException or returns the saved webview
 * data.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.HVException
import co.belrabex.hyperkyc.LowMemoryStateHandler
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LowMemoryStateHandler.retrieveState(
    moduleId: String
): HyperKycData.WebviewData = withContext(Dispatchers.IO) {
    HVLog.d("retrieveState: called for ${HyperKycData.WebviewData::class.java.canonicalName} with moduleId=[$moduleId]", this)

    val file = getStateFile(moduleId)

    // throwOnRetrievalFailure never returns normally, since data is later returned as non-null.
    if (!file.exists()) {
        throwOnRetrievalFailure()
    }

    val hvData = runCatching {
        gson.fromJson<HKStateData>(
            file.readText(),
            HKStateData::class.java
        )
    }.getOrNull()
    HVLog.d("retrieveState: hvData from file: $hvData", this)
    // Failures here are logged and turned into null, so they reach the retrieval-failure path
    // below.
    val data = hvData?.runCatching {
        val (_, hvError, hvResponse, webviewData) = this
        webviewData
    }?.onFailure {
        HVLog.e(
            "retrieveState: Unable to parse JSON for ${HyperKycData.WebviewData::class.simpleName}. File: ${file.name}",
            it,
            this
        )
    }?.getOrNull()

    // This runs before either throw below, so the stored state is cleared even when a saved error
    // or a null result ends the call.
    clearState()

    if (hvData != null) {
        val hvError = hvData.hvError
        if (hvError != null) {
            throw HVException(
                hvError,
                hvData.hvResponse
            )
        }
    }
    if (data == null) {
        throwOnRetrievalFailure()
    }
    data
}
