package co.belrabex.hyperkyc.webCore.models

/**
 * What the native face capture hands back to the web-core page: the liveness API's answer (body,
 * headers as JSON text), the selfie's files, where and when it was taken and how many pictures
 * were sent; or the error it ended with ([isServiceError] when the capture was cancelled).
 */
data class FaceNativeResponse(
    val responseBodyRaw: String? = null,
    val errorDetails: String? = null,
    val errorCode: Int? = null,
    val isServiceError: Boolean = false,
    val fullFaceImagePath: String? = null,
    val responseHeaders: String? = null,
    val geoLat: Double? = null,
    val geoLong: Double? = null,
    val submittedAt: Long? = null,
    val croppedFaceImagePath: String? = null,
    val videoPath: String? = null,
    val backendVideoUrl: String? = null,
    val attemptsCount: Int? = null
)
