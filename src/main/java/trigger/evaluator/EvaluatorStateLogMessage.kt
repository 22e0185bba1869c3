/*
 * Builds a bare evaluator log prefix ending in a colon. Type 0 names enriched-event evaluation,
 * and any other type names the secondary-path expiry check.
 */
package trigger.evaluator

import sdk.core.handler.Evaluator

internal class EvaluatorStateLogMessage(
    private val logMessage: Evaluator,
    private val messageType: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (messageType) {
            0 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateEnrichedEvent() : "
            }
            else -> {
                "TriggerEvaluator_1.3.0_Evaluator hasCampaignSecondaryPathExpired() :"
            }
        }
    }
}
