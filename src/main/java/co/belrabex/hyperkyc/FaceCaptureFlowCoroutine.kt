/*
 * Runs one face capture step of a web-driven workflow and reports its outcome to the hosting
 * HKWebCoreActivity as a FaceNativeResponse. The invoke operator either restores face data that
 * the low memory state handler saved, or starts a fresh capture through HyperSnapBridge. It then
 * converts the data into a response whose file paths go through CacheFileWriter. Any throwable
 * from those steps is turned into an error response carrying a code, a detail and whatever partial
 * data the exception held. The private helpers build the log tag passed to each logging call.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycError
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.stateHandler.HKStateData
import co.belrabex.hyperkyc.webCore.models.FaceNativeResponse
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hypersnapsdk.objects.HVResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject
import logging.LogLevel
import app.core3.LoggerProvider

/**
 * Takes the class name from the frame StringLookup returns, or else the scope's canonical class
 * name, or else "N/A". It strips whatever SyntheticSuffixKt.pattern matches and trims the result
 * to 23 characters below API 26, because Android rejects longer tags there. For example,
 * "FaceCaptureFlowCoroutine" has 24 characters and becomes "FaceCaptureFlowCoroutin" on API 25.
 */
private fun logTag(receiver: CoroutineScope?): String {
    val frame = StringLookup.getStackTraceElement("Throwable().stackTrace")?.className
    // Keeps the simple name, so "a.b.Foo" gives "Foo". A name with no dot is kept whole.
    val raw = frame?.let { it.substringAfterLast('.') } ?: receiver?.javaClass?.canonicalName ?: "N/A"
    // replaceAll resets the matcher, so every match is removed, not just the one find located.
    val normalized = SyntheticSuffixKt.pattern.matcher(raw).let { m ->
        if (m.find()) m.replaceAll("") else raw
    }
    return if (normalized.length > 23 && Build.VERSION.SDK_INT < 26) {
        normalized.substring(0, 23)
    } else {
        normalized
    }
}

/**
 * Reads the package name through reflection on AppGlobals. Any throwable yields an empty string,
 * which then fails the prefix check in logFallback.
 */
private fun appPackageName(): String = try {
    val cls = Class.forName("android.app.AppGlobals")
    val method = cls.getMethod("getInitialApplication")
    val app = method.invoke(null) as Application
    app.packageName
} catch (_: Throwable) {
    ""
}

// Recomputes the tag only when debugging is enabled inside the SDK's own package
private fun logFallback(receiver: CoroutineScope?) {
    val packageName = appPackageName()
    if (DebugFlags.isEnabled() && packageName.startsWith("co.belrabex")) {
        logTag(receiver)
    }
}

