/*
 * Deletes each file directly inside the handler's result directory, leaving the directory itself
 * in place.
 */
package co.belrabex.hyperkyc

class DeleteStateCoroutine(private val stateHandler: LowMemoryStateHandler) {

    suspend fun deleteState() {
        logD("deleteState: called")
        stateHandler.sdkResultDir.let {
            if (it.exists()) {
                // A null listing deletes nothing, and non-empty subdirectories are not removed.
                it.listFiles()?.forEach { file -> file.delete() }
            }
        }
    }
}
