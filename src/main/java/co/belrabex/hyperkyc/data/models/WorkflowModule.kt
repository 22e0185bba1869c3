package co.belrabex.hyperkyc.data.models

import com.google.gson.JsonElement
import java.io.Serializable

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
        /** Face: a consent screen first. */
        val showConsent: Boolean? = null,
        /** NFC: the key to the chip, as in the MRZ (dates YYMMDD); references are filled in. */
        val documentNumber: String? = null,
        val dateOfBirth: String? = null,
        val dateOfExpiry: String? = null,
        /** Document: the side taken ("front", "back"), the fields sent with its picture for OCR (references filled in), a gallery button, its number of pages. */
        val side: String? = null,
        val ocrParams: Map<String, String>? = null,
        val allowUpload: Boolean? = null,
        val pages: Int? = null,
        /** Face: the liveness answer's HTTP statuses that count as a success (default 200). */
        val allowedStatusCodes: List<Int>? = null,
        /** A form module's fields, section by section. */
        val sections: List<Section>? = null,
        /** Stop session recording: the recording is shown for review before its upload. */
        val showRecordingReview: Boolean? = null,
        /** Video statement (v1): its statements and where their checks go. */
        val videoStatementConfig: VideoStatementConfig? = null,
        /** Video statement (v2): the one statement recorded, and what follows the recording. */
        val statement: Statement? = null,
        val flowConfig: FlowConfig? = null
    ) {
        /**
         * A statement read out on video: its [text], how long it runs ([duration], ms), whether a
         * countdown shows, the [next] statement's id, and the checks made on it.
         */
        class Statement(
            val text: String? = null,
            val duration: Long? = null,
            val displayTimer: Boolean? = null,
            val next: String? = null,
            val checks: Checks? = null
        ) : Serializable {
            class Checks(
                val faceDetection: Check? = null,
                val liveness: Check? = null,
                val faceMatch: Check? = null,
                val speechToTextMatching: Check? = null
            ) : Serializable

            /**
             * One check: on or off, verified right after its statement ([isSync]) or after the
             * last one, whether a failed speech match still passes, and how long (ms) the face may
             * leave the frame.
             */
            class Check(
                val enable: Boolean? = null,
                val isSync: Boolean? = null,
                val allowIfCheckFailed: Boolean? = null,
                val maxOutOfFrameTime: Int? = null
            ) : Serializable
        }

        /**
         * What follows a v2 video statement's recording: an end state (shown as success per
         * [isSuccess]; both a Boolean or a reference), and how many recordings may be tried.
         */
        class FlowConfig(
            val showEndState: Any? = null,
            val isSuccess: Any? = null,
            val allowedAttempts: Int = 1
        ) : Serializable

        class Section(val id: String = "", val components: List<Component> = emptyList()) : Serializable {
            /**
             * One field of a form: "text", "date", "dropdown", "radio", "chip", "blocks" (OTP),
             * "country", "file", or a "button" that runs its [handler].
             */
            class Component(
                val id: String = "",
                val type: String = "",
                val title: String? = null,
                val hint: String? = null,
                val required: Boolean = false,
                /** Shown when a required field is left empty. */
                val errorMessage: String? = null,
                /** The choices of a dropdown, radio or chip field. */
                val items: List<String>? = null,
                /** What a click on a button, radio option or chip does. */
                val handler: Handler? = null,
                val numberOfBlocks: Int = 6,
                /** The countries list a country field offers: a file the backend serves. */
                val countriesJson: String = "countries",
                /** The kinds of file a file field takes. */
                val supportedFiles: List<SupportedFile>? = null
            ) : Serializable {
                /** [submit]: check the form and, when every field holds, hand its values on. */
                class Handler(val submit: Boolean = false) : Serializable

                /** A kind of file ([type] is its name to the user) and the MIME types it covers. */
                class SupportedFile(val type: String = "", val mimeTypes: List<String> = emptyList()) : Serializable
            }
        }
    }
}
