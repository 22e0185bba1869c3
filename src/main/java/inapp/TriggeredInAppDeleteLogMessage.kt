package inapp

import kotlin.jvm.internal.Lambda

/**
 * Log message generator for TriggeredInAppHandler operations.
 *
 * @property handler The CampaignEvaluationListener instance that generated the log message
 * @property messageId The identifier for the message to generate:
 *   - 0-1: deleteData()
 *   - 2: onCampaignEvaluationFailed() - Stats logging not required
 *   - 3: onCampaignEvaluationFailed()
 *   - 4: onCampaignEvaluationSuccess() - Module not enabled
 *   - 5: onCampaignEvaluationSuccess() - User not on app
 *   - 6: onCampaignEvaluationSuccess() - InApp meta not synced, adding to pending list
 *   - 7: onCampaignEvaluationSuccess()
 *   - 8-9: onMetaSyncCompleted()
 *   - 10: onSdkInitialised()
 *   - 11: onSdkInitialised() - Already processed
 *   - 12: onSdkInitialised() - Module not enabled
 *   - 13: onSdkInitialised() - Processing initialisation
 *   - other: onSdkInitialised()
 */
internal class TriggeredInAppDeleteLogMessage(
    private val handler: CampaignEvaluationListener,
    private val messageId: Int
) : Lambda<Any>(0), Function0<Any> {
    /**
     * Ids 0 and 1, ids 8 and 9, and id 10 and any unlisted id each produce identical text, so the
     * text alone does not tell them apart. handler is not read. Ids above 13 or below 0 fall into
     * the onSdkInitialised() branch.
     */
    override fun invoke(): Any {
        when (messageId) {
            0 -> {
                return "InApp_8.6.0_TriggeredInAppHandler deleteData() : "
            }

            1 -> {
                return "InApp_8.6.0_TriggeredInAppHandler deleteData() : "
            }

            2 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationFailed() : stats logging not required"
            }

            3 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationFailed() : "
            }

            4 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationSuccess() : Module not enabled, not processing further"
            }

            5 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationSuccess() : User not on app, logging failure."
            }

            6 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationSuccess() : InApp meta not synced, adding campaigns to pending list"
            }

            7 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onCampaignEvaluationSuccess() : "
            }

            8 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onMetaSyncCompleted() : "
            }

            9 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onMetaSyncCompleted() : "
            }

            10 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onSdkInitialised() : "
            }

            11 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onSdkInitialised() : SDK initialisation already processed"
            }

            12 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onSdkInitialised() : module not enabled"
            }

            13 -> {
                return "InApp_8.6.0_TriggeredInAppHandler onSdkInitialised() : processing SDK initialisation"
            }

            else -> {
                return "InApp_8.6.0_TriggeredInAppHandler onSdkInitialised() : "
            }
        }
    }
}
