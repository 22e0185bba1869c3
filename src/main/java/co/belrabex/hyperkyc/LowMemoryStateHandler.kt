/*
 * Persists an HKStateData snapshot and a UiConfigRepository as JSON files under filesDir so they
 * can be read back later. Both share one directory, and every store (and every successful UI
 * config read) first deletes all files there, so hk_state.json and hk_ui_config.json never survive
 * together. storeState writes only when told the activity was destroyed. retrieveUIConfig consumes
 * the config, so a second call finds no file.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hypersnapsdk.objects.HVError
import com.google.gson.Gson
import java.io.File

class LowMemoryStateHandler(
    private val filesDir: File
) {
    val gson = Gson()
    
    // State file in the result state directory
    suspend fun getStateFile(moduleId: String?): File = withDefaultContext {
        val baseDir = File(filesDir, "/hv/hyperSnapResultState/")
        if (!baseDir.exists()) baseDir.mkdirs()
        File(baseDir, "hk_state.json")
    }

    // Removes old files from the result state directory before a new state is written, and once
    // a saved state is read
    suspend fun clearState() {
        withDefaultContext {
            if (resultStateDir.exists()) {
                // listFiles yields null when the path is not a readable directory, and the safe
                // call then skips deletion; every file is removed, including hk_ui_config.json.
                resultStateDir.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
        }
    }
    
    // UI config file
    private val resultStateDir by lazy {
        File(filesDir, "/hv/hyperSnapResultState/").apply {
            if (!exists()) mkdirs()
        }
    }
    private val uiConfigFile by lazy { File(resultStateDir, "hk_ui_config.json") }
    
    // SDK result file with fixed path (no module ID)
    internal val sdkResultDir by lazy {
        // Kept apart from resultStateDir, so clearing result state leaves hv_data.json intact.
        File(filesDir, "hv/sdkResult").apply { 
            if (!exists()) mkdirs() 
        }
    }
    internal val hvDataFile by lazy { File(sdkResultDir, "hv_data.json") }
    
    var active = false
    var destroyed: Boolean = false
        private set
    
    suspend fun storeState(
        state: HKStateData,
        moduleId: String?,
        isDestroyed: Boolean
    ): Unit = withDefaultContext {
        log("storeState: called with data=[$state], moduleId=[$moduleId], isActivityDestroyed=[$isDestroyed]")
        // When false nothing is cleared or written; the call only logs.
        if (isDestroyed) {
            runCatching {
                // Clear and write failures are logged and swallowed, so callers cannot tell
                // whether the state was saved.
                clearState()
                val file = getStateFile(moduleId)
                file.writeText(gson.toJson(state, HKStateData::class.java))
            }.onFailure { error ->
                error.log("storeState: failed to save ${HKStateData::class.java.canonicalName} state json to file")
            }
        }
    }
    
    fun isActive(): Boolean = active
    
    fun deactivate() {
        active = false
    }

    internal suspend fun storeUIConfig(data: UiConfigRepository): Result<Unit> = withDefaultContext {
        // Serialization runs outside runCatching, so a Gson error propagates instead of becoming a
        // failed Result.
        val jsonData = gson.toJson(data, UiConfigRepository::class.java)
        log("storeUIConfig() called")
        runCatching {
            // Clear old files in the result state directory
            if (resultStateDir.exists()) {
                // Wiping first deletes any stored hk_state.json as well.
                resultStateDir.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
            // Write the new UI config file
            uiConfigFile.writeBytes(jsonData.encodeToByteArray())
        }.onFailure { e ->
            e.log("failed saving UI config to file")
        }
    }

    internal suspend fun retrieveUIConfig(): UiConfigRepository = withDefaultContext {
        // A missing file throws before runCatching, so this case is not logged.
        if (!uiConfigFile.exists()) {
            throw Exception("UI config file not found")
        }
        log("retrieveUIConfig() called")
        runCatching {
            val data = gson.fromJson(
                uiConfigFile.readText(),UiConfigRepository::class.java
            )
            // Clean up the files in the result state directory once read
            if (resultStateDir.exists()) {
                // Deleting after a successful parse makes the config one-shot.
                resultStateDir.listFiles()?.forEach { file ->
                    file.delete()
                }
            }
            data
        }.onFailure {
            it.log("unable to retrieve UI config from file")
            // Throwing here replaces the original cause with a generic message; getOrThrow is only
            // reached on success.
            throw Exception("Unable to retrieve UI config from file")
        }.getOrThrow()
    }
    
    /**
     * The Nothing return type lets callers use this after an elvis operator or as an else branch.
     */
    fun throwOnRetrievalFailure(): Nothing {
        this@LowMemoryStateHandler.log("throwOnRetrievalFailure: called ")
        throw HVException(HVError(140, "Failed to retrieve state from file"), null)
    }

}
