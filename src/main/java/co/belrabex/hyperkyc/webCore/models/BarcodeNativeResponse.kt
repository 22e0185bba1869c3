package co.belrabex.hyperkyc.webCore.models

/**
 * What the native barcode capture hands back to the web-core page: the scan's JSON as text, or
 * the error it ended with ([isOperationCancelledError] when the user left the scanner).
 */
data class BarcodeNativeResponse(
    val response: String? = null,
    val error: String? = null,
    val errorCode: Int? = null,
    val isOperationCancelledError: Boolean = false
)
