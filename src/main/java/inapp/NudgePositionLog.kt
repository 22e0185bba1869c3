/*
 * Formats nudge log text after the controller's tag. Type 0 logs the position about to be
 * processed from pending nudge calls, and any other type logs the position passed to
 * showNudgeIfPossible().
 */
package inapp

import nudge.NudgePosition

internal class NudgePositionLog(private val inAppController: InAppController, private val nudgePosition: NudgePosition, private val logType: Int) :
    () -> String {
    override fun invoke() = buildString {
        append(inAppController.tag)
        when (logType) {
            0 -> {
                append(" processPendingNudgeCalls() : ")
                append(" will process for position: $nudgePosition")
            }

            else -> {
                append(" showNudgeIfPossible() : Position: $nudgePosition")
            }
        }
    }
}
