package co.belrabex.hyperkyc.webCore.models

/**
 * What the NFC reader hands back to the web-core page: the chip's data as JSON text (none when the
 * module was skipped), or the error the read ended with.
 */
data class NfcNativeResponse(
    val response: String? = null,
    val error: String? = null,
    val errorCode: Int? = null
)
