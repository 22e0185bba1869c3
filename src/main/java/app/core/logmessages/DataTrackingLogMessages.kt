/*
 * Produces a data-tracking log line chosen by a case index fixed at construction; the text is
 * built only when invoke runs.
 */
package app.core.logmessages

import tracking.DataTrackingHandler

class DataTrackingLogMessages(
    private val tracker: DataTrackingHandler,
    private val caseIndex: Int,
) : Function0<String> {

    /**
     * Indexes 0 and 1 give the same trackEvent prefix; any index outside 0–4, negatives included,
     * falls to the update-already-tracked text.
     */
    override fun invoke() = when (caseIndex) {
        0 -> "Core_DataTrackingHandler trackEvent() : "
        1 -> "Core_DataTrackingHandler trackEvent() : "
        2 -> "Core_DataTrackingHandler trackInstall() : Install is already tracked will not be tracked again."
        3 -> "Core_DataTrackingHandler trackInstallOrUpdate() : sdk disabled or user not registered."
        4 -> "Core_DataTrackingHandler trackInstallOrUpdate() : "
        else -> "Core_DataTrackingHandler trackUpdate() : Update already tracked for this version. Will not track again"
    }
}
