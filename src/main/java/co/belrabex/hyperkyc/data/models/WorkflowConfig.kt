package co.belrabex.hyperkyc.data.models

/**
 * A workflow as the backend serves it: its modules, run in order (each only when its condition
 * holds), its texts and its properties.
 */
class WorkflowConfig(
    val workflowId: String = "",
    val hash: String? = null,
    val properties: Properties? = null,
    val modules: List<WorkflowModule> = emptyList(),
    val textConfigs: Map<String, Map<String, Any?>>? = null
) {
    class Properties(
        val secure: Boolean = false,
        val useWebForm: Boolean? = null,
        /** Input key to its type: "string", "number", "boolean" or "image" (a file path). */
        val inputsRequired: Map<String, String>? = null,
        /** Session recording: the screen is recorded while the modules run, and uploaded here. */
        val sessionRecording: SessionRecording? = null
    )

    /** [uploadUrl]: where the recording goes; [uploadRecordingInAppReview]: the user reviews it first. */
    class SessionRecording(
        val uploadUrl: String? = null,
        val uploadRecordingInAppReview: Boolean = false
    )

    override fun toString() = "WorkflowConfig(workflowId=$workflowId, modules=${modules.map { it.id }})"
}
