package co.belrabex.hyperkyc.webCore.models

/**
 * What the native document capture hands back to the web-core page: the OCR's answer (body and
 * headers as JSON text), the picture as Base64, where and when it was taken and how many pictures
 * it took; or the error it ended with ([healthLicenseValid] when the capture was cancelled).
 */
data class DocumentNativeResponse(
    val responseBody: String? = null,
    val error: String? = null,
    val errorCode: Int? = null,
    val healthLicenseValid: Boolean = false,
    val image: String? = null,
    val headers: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val timestamp: Long? = null,
    val noOfRetries: Int? = null
)
