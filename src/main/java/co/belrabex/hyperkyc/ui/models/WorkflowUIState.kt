package co.belrabex.hyperkyc.ui.models

import co.belrabex.hyperkyc.data.models.VideoStatementConfig
import co.belrabex.hyperkyc.data.models.WorkflowModule
import java.io.Serializable

/** The module the workflow screen has to run now. */
sealed class WorkflowUIState : Serializable {
    abstract val tag: String

    /** An API module: its request, with the templates already filled in. */
    data class ApiCall(
        override val tag: String,
        val url: String,
        val method: String,
        val headers: Map<String, String>,
        val requestBody: String?
    ) : WorkflowUIState()

    /** A barcode module: scan a QR/barcode; the module's text configs style the scanner's prompts. */
    data class BarcodeCapture(
        override val tag: String,
        val textConfigs: Map<String, Any?>? = null
    ) : WorkflowUIState()

    /**
     * A document module: a picture of each of the [pages] of one side of the document, from the
     * camera (or the gallery when allowed), reviewed, then read by the OCR at [ocrUrl] with
     * [ocrParams] sent along.
     */
    data class DocCapture(
        override val tag: String,
        val side: String,
        val ocrUrl: String,
        val ocrParams: Map<String, String>,
        val allowUpload: Boolean,
        val pages: Int = 1
    ) : WorkflowUIState()

    /** A web view module: a page shown in the workflow screen, or opened in the browser. */
    data class WebView(
        override val tag: String,
        val url: String,
        val data: String?,
        val subType: String?,
        val openInAppBrowser: Boolean,
        val showBackButton: Boolean,
        val reloadOnRedirectFailure: Boolean,
        val textConfigs: Map<String, String>?
    ) : WorkflowUIState()

    /**
     * An NFC module: read the identity document's chip. The chip opens with the document's
     * number, date of birth and date of expiry (YYMMDD), as printed in its MRZ.
     */
    data class NFCReader(
        override val tag: String,
        val showInstruction: Boolean,
        val showSkipButton: Boolean,
        val allowRetry: Boolean,
        val documentNumber: String,
        val dateOfBirth: String,
        val dateOfExpiry: String
    ) : WorkflowUIState()

    /** A form module: its fields, section by section. */
    data class Form(
        override val tag: String,
        val sections: List<WorkflowModule.Properties.Section>
    ) : WorkflowUIState()

    /**
     * A face module: a selfie sent to the liveness API at [url] with [headers]; instructions
     * first when [showInstruction], consent before them when [showConsent]. The answer's HTTP
     * status must be one of [allowedStatusCodes].
     */
    data class FaceCapture(
        override val tag: String,
        val url: String,
        val headers: Map<String, String>,
        val showInstruction: Boolean,
        val showConsent: Boolean,
        val allowedStatusCodes: List<Int>
    ) : WorkflowUIState()

    /**
     * A video statement module (v1): its statements read out one after the other while the
     * screen and the microphone are recorded, each checked as [config] says.
     */
    data class VideoStatement(
        override val tag: String,
        val config: VideoStatementConfig,
        val textConfigs: Map<String, String>?
    ) : WorkflowUIState()

    /**
     * A video statement module (v2): one [statement] recorded on video, uploaded to [uploadUrl]
     * and checked there; [flowConfig] says what follows and how many recordings may be tried.
     */
    data class VideoStatementV2(
        override val tag: String,
        val statement: WorkflowModule.Properties.Statement?,
        val flowConfig: WorkflowModule.Properties.FlowConfig,
        val uploadUrl: String,
        val textConfigs: Map<String, String>?
    ) : WorkflowUIState()

    /** A workflow's session recording ends here: reviewed first when [showRecordingReview], then uploaded. */
    data class StopSessionRecording(
        override val tag: String,
        val showRecordingReview: Boolean,
        val showBackButton: Boolean,
        val textConfigs: Map<String, String>?
    ) : WorkflowUIState()
}
