package co.belrabex.hyperkyc.data.network

/**
 * Every backend path the SDK calls, under one base URL. The base URL is a setting: the system
 * property `hyperkyc.baseUrl`, else a server on this machine.
 */
object Endpoints {
    @JvmStatic
    var baseUrl: String = System.getProperty("hyperkyc.baseUrl") ?: "http://localhost:8480/"

    fun remoteConfig(appId: String) = "${baseUrl}remote-config/$appId"

    fun workflow(appId: String, workflowId: String) = "${baseUrl}workflows/$appId/$workflowId"

    fun uiConfig(appId: String, workflowId: String) = "${baseUrl}ui-config/$appId/$workflowId"

    @JvmStatic
    fun captureConfig(appId: String) = "${baseUrl}capture-config/$appId"

    fun countries(countriesJson: String) = "${baseUrl}countries/$countriesJson"

    fun analytics() = "${baseUrl}analytics/events"

    /** Where a workflow's log file is put: [folderName] (a folder per app) and the file's name. */
    fun logUpload(folderName: String, fileName: String) = "${baseUrl}logs/$folderName/$fileName"
    /** A document picture's OCR (multipart: the picture and the document's fields). */
    fun documentOcr() = "${baseUrl}ocr/document"

    /** The selfie liveness check a face module calls when it names no url of its own. */
    @JvmStatic
    fun livenessCheck() = "${baseUrl}v1/checkLiveness"

    /** A video statement's checks: speech to text match (JSON, the audio as base64 WAV), face match (multipart). */
    fun speechToTextMatch() = "${baseUrl}v1/speechToTextMatch"

    fun faceMatch() = "${baseUrl}v1/faceMatch"

    /** A video statement's log: every statement's results, sent after the last one. */
    fun videoStatementLog() = "${baseUrl}v1/videoStatement/log"

    /** A v2 video statement's recording (multipart), checked where it is received. */
    fun videoStatementUpload() = "${baseUrl}v2/videoStatement/upload"

    /** A workflow's session recording (multipart). */
    fun sessionRecordingUpload() = "${baseUrl}v1/sessionRecording/upload"

    /** The workflow completion call: the transaction's end, with the workflow's status. */
    fun workflowCompletion() = "${baseUrl}v1/workflow/complete"

    @JvmStatic
    fun cprCheckSession() = "${baseUrl}v1/checkCPRSession"

    @JvmStatic
    fun ipToGeo() = "${baseUrl}v1/ipToGeo"

    /** A module's url as given, or under the base URL when it is a path. */
    @JvmStatic
    fun absolute(url: String) = if (url.startsWith("http")) url else baseUrl + url
}
