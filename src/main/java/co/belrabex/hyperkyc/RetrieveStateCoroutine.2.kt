package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import app.core3.LoggerProvider
import logging.LogLevel
import logging.HyperLogger
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Retrieves state data for a specific moduleId and returns the JSONObject response.
 */
internal class RetrieveStateCoroutine(
    private val handler: LowMemoryStateHandler,
    private val moduleId: String
) {
    suspend fun run(scope: CoroutineScope): JSONObject {
        val logger: HyperLogger = LoggerProvider.getLogger()
        val clazz = JSONObject::class.java
        logger.sendLog(
            tag = callerTag(coroutineScope = scope),
            level = LogLevel.DEBUG,
            message = "retrieveState: called for ${clazz.canonicalName} with moduleId=[$moduleId]"
        )

        val stateFile = handler.getStateFile(moduleId)
        if (!stateFile.exists()) {
            // The return type of throwOnRetrievalFailure must be Nothing, since the final return
            // needs a non-null response.
            handler.throwOnRetrievalFailure()
        }

        // A file that cannot be read or parsed gives null instead of throwing, so the state is
        // still cleared below.
        val hvData: HKStateData? = runCatching {
            handler.gson.fromJson(stateFile.readText(), HKStateData::class.java)
        }.getOrNull()
        logger.sendLog(
            tag = callerTag(coroutineScope = scope),
            level = LogLevel.DEBUG,
            message = "retrieveState: hvData from file: $hvData"
        )

        val response: JSONObject? = hvData?.let { data ->
            runCatching {
                data.component2()
                val stateResponse = data.component3()
                data.component4()
                stateResponse
            }.onFailure { e ->
                val message =
                    "retrieveState: Unable to parse JSON for ${JSONObject::class.simpleName}. File: ${stateFile.name}"
                logger.sendLog(
                    tag = callerTag(coroutineScope = scope),
                    level = LogLevel.ERROR,
                    message = message,
                    throwable = e
                )
            }.getOrNull()
        }
        // This runs before either throw below, so a failed restore still clears the saved state.
        handler.clearState()
        // A saved error wins over a saved response; the response is carried inside the thrown
        // error.
        hvData?.hvError?.let {
            throw HVBarcodeError(error = it, data = hvData.hvResponse)
        }
        if (response == null) {
            handler.throwOnRetrievalFailure()
        }
        return response
    }
}
