package co.belrabex.hyperkyc.data.models

import com.google.gson.JsonElement

/** One step of a workflow: its type ("api", "form", "face", ...), condition and properties. */
class WorkflowModule(
    val id: String = "",
    val type: String = "",
    val condition: String? = null,
    val properties: Properties = Properties()
) {
    class Properties(
        val url: String? = null,
        val method: String? = null,
        val headers: Map<String, String>? = null,
        /** JSON whose `"{moduleId.response.x}"`, `"{inputs.x}"` and `"{sdk.x}"` references are filled in. */
        val requestBody: JsonElement? = null,
        /** Web view: the JSON handed to the page, and how the page is shown. */
        val data: JsonElement? = null,
        val subType: String? = null,
        val openInAppBrowser: Boolean = false,
        val showBackButton: Boolean = false,
        val reloadOnRedirectFailure: Boolean = false,
        val textConfigs: Map<String, String>? = null,
        /** NFC: an instruction screen first; a skip button on errors; a retry after losing the chip. */
        val showInstruction: Boolean? = null,
        val showSkipButton: Boolean? = null,
        val allowRetry: Boolean? = null,
        /** NFC: the key to the chip, as in the MRZ (dates YYMMDD); references are filled in. */
        val documentNumber: String? = null,
        val dateOfBirth: String? = null,
        val dateOfExpiry: String? = null,
        /** Face: the liveness answer's HTTP statuses that count as a success (default 200). */
        val allowedStatusCodes: List<Int>? = null
    )
}
