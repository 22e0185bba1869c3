package co.belrabex.hyperkyc

import android.content.Context
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.io.File
import java.util.Timer
import kotlinx.coroutines.delay

// Video statement handling: starting a statement, audio recording, face detection state and
// stopping the recording.
internal class VideoStatementVM(
    val videoStatement: WorkflowUIState.VideoStatement,
    val mainViewModel: WorkflowViewModel,
) {
    val config: VideoStatementConfig = videoStatement.config
    var currentStatementId = ""
    var currentStatement: WorkflowModule.Properties.Statement? = null
    var startTimeMillis: Long = 0L
    var timer: Timer? = null

    var statementIndex = 0
    var retryCount = 0

    var sessionId = ""

    var isRunning = false
    var isActive = false
    var isCompleted = false
    var finished = false
    var started = false
    var isEnded = false
    val faceDetectionResults = LinkedHashMap<String, Boolean>()

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION,
    }

    enum class RequestType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        LOG_VIDEO_STATEMENT,
    }

    suspend fun startStatement2(
        context: Context,
        facePreview: HVFacePreview,
    ) {
        HVDLog(this).d { "startStatement() called with: context = $context, facePreview = $facePreview" }
        addValueInLogMap2(statementIndex, "statementId", getStatementIdWithRestartCount2())
        addValueInLogMap2(statementIndex, "startTimestamp", formatSecondsToHHMMSS2())
        startAudioRecording2(context.filesDir)
        isRunning = true
        isActive = false
        isCompleted = false
        finished = false

        // isActive is reset to false just above, so it only starts true when a face is already
        // detected as the statement begins, and only then is a picture taken.
        if (facePreview.uiStateFlow.value == FaceStateUIFlow.Detected) {
            isActive = true
            facePreview.clickPicture()
        }
        // Wait for the whole statement duration before evaluating the result
        var secondsLeft = getStatementDuration2()
        delay(secondsLeft)
        // isCompleted was cleared at the start, so the not-captured handling runs unless something
        // sets it during the wait.
        if (!isCompleted) {
            handleSelfieNotCaptured2()
        }
        isRunning = false

        HVDLog(this).d { "setIsFaceDetectionPass() called with: isPassed = $isActive" }

        if (isFaceDetectionEnabled2()) {
            addValueInLogMap2(
                statementIndex,
                "faceDetection",
                mutableMapOf(
                    "results" to
                        mutableMapOf(
                            "inFrame" to booleanToYesNo(isActive),
                        ),
                ),
            )
            // A repeated statement id overwrites its earlier result but keeps its original
            // position in this insertion-ordered map.
            faceDetectionResults[currentStatementId] = isActive
        }

        val filesDir = context.filesDir
        HVDLog(this).d { "stopAudioRecording() called with: filesDir = $filesDir" }
        // Names derive from the statement id, e.g. id "s1" gives "s1_raw.pcm" and
        // "s1-converted.wav" in filesDir.
        val fileRaw = File(filesDir, "$currentStatementId" + "_raw.pcm")
        val fileConvertWav = File(filesDir, "$currentStatementId" + "-converted.wav")
        // Stopping is skipped when uploadContext is null.
        ScreenRecorder.getInstance().uploadContext?.stopPartialAudioRecord(fileRaw, fileConvertWav)

        val audioWavePath = fileConvertWav.absolutePath

        callSpeechToTextMatch(audioWavePath, sessionId)
    }
}
