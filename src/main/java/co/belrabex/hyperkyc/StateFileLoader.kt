/*
 * Resolves where saved state lives, after logging the requested module ID.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import java.io.File

class StateFileLoader(
    private val handler: LowMemoryStateHandler,
    private val moduleId: String?
) {

    suspend fun invoke(dispatcher: CoroutineScope): File {
        dispatcher.log("getStateFile: called with moduleId=[$moduleId]")
        return if (moduleId != null) {
            // For moduleId "face", this yields face.json in the handler's result directory.
            File(handler.sdkResultDir, moduleId + ".json")
        } else {
            handler.hvDataFile
        }
    }
}
