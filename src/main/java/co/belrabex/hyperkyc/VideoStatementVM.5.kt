package co.belrabex.hyperkyc

import app.core3.LoggerProvider
import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.Timer
import kotlinx.coroutines.Deferred
import logging.LogLevel

/**
 * ViewModel that manages the state and logic for the Video Statement feature,
 * including the sync and async verification checks of each statement.
 */
class VideoStatementVM(
    val uiState: WorkflowUIState.VideoStatement,
    val mainViewModel: MainViewModel,
    val config: VideoStatementConfig
) {
    var retryCount = 0
    var isRunning = false
    var statementIndex = 0
    var timer: Timer? = null
    var finished = false
    var isRecording = false

    // Check that failed last and ended the statement
    lateinit var currentCheck: CheckType

    /**
     * All per-statement result maps are keyed by this id, so it must match the id the results were
     * stored under.
     */
    var currentStatementId = "0"
    var currentStatement: WorkflowModule.Properties.Statement? = null
    var startTime = 0L
    var sessionId = ""

    val headers = mutableMapOf<String, String>()
    var isCompleted2 = false
    val faceDetectionResults = mutableMapOf<String, Boolean>()

    // track async checks
    val livenessChecks = mutableMapOf<String, Deferred<Boolean>?>()
    val faceMatchChecks = mutableMapOf<String, Deferred<Boolean>?>()

    // this is just an exceptional case - speechtotextmatch
    val resultCache = mutableMapOf<String, Deferred<Boolean>>()

    enum class CheckType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, FACE_DETECTION
    }

    enum class RequestType {
        LIVENESS, FACE_MATCH, SPEECH_TO_TEXT_MATCH, LOG_VIDEO_STATEMENT
    }

    /**
     * When any async check exists, this path never runs the sync checks, and the statement is not
     * ended here.
     */
    suspend fun evaluate(): Boolean {
        LoggerProvider.get().log(LogLevel.DEBUG, "evaluate() called ")
        if (hasAsyncChecks()) {
            return verifyAsyncChecks2()
        } else {
            // Verify sync checks like face detection and liveness
            // A failed check ends the statement on its own
            if (!verifySyncCheck(CheckType.FACE_DETECTION)) return false
            // Checks run in this order and stop at the first failure, so later deferred results
            // are not awaited once one fails.
            if (!verifySyncCheck(CheckType.LIVENESS)) return false
            if (!verifySyncCheck(CheckType.FACE_MATCH)) return false
            if (!verifySyncCheck(CheckType.SPEECH_TO_TEXT_MATCH)) return false

            // If we made it here, all checks passed - end the statement
            endStatement2()
            // This flag is cleared after every fully passing sync evaluation.
            this.isCompleted2 = false
        }
        return true
    }

    suspend fun verifySyncCheck(check: CheckType): Boolean {
        LoggerProvider.get().log(LogLevel.DEBUG, "verifySyncCheck() called with: check = $check ")

        // Check if this type of check is enabled and set to sync mode
        val isEnabled =
            when (check) {
                CheckType.FACE_DETECTION -> isFaceDetectionEnabled2()
                CheckType.LIVENESS -> isLivenessCheckEnabled2()
                CheckType.FACE_MATCH -> isFaceMatchCheckEnabled2()
                CheckType.SPEECH_TO_TEXT_MATCH -> isSpeechToTextMatchEnabled2()
            }
        // A null currentStatement makes every check non-sync, so each one counts as passed.
        val isSync =
            when (check) {
                CheckType.FACE_DETECTION ->
                    currentStatement?.checks?.faceDetection?.isSync() == true
                CheckType.LIVENESS -> currentStatement?.checks?.liveness?.isSync() == true

                CheckType.FACE_MATCH -> currentStatement?.checks?.faceMatch?.isSync() == true

                CheckType.SPEECH_TO_TEXT_MATCH ->
                    currentStatement?.checks?.speechToTextMatching?.isSync() == true
            }

        // If not enabled or not synchronous, consider it passed
        if (!isEnabled || !isSync) return true

        // For sync checks, face detection results are already available
        val result =
            when (check) {
                // A statement with no stored result counts as failed, not skipped.
                CheckType.FACE_DETECTION -> faceDetectionResults[currentStatementId] ?: false
                // This suspends until the stored job completes. A missing entry or a null Deferred
                // both yield false.
                CheckType.LIVENESS -> livenessChecks[currentStatementId]?.await() ?: false

                CheckType.FACE_MATCH -> {
                    faceMatchChecks[currentStatementId]?.await() ?: false
                }

                CheckType.SPEECH_TO_TEXT_MATCH -> {
                    resultCache[currentStatementId]?.await() ?: false
                }
            }

        // If check failed, end the statement
        if (!result) {
            // This is set before endStatement2 so the failing check is already recorded when the
            // statement ends.
            currentCheck = check
            endStatement2()
        }

        return result
    }
}
