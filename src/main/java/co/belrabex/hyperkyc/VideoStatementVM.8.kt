package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import kotlinx.coroutines.Deferred
import logging.HyperLogger

/** Tracks the pending checks and the log data of the Video Statement Workflow page */
class VideoStatementVM {
  /** Id of the current statement, used as the key of its pending checks */
  var currentStatementId: String = ""

  var retryCount = 0

  /** The main viewmodel */
  val mainViewModel: FormViewModel

  /** This is the map that stores all the logging data for the video statement */
  val logMap: LinkedHashMap<String, Any?>

  var isProcessing = false

  /** Current video statement */
  val videoStatement: WorkflowUIState.VideoStatement

  /** speech to text match checks for individual statements */
  val resultCache: LinkedHashMap<String, Deferred<*>> = linkedMapOf()

  /** liveness checks for individual statements */
  val livenessChecks: LinkedHashMap<String, Deferred<*>> = linkedMapOf()

  /** face match checks for individual statements */
  val faceMatchChecks: LinkedHashMap<String, Deferred<*>> = linkedMapOf()

  fun evaluate2(): Boolean {
    HyperLogger.d(javaClass.simpleName, "checkIsEndOfStatements() called")
    // Only the sentinel id marks the end of the statements.
    return currentStatementId == "END_OF_STATEMENTS"
  }

  /**
   * Index must be at most the current list size, because only one entry is appended. With size 2,
   * index 2 appends, but index 3 still fails.
   */
  fun addValueInLogMap2(index: Int, key: String, value: Any) {
    HyperLogger.d(javaClass.simpleName, "addValueInLogMap() called with: index = $index, key = $key, value = $value")
    // Requires logMap to already hold an ArrayList under "statements"; if it is missing, the cast
    // throws.
    val videoStatements = logMap["statements"] as ArrayList<MutableMap<String, Any>>
    // Start a new entry when the statement at this index has no log yet
    if (videoStatements.size < index + 1) {
      val newEmptyMap: MutableMap<String, Any> = linkedMapOf()
      videoStatements.add(newEmptyMap)
    }
    val map = videoStatements[index]
    map.put(key, value)
  }

  /**
   * Keyed by currentStatementId, so set that first. A second check of the same type for one
   * statement replaces the earlier one. LOG_VIDEO_STATEMENT stores nothing.
   */
  fun addDeferred2(deferred: Deferred<*>, requestType: RequestType) {
    HyperLogger.d(javaClass.simpleName, "addDeferred() called with: deferred = $deferred, requestType = $requestType")
    when (requestType) {
      RequestType.LIVENESS -> {
        livenessChecks.put(currentStatementId, deferred)
      }
      RequestType.FACE_MATCH -> {
        faceMatchChecks.put(currentStatementId, deferred)
      }
      RequestType.SPEECH_TO_TEXT_MATCH -> {
        resultCache.put(currentStatementId, deferred)
      }
      else -> {}
    }
  }

  fun addSpeechToTextMatchDataToLog2(
    response: LinkedHashMap<String, Any>,
    index: Int,
    statementText: String
  ): Boolean {
    HyperLogger.d(
      javaClass.simpleName,
      "addSpeechToTextMatchDataToLog() called with: responseMap = $response, index = $index, text = $statementText"
    )

    // A missing matchResult or a non-Boolean match counts as not matched.
    val isMatched: Boolean = ((response["matchResult"] as? Map<*, *>)?.get("match") as? Boolean) ?: false

    val resultMap: MutableMap<String, Any> = linkedMapOf()
    val results: MutableMap<String, Any> = linkedMapOf()
    results.put("match", booleanToYesNo(isMatched))
    resultMap.put("results", results)
    resultMap.put("apiResponse", response)

    addValueInLogMap2(index, "statementText", statementText)
    // A missing sttOutput is logged as the text "null".
    addValueInLogMap2(index, "speechToText", response["sttOutput"].toString())
    addValueInLogMap2(index, "speechToTextMatching", resultMap)

    return isMatched
  }

  fun addImage2(url: String?) {
    HyperLogger.d(javaClass.simpleName, "addImage() called with: url = $url")
    // A null url still stores the data URI prefix with an empty payload.
    val encodedImage: String = url?.let { toBase642(it) } ?: ""
    val currentMap =
      logMap["images"] as MutableMap<String, String>
    // The same key overwrites the earlier image.
    currentMap.put(getStatementIdWithRestartCount2() + "_IMAGE", "data:image/jpeg;base64," + encodedImage)
  }

  enum class CheckType {
    LIVENESS,
    FACE_MATCH,
    SPEECH_TO_TEXT_MATCH,
    FACE_DETECTION
  }

  enum class RequestType {
    LIVENESS,
    FACE_MATCH,
    SPEECH_TO_TEXT_MATCH,
    LOG_VIDEO_STATEMENT
  }
}