class FaceCaptureFlowCoroutine(
    private val activity: HKWebCoreActivity,
    private val capture: WorkflowUIState.FaceCapture
) {

    /**
     * The returned Result is a failure whenever any step inside runCatching throws, including
     * sendFaceResponse itself. onFailure sends the error response and passes the same failure
     * through. A throwable raised inside onFailure is not caught.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        if (!TextAppender.appendAndLog(builder, logTag(scope), " - startFaceFlow() called ", logger, LogLevel.DEBUG)) {
            logFallback(scope)
        }
        return runCatching {
            // Clearing the flag before retrieval means the next invocation starts a fresh capture
            // even when this restore throws.
            val recreatedFaceData = if (activity.mainVM.lowMemoryStateHandler.active) {
                activity.mainVM.lowMemoryStateHandler.active = false
                retrieveHVDataIfWorkflowPathActive(activity.mainVM.lowMemoryStateHandler, capture.tag)
            } else {
                // A fresh capture is tagged with the workflow's transaction id and parsed with the
                // view model's Gson.
                val response = HyperSnapBridge.startFaceFlow(
                    activity,
                    capture,
                    activity.hyperKycConfig.transactionId
                )
                HyperKycData.FaceData.from(activity.mainVM.gson, response)
            }
            // Each optional path is rewritten by CacheFileWriter.toResponsePath, and the header
            // map is serialized to a JSON string. Absent values stay null.
            activity.sendFaceResponse(
                FaceNativeResponse(
                    recreatedFaceData.responseBodyRaw,
                    fullFaceImagePath = recreatedFaceData.fullFaceImagePath?.let { path ->
                        CacheFileWriter.toResponsePath(path)
                    },
                    responseHeaders = recreatedFaceData.responseHeaders()
                        ?.let { map -> JSONObject(map).toString() },
                    geoLat = recreatedFaceData.latitude(),
                    geoLong = recreatedFaceData.longitude(),
                    submittedAt = recreatedFaceData.submittedTimestamp(),
                    croppedFaceImagePath = recreatedFaceData.croppedFaceImagePath
                        ?.let { path -> CacheFileWriter.toResponsePath(path) },
                    videoPath = recreatedFaceData.videoPath?.let { path ->
                        CacheFileWriter.toResponsePath(path)
                    },
                    backendVideoUrl = recreatedFaceData.backendVideoUrl,
                    attemptsCount = recreatedFaceData.attemptsCount
                )
            )
        }.onFailure { t ->
            val errorLogger = LoggerProvider.getLogger()
            val errorBuilder = StringBuilder()
            val tag = logTag(scope)
            TextAppenderPair.appendAndLog(
                errorBuilder.append(tag).append(" - "),
                "startFaceFlow() onFailure called with: t = [$t]",
                " ",
                errorLogger,
                LogLevel.ERROR
            )
            // Unlike the other logging sites, this call does not depend on whether appending
            // succeeded.
            logFallback(scope)
            // Kept unchanged when the throwable is not an HVException or carries no error.
            var errorCode = 104
            var errorDetail: String? = null
            var isServiceError = false
            var hvFaceData: HyperKycData.FaceData? = null
            // An HVException may carry a partial response. That response is parsed into face data,
            // and its error message, falling back to the exception's own message, becomes the
            // detail.
            if (t is HVException) {
                t.response?.let { response ->
                    hvFaceData = HyperKycData.FaceData.from(activity.mainVM.gson, response)
                    errorDetail = hvFaceData?.errorMessage(t.error?.errorMessage)
                }
                // A null error code falls into the else branch. For code 3 the response only gets
                // flagged as a service error, so the code stays 104 and the detail comes solely
                // from any parsed response. For example, code 3 with no response sends code 104,
                // isServiceError true and null details.
                when (t.error?.errorCode) {
                    3 -> isServiceError = true
                    else -> {
                        errorDetail = errorDetail ?: t.error?.errorMessage
                        t.error?.let { error ->
                            errorCode = HyperKycError.mapIfRequired(error.errorCode)
                        }
                    }
                }
            }

            // Mirrors the success response. Every data field is null when no partial response was
            // parsed.
            activity.sendFaceResponse(
                FaceNativeResponse(
                    errorDetails = errorDetail,
                    errorCode = errorCode,
                    isServiceError = isServiceError,
                    responseBodyRaw = hvFaceData?.responseBodyRaw,
                    fullFaceImagePath = hvFaceData?.fullFaceImagePath?.let { path ->
                        CacheFileWriter.toResponsePath(path)
                    },
                    responseHeaders = hvFaceData?.responseHeaders()
                        ?.let { map -> JSONObject(map).toString() },
                    geoLat = hvFaceData?.latitude(),
                    geoLong = hvFaceData?.longitude(),
                    submittedAt = hvFaceData?.submittedTimestamp(),
                    croppedFaceImagePath = hvFaceData?.croppedFaceImagePath
                        ?.let { path -> CacheFileWriter.toResponsePath(path) },
                    videoPath = hvFaceData?.videoPath?.let { path ->
                        CacheFileWriter.toResponsePath(
                            path
                        )
                    },
                    backendVideoUrl = hvFaceData?.backendVideoUrl,
                    attemptsCount = hvFaceData?.attemptsCount
                )
            )
        }
    }

    // Restores the face data that the low memory state handler saved for this module
    private suspend fun retrieveHVDataIfWorkflowPathActive(
        stateHandler: LowMemoryStateHandler,
        moduleId: String
    ): HyperKycData.FaceData = coroutineScope {
        val scope = this
        val logger = LoggerProvider.getLogger()
        val builder = StringBuilder()
        val tag = logTag(scope)
        builder.append(tag).append(" - ")
        val message = StringBuilder("retrieveState: called for ")
            .append(HyperKycData.FaceData::class.java.canonicalName).append(" with moduleId=[").append(moduleId)
            .append(']').toString()
        if (!TextAppender.appendAndLog(builder, message, " ", logger, LogLevel.DEBUG)) {
            logFallback(scope)
        }

        // A missing state file goes to throwOnRetrievalFailure before any read is attempted.
        val file = stateHandler.getStateFile(moduleId)
        if (!file.exists()) {
            stateHandler.throwOnRetrievalFailure()
        }
        // A read or JSON failure yields a null stateData instead of an exception, and the log
        // below then prints null.
        val stateData = runCatching {
            stateHandler.gson.fromJson(file.readText(), HKStateData::class.java)
        }.getOrNull()

        val fileLogger = LoggerProvider.getLogger()
        val fileBuilder = StringBuilder()
        val fileTag = logTag(scope)
        if (!TextAppender.appendAndLog(
                fileBuilder.append(fileTag).append(" - "),
                "retrieveState: hvData from file: $stateData",
                " ",
                fileLogger,
                LogLevel.DEBUG
            )
        ) {
            logFallback(scope)
        }

        // Null when there is no state. It is a success holding null when the saved state has no
        // response, and it only fails when FaceData.from throws.
        val result = stateData?.runCatching {
            // Only the saved response is used here.
            hvResponse?.let { response -> HyperKycData.FaceData.from(stateHandler.gson, HVResponse(response, null, null, null)) }
        }
        result?.onFailure { t ->
            val errorLogger = LoggerProvider.getLogger()
            val errorBuilder = StringBuilder()
            val errorTag = logTag(scope)
            errorBuilder.append(errorTag).append(" - ").append("retrieveState: Unable to parse JSON for ")
                .append(HyperKycData.FaceData::class.simpleName).append(". File: ")
                .append(file.name).append(' ')
            // With no localized message, only the prefix with the file name is logged.
            val localizedMessage = t.localizedMessage
            MessageUtils.appendAndLog(
                errorBuilder,
                if (localizedMessage != null) "\n$localizedMessage" else "",
                errorLogger,
                LogLevel.ERROR
            )
            logFallback(scope)
        }
        val faceData = result?.getOrNull()

        // Clearing happens before a saved error is rethrown or the fallback below runs, so neither
        // outcome leaves the state file behind.
        stateHandler.clearState()
        // A saved error takes precedence over any parsed face data. It is rethrown with the saved
        // response, so invoke's failure path can rebuild partial data from it.
        if (stateData != null) {
            val hvError = stateData.hvError
            if (hvError != null) {
                throw HVException(hvError, stateData.hvResponse?.let { HVResponse(it, null, null, null) })
            }
        }
        // Reached with null when the state was unreadable, had no response, or failed to parse.
        faceData ?: stateHandler.throwOnRetrievalFailure()
    }
}
