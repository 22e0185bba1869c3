package co.belrabex.hyperkyc.webCore.models

/**
 * What a web view module hands back to the web-core page: what the shown page sent, or the URL
 * the in-app browser was redirected to ([isSuccess] when it ended without one); or the error it
 * ended with.
 */
data class WebViewNativeResponse(
    val response: String? = null,
    val error: String? = null,
    val errorCode: Int? = null,
    val isSuccess: Boolean = false
)
