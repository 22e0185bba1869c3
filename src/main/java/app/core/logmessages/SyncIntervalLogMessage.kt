/*
 * Produces a sync-interval log line, reading syncConfig.a each time invoke runs; index 0 selects
 * the background wording and any other index the periodic one.
 */
package app.core.logmessages

import kotlin.jvm.internal.B_2

class SyncIntervalLogMessage(
    private val syncConfig: B_2,
    private val caseIndex: Int,
) : Function0<String> {

    override fun invoke() = when (caseIndex) {
        0 -> "Core_DataUtils getBackgroundSyncInterval() : Sync Interval: ${syncConfig.a}"
        else -> "Core_DataUtils getPeriodicSyncInterval() : Sync Interval: ${syncConfig.a}"
    }
}
