package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.io.File
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * The v2 video statement's view model: a recording of the statement is uploaded with its selfie
 * and its text, and the checks made where it is received (the sound matched against the text)
 * come back in the upload's answer; the face staying in the frame is checked here. Each attempt
 * is counted, and the module's result ([statementData]) is the last one's.
 */
class TemplateSource(
    val workflowViewModel: MainViewModel,
    val videoStatement: WorkflowUIState.VideoStatementV2
) {
    /** What a recording's checks found wrong: NONE when it passed. */
    enum class CheckResult { NONE, FACE_DETECTION, SPEECH_TO_TEXT_MATCH }

    private class Upload(
        val url: String,
        val token: String?,
        val id: String,
        val fileName: String,
        val startTime: Long,
        val endTime: Long
    )

    val properties: WorkflowUIState.VideoStatementV2
        get() = videoStatement
    val statementData = HyperKycData.VideoStatementData()
    var attemptCount = 0

    /** The attempt's selfie and whether the face left the frame for too long. */
    var imagePath = ""
    var faceOutOfFrame = false
    private var upload: Upload? = null
    private var uploadAnswer: JSONObject? = null
    private var checkResult = CheckResult.NONE

    fun getAttemptsCount(): Int = attemptCount

    fun setAttemptsCount(count: Int) {
        attemptCount = count
    }

    /** A flag of the module: a Boolean or a reference to one; [default] when unset. */
    fun resolveFlag(value: Any?, default: Boolean): Boolean? = workflowViewModel.parseBoolean(value, default)

    /** The module is done: the workflow goes on. */
    fun finishFlow() = workflowViewModel.flowForwardOrFinish()

    fun addFaceDetectionDataToLog() {
        logD("addFaceDetectionDataToLog() called: the face stayed in the frame: ${!faceOutOfFrame}")
    }

    /**
     * Uploads the attempt's recording ([fileName]) with its selfie and statement to [uploadURL],
     * and checks what comes back. With [checkVideoRecordingStart] the recording was cut short
     * (the face left the frame): nothing is uploaded and only that is checked.
     */
    suspend fun checkVideo(
        uploadURL: String,
        uploadToken: String?,
        uploadId: String,
        fileName: String,
        startTime: Long,
        endTime: Long,
        checkVideoRecordingStart: Boolean,
        showUploadTextStart: () -> Unit,
        showUploadError: (String, Int, String) -> Unit
    ): CheckResult = coroutineScope {
        logD("checkVideo() called with: uploadURL = $uploadURL, uploadId = $uploadId, fileName = $fileName")
        upload = Upload(uploadURL, uploadToken, uploadId, fileName, startTime, endTime)
        uploadAnswer = null
        checkResult = CheckResult.NONE
        if (!checkVideoRecordingStart) withMainContext { showUploadTextStart() }
        startProcessing2(
            this@TemplateSource, this, checkVideoRecordingStart, showUploadError,
            imagePath, fileName, videoStatement.statement?.text.orEmpty()
        ) {}
        checkResult
    }

    /** Sends the recording; a failure goes to [payload] (error, code, message). */
    suspend fun uploadPayload(payload: Function3<*, *, *, *>) {
        val upload = upload ?: return
        @Suppress("UNCHECKED_CAST")
        val onError = payload as (String, Int, String) -> Unit
        val video = File(upload.fileName)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("video", video.name, video.asRequestBody((if (video.extension == "wav") "audio/wav" else "video/mp4").toMediaType()))
            .addFormDataPart("statement", videoStatement.statement?.text.orEmpty())
            .addFormDataPart("uploadId", upload.id)
            .addFormDataPart("startTime", upload.startTime.toString())
            .addFormDataPart("endTime", upload.endTime.toString())
            .apply {
                File(imagePath).takeIf { it.isFile }?.let {
                    addFormDataPart("image", it.name, it.asRequestBody("image/jpeg".toMediaType()))
                }
            }.build()
        val headers = NetworkRepo.headers(workflowViewModel.hyperKycConfig) +
            listOfNotNull(upload.token?.let { "uploadToken" to it })
        NetworkRepo.customApiCall(upload.url, "post", headers, body)
            .onSuccess { response ->
                response.use {
                    val text = it.body?.string()
                    statementData.statusCode = it.code
                    statementData.responseBodyRaw = text
                    statementData.responseHeaders = it.headers.toMultimap()
                    if (it.isSuccessful) uploadAnswer = runCatching { JSONObject(text.orEmpty()) }.getOrNull()
                    else withMainContext { onError("error", it.code, text ?: it.message) }
                }
            }.onFailure {
                withMainContext { onError("error", 111, it.message ?: "upload failed") }
            }
    }

    /** The attempt's checks: the face in the frame here, the rest from the upload's answer. */
    fun processAttempt(payload: Function3<*, *, *, *>) {
        val checks = uploadAnswer?.optJSONObject("result")?.optJSONObject("checks")
        val speechMatched = checks?.optJSONObject("speechToTextMatch")?.optString("match") == "yes"
        checkResult = when {
            faceOutOfFrame -> CheckResult.FACE_DETECTION
            !speechMatched -> CheckResult.SPEECH_TO_TEXT_MATCH
            else -> CheckResult.NONE
        }
        statementData.isPass = if (checkResult == CheckResult.NONE) "yes" else "no"
        logD("processAttempt() checkResult = $checkResult")
    }
}
