/*
 * Lazily builds log messages about the campaign handler's state, keyed by an integer id grouped by
 * the handler step it reports. Ids 0 to 3 cover path reset checks, 4 to 8 has-not evaluation, 9 to
 * 11 pending events, 12 job ids, 13 and 14 events, and 15 to 17 primary node matches. Ids 18 and
 * 19 cover start-up, 20 to 24 primary conditions and 25 to 28 secondary conditions. Any other id
 * gives the reset message. Only ids 9, 18 and 19 read handler.module, and only when invoke() runs.
 */
package trigger.evaluator

import kotlin.jvm.functions.Function0

class HandlerStateLog(private val handler: CampaignEvaluator, private val id : Int) : Function0<String> {
    override fun invoke(): String {
        // Ids are plain integers with no named constants, so a caller and this table must agree on
        // each number. Renumbering a case silently changes which text every caller logs.
        when (id) {
            0 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateCampaignAndResetPathIfRequired() : success"
            }
            1 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateCampaignAndResetPathIfRequired() : campaign expired"
            }
            2 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateCampaignAndResetPathIfRequired() : path expired"
            }
            3 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateCampaignAndResetPathIfRequired() : path not completed"
            }
            4 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : processing campaign"
            }
            5 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : evaluation success"
            }
            6 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : evaluation completed"
            }
            7 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list"
            }
            8 -> {
                // Ids 8, 11, 12, 14, 15, 20 and 25 end right after the colon and add no text of
                // their own.
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluateHasNotExecutedCampaign() : "
            }
            9 -> {
                // The module is read when the message is built, not when the object is created, so
                // the log shows the handler's module at logging time.
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluatePendingEventsAndCampaigns() : ${handler.module}"
            }
            10 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluatePendingEventsAndCampaigns() : pending events and campaign evaluation completed"
            }
            11 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler evaluatePendingEventsAndCampaigns() : "
            }
            12 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler getAndUpdateNextHasNotJobId() : "
            }
            13 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onEventPerformed() : path not ready for evaluation, adding event to pending list"
            }
            14 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onEventPerformed() : "
            }
            15 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onPrimaryNodeMatched() : "
            }
            16 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onPrimaryNodeMatched() : path contain hasNot executed event"
            }
            17 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler onPrimaryNodeMatched() : primary node reset completed"
            }
            18 -> {
                // Logged by CampaignPathTask at the start of its load branch, before any stored
                // path is read.
                return "TriggerEvaluator_1.3.0_CampaignHandler onSdkInitialised() : ${handler.module}"
            }
            19 -> {
                // Logged only after handler.evaluateCampaigns() returns; an exception earlier in
                // the load logs SimpleHandlerLog id 3 instead.
                return "TriggerEvaluator_1.3.0_CampaignHandler onSdkInitialised() : initialisation setup for ${handler.module} completed"
            }
            20 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : "
            }
            21 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : processing primary campaigns "
            }
            22 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : node marked"
            }
            23 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : campaign evaluation success"
            }
            24 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForPrimaryCondition() : campaign evaluation failed"
            }
            25 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForSecondaryCondition() : "
            }
            26 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForSecondaryCondition() : secondary nodes marked"
            }
            27 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForSecondaryCondition() : campaign evaluation success"
            }
            28 -> {
                return "TriggerEvaluator_1.3.0_CampaignHandler processEventForSecondaryCondition() : will save the path"
            }
            else -> {
                // Negative ids and any id above 28 also land here.
                return "TriggerEvaluator_1.3.0_CampaignHandler resetCampaignPath() : "
            }
        }
    }
}
