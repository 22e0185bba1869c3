/*
 * Runs after a face capture and sends the captured image on for checks. It logs a liveness call
 * line, then posts the image through UploadSelfieCoroutine if liveness is enabled. It then logs a
 * face match line the same way. If face match is enabled, it builds a form from the config's
 * faceMatchParams, or a default two-image form, and posts it through UploadFaceMatchCoroutine.
 * Neither upload is awaited here, and each hands its pending result to the view model through
 * addDeferred.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.LogLevel
import logging.HyperLogger
import app.core3.LoggerProvider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import kotlinx.coroutines.async

/**
 * Builds the coroutine run after a face capture: it logs and starts the liveness
 * upload, then logs and starts the face match upload of the captured image.
 */
fun FaceCaptureUploadSuspend(
    viewModel: VideoStatementVM,
    flow: FaceStateUIFlow
): suspend CoroutineScope.() -> Unit = {
    val imageUri = (flow as FaceStateUIFlow.FaceCapture).fullImageUri ?: ""
    val livenessLevel = LogLevel.DEBUG
    val livenessDefaultTag = HyperLogger.tag
    val livenessLogger = LoggerProvider.logger()
    val livenessBuilder = StringBuilder()
    var livenessTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
        ?.className?.substringAfterLast('.')
        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
    val livenessMatcher = SyntheticSuffixKt.pattern.matcher(livenessTag)
    if (livenessMatcher.find()) {
        // Removes every match of SyntheticSuffixKt.pattern from the tag, not only the first one found.
        livenessTag = livenessMatcher.replaceAll("")
    }
    if (livenessTag.length > 23 && Build.VERSION.SDK_INT < 26) {
        // The tag is the stack trace element's simple class name, else VideoStatementVM's
        // canonical name, else N/A, with pattern matches removed. Below API 26, where Android's
        // Log limits tags to 23 characters, a longer tag is cut, e.g. a 30-character name keeps
        // its first 23.
        livenessTag = livenessTag.substring(0, 23)
    }
    val livenessMessage = "makeLivenessAPICall() called with: imageUri = $imageUri"
    if (!TextAppender.appendAndLog(livenessBuilder.append(livenessTag).append(" - "), livenessMessage, " ", livenessLogger, livenessLevel)) {
        // Reached only when appendAndLog returns false; the package name is read by reflection on
        // AppGlobals, and any failure there yields an empty string instead of throwing.
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        if (DebugFlags.isEnabled()) {
            if (packageName.contains("co.belrabex", false)) {
                // The tag computed here is not used further.
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }
    }

    if (viewModel.isLivenessCheckEnabled()) {
        // The capture URI is used as a plain file path, and the file is streamed as the single
        // form part named image under its own file name.
        val file = File(imageUri)
        val image = file.asRequestBody("multipart/form-data".toMediaType())
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("image", file.name, image).build()
        // With GlobalScope the upload is not a child of the scope running this block, so it is
        // neither awaited here nor cancelled with it.
        GlobalScope.launch(Dispatchers.Default, block = UploadSelfieCoroutine(viewModel, multipartBody))
    }

    val faceMatchImageUri = (flow as FaceStateUIFlow.FaceCapture).fullImageUri ?: ""
    val faceMatchLevel = LogLevel.DEBUG
    val faceMatchDefaultTag = HyperLogger.tag
    val faceMatchLogger = LoggerProvider.logger()
    val faceMatchBuilder = StringBuilder()
    var faceMatchTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
        ?.className?.substringAfterLast('.')
        ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
    val faceMatchMatcher = SyntheticSuffixKt.pattern.matcher(faceMatchTag)
    if (faceMatchMatcher.find()) {
        // Same tag derivation and 23-character cut as for the liveness log line.
        faceMatchTag = faceMatchMatcher.replaceAll("")
    }
    if (faceMatchTag.length > 23 && Build.VERSION.SDK_INT < 26) {
        faceMatchTag = faceMatchTag.substring(0, 23)
    }
    val faceMatchMessage = "makeFaceMatchAPICall() called with: imageUri = $faceMatchImageUri"
    if (!TextAppender.appendAndLog(faceMatchBuilder.append(faceMatchTag).append(" - "), faceMatchMessage, " ", faceMatchLogger, faceMatchLevel)) {
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        if (DebugFlags.isEnabled()) {
            if (packageName.contains("co.belrabex", false)) {
                // The tag computed here is not used further.
                var debugTag = (StringLookup.getStackTraceElement("Throwable().stackTrace") as StackTraceElement?)
                    ?.className?.substringAfterLast('.')
                    ?: VideoStatementVM::class.java.canonicalName ?: "N/A"
                val debugMatcher = SyntheticSuffixKt.pattern.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < 26) {
                    debugTag = debugTag.substring(0, 23)
                }
            }
        }
    }

    if (viewModel.isFaceMatchCheckEnabled()) {
        // Only the image type has a MIME entry, so the !! lookups below are reached only for image
        // parts and the default form.
        val mimeTypes = mapOf("image" to "image/jpeg")
        val multiPartBuilder = MultipartBody.Builder()
        if (viewModel.config.faceMatchParams != null) {
            // map is used only for its side effects on the builder. Each entry destructures into
            // name, value and type, and string entries become plain text fields.
            viewModel.config.faceMatchParams?.map { (paramName, paramValue, paramType) ->
                multiPartBuilder.setType(MultipartBody.FORM)
                if (paramType == "string") {
                    multiPartBuilder.addFormDataPart(paramName, paramValue)
                } else {
                    if (paramType != "image") {
                        TODO("unknown request param type $paramType")
                    }
                    var imagePath = paramValue
                    // An empty image value falls back to the fresh capture. A given path is sent
                    // as is and, when isCompleted2 is set, is also stored in logMap's images under
                    // REFERENCE_IMAGE as a base64 JPEG data URI.
                    if (imagePath.length == 0) {
                        imagePath = faceMatchImageUri
                    } else if (viewModel.isCompleted2) {
                        (viewModel.logMap["images"] as MutableMap<String, String>)["REFERENCE_IMAGE"] =
                            "data:image/jpeg;base64," + with(VideoStatementVM) { imagePath.toBase64() }
                    }
                    // The form file name is the text after the last slash, e.g. /data/x/ref.jpg
                    // gives ref.jpg.
                    multiPartBuilder.addFormDataPart(
                        paramName,
                        imagePath.substringAfterLast("/"),
                        File(imagePath).asRequestBody(mimeTypes[paramType]!!.toMediaType())
                    )
                }
            }
        } else {
            // Without configured params the form holds type=selfie, the new capture as image1 and
            // the view model's earlier capturedImageUri as image2.
            multiPartBuilder.addFormDataPart("type", "selfie")
            multiPartBuilder.addFormDataPart(
                "image1",
                faceMatchImageUri.substringAfterLast("/"),
                File(faceMatchImageUri).asRequestBody(mimeTypes["image"]!!.toMediaType())
            )
            multiPartBuilder.addFormDataPart(
                "image2",
                viewModel.capturedImageUri.substringAfterLast("/"),
                File(viewModel.capturedImageUri).asRequestBody(mimeTypes["image"]!!.toMediaType())
            )
            // The reference image logged here is image2, the earlier capture, not the new one.
            if (viewModel.isCompleted2) {
                (viewModel.logMap["images"] as MutableMap<String, String>)["REFERENCE_IMAGE"] =
                    "data:image/jpeg;base64," + with(VideoStatementVM) { viewModel.capturedImageUri.toBase64() }
            }
        }

        val multipartBody = multiPartBuilder.build()
        // Launched like the liveness upload, detached from this block's scope.
        GlobalScope.launch(Dispatchers.Default, block = UploadFaceMatchCoroutine(viewModel, multipartBody))
    }
}

