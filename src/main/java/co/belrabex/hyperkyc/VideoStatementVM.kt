package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import java.util.Timer

// View model for the video statement flow: its state fields, the check-type enum,
// and the constructor that sets up the initial state.
internal class VideoStatementVM(
    videoStatementUiState: WorkflowUIState.VideoStatement,
    mainVM: WorkflowViewModel,
) {
    // Configuration
    val videoStatement: WorkflowUIState.VideoStatement = videoStatementUiState
    val mainViewModel = mainVM
    val config: VideoStatementConfig = videoStatement.vsConfig
    var currentStatementId: String = ""
    var currentStatement: WorkflowModule.Properties.Statement? = null
    /**
     * The index and attempt count both begin at zero for the first statement.
     */
    var statementIndex = 0
    var attemptCount = 0
    var timer: Timer? = null

    // State flags
    var isRunning = false
    var isPaused = false
    var finished = false
    var isCompleted = false
    /**
     * Unlike the other state flags, these two start true.
     */
    var isReady = true
    var isEnabled = true
    var currentCheck: CheckType? = null

    // Tracking
    var startTimeMillis: Long = 0
    var sessionId: String = ""

    // Video reference, transaction id, statements and images collected during the flow
    val headers = linkedMapOf<String, Any?>(
        "videoRef" to mainVM.journeyId,
        "transactionId" to mainVM.hyperKycConfig.transactionId,
        "statements" to ArrayList<Any>(),
        "images" to LinkedHashMap<String, Any>()
    )

    // Results
    val faceDetectionResults = LinkedHashMap<String, Any>()
    val livenessChecks = LinkedHashMap<String, Any>()
    val faceMatchChecks = LinkedHashMap<String, Any>()
    val resultCache = LinkedHashMap<String, Any>()

    var lastMessage: String = ""

    enum class CheckType {
        LIVENESS,
        FACE_MATCH,
        SPEECH_TO_TEXT_MATCH,
        FACE_DETECTION
    }

    // Constructor
    init {
        // The flow begins at the statement whose id is the config's start value.
        currentStatementId = config.start
        // Stays null when the config has no statement map or no entry for the start id, so code
        // using it must handle a missing first statement.
        currentStatement = config.statements?.get(currentStatementId)

        // Record the start time
        startTimeMillis = System.currentTimeMillis()
    }

}
