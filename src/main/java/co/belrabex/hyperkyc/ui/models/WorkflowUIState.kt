package co.belrabex.hyperkyc.ui.models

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

    /** A form module: its fields, section by section. */
    data class Form(
        override val tag: String,
        val sections: List<WorkflowModule.Properties.Section>
    ) : WorkflowUIState()
}