/** The selfie's liveness request, kept as the statement's liveness check while it runs. */
class UploadSelfieCoroutine(
    private val viewModel: VideoStatementVM,
    private val body: RequestBody
) : suspend (CoroutineScope) -> Unit {
    /**
     * async starts sendRequest in the given scope, and the deferred goes to addDeferred before
     * await, so the view model receives it while still pending. await then suspends until the
     * request ends and rethrows its failure.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val deferred = scope.async {
            viewModel.sendRequest(viewModel.config.livenessUrl, body, VideoStatementVM.RequestType.LIVENESS)
        }
        viewModel.addDeferred(deferred, VideoStatementVM.RequestType.LIVENESS)
        deferred.await()
    }
}

/** The selfie's face match request, kept as the statement's face match check while it runs. */
class UploadFaceMatchCoroutine(
    private val viewModel: VideoStatementVM,
    private val body: RequestBody
) : suspend (CoroutineScope) -> Unit {
    /**
     * Same flow as the liveness upload, using faceMatchUrl and the FACE_MATCH request type.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val deferred = scope.async {
            viewModel.sendRequest(viewModel.config.faceMatchUrl, body, VideoStatementVM.RequestType.FACE_MATCH)
        }
        viewModel.addDeferred(deferred, VideoStatementVM.RequestType.FACE_MATCH)
        deferred.await()
    }
}
