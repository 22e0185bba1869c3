/*
 * Reads the saved state file for a module, turns it into HKStateData using the handler's gson, and
 * then clears the stored state. It then throws any stored error, returns the stored response, or
 * hands off to throwOnRetrievalFailure when there is nothing usable. The handler supplies the file
 * location and the failure behaviour.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class RetrieveStateCoroutine(private val stateHandler: LowMemoryStateHandler, private val moduleId: String) {

    suspend operator fun invoke(scope: CoroutineScope): JSONObject {

        scope.log(
            "retrieveState: called for ${JSONObject::class.java.canonicalName} with moduleId=[${moduleId}]"
        )

        // The handler maps moduleId to a file; if that file is absent, retrieval goes straight to
        // throwOnRetrievalFailure.
        val stateFile = stateHandler.getStateFile(moduleId)
        if (stateFile.exists()) {
            // Unreadable or malformed content becomes null here rather than an exception, so it
            // ends in the retrieval-failure path below.
            val fileStateData = runCatching {
                stateHandler.gson.fromJson(stateFile.readText(), HKStateData::class.java)
            }.getOrNull()

            scope.log(
                "retrieveState: hvData from file: $fileStateData"
            )

            val hvResponse = runCatching {
                fileStateData?.hvResponse
            }.onFailure {
                scope.logE(
                    "retrieveState: Unable to parse JSON for ${JSONObject::class.simpleName}. File: ${
                        stateFile.name
                    }",
                    it
                )
            }.getOrNull()

            // Clearing happens before the error check, so stored state is cleared on the error
            // path as well as on success.
            stateHandler.clearState()


            // If the saved state holds an error, it is thrown.
            if (fileStateData != null) {
                val hvError = fileStateData.hvError
                if (hvError != null) {
                    // A stored error wins over stored data.
                    throw HVException(hvError, null)
                }
            }

            // a missing result is reported through throwOnRetrievalFailure
            return hvResponse ?: stateHandler.throwOnRetrievalFailure()
        } else {
            stateHandler.throwOnRetrievalFailure()
        }
    }
}
