/*
 * Logs a set used in path work. Marker 0 prints the whole set of paths, and any other marker
 * prints only its size, as the pathNode count for getLastNodesForPath.
 */
package trigger.evaluator

import app.engine.TaskRouter

internal class TriggerPathsLogMessage(
    private val pathManager: TaskRouter,
    private val paths: Set<*>,
    private val kindMarker: Int
) : Function0<Any?> {
    override fun invoke(): String {
        return when (kindMarker) {
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager buildTriggerCondition() : paths = $paths"
            }

            else -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getLastNodesForPath() : pathNode size = ${paths.size}"
            }
        }
    }
}
