/*
 * Logs whether a node was marked by reading the shared Ref.BooleanRef when invoke() runs, so the
 * text shows the flag's value at logging time, not when this object was built. Marker 0 names
 * primary-node marking, and any other marker names secondary-node marking.
 */
package trigger.evaluator

import app.engine.TaskRouter
import kotlin.jvm.internal.Ref

internal class NodeMarkedLogMessage(
    triggeredCampaignLog: TaskRouter,
    private val isNodeMarked: Ref.BooleanRef,
    private val kindMarker: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (kindMarker) {
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingPrimaryNodesForEvent() : isNodeMarked = ${isNodeMarked.element}"
            }
            else -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : isNodeMarked = ${isNodeMarked.element}"
            }
        }
    }
}
