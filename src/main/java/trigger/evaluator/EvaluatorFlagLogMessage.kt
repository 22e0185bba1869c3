/*
 * Builds log text reporting a secondary-path-expired flag. Message type 0 labels it for
 * enriched-event evaluation, and any other type labels it for the expiry check itself.
 */
package trigger.evaluator

import sdk.core.handler.Evaluator

internal class EvaluatorFlagLogMessage(
    private val logMessage: Evaluator,
    private val hasSecondaryPathExpired: Boolean,
    private val messageType: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (messageType) {
            0 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateEnrichedEvent() : $hasSecondaryPathExpired"
            }
            else -> {
                "TriggerEvaluator_1.3.0_Evaluator hasCampaignSecondaryPathExpired() : $hasSecondaryPathExpired"
            }
        }
    }
}
