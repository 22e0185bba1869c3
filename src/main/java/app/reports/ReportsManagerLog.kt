/*
 * Returns fixed log text for steps of the reports manager and handler, chosen by messageId. The
 * primary constructor's first parameter is not stored, and the secondary constructor drops its
 * receiver, so the text depends only on messageId. Ids outside 0 to 23 fall to the last message.
 * The companion holds ready-made instances for ids 0 to 21. Ids 22 to 24 are built at call sites
 * such as the background sync runnable. Some ids share the same text, for example 6 and 7, and 22
 * and 23.
 */
package app.reports

internal class ReportsManagerLog(
  arity: Int,
  private val messageId: Int,
) : () -> String {

    /**
     * Calls made with a non-Int second argument land here. For example, ReportsManagerLog(22,
     * handler) gives messageId 22, and ReportsManagerLog(24, sdkInstance) gives 24.
     */
    internal constructor(messageId: Int, receiver: Any?) : this(0, messageId)

    /**
     * Id 24 has no case of its own and falls to the last message.
     */
    override fun invoke(): String = when (messageId) {
        0 -> "Core_ReportsManager run() : Initiating background for all instances"

        1 -> "Core_ReportsManager backgroundSync() : "

        2 -> "Core_ReportsManager backgroundSync() : Background Sync Job Completed"

        3 -> "Core_ReportsManager batchAndSyncData() : "

        4 -> "Core_ReportsManager batchAndSyncDataAsync() : "

        5 -> "Core_ReportsManager batchData() : "

        6 -> "Core_ReportsManager onAppClose() : "

        7 -> "Core_ReportsManager onAppClose() : "

        8 -> "Core_ReportsManager onAppOpen() : "

        9 -> "Core_ReportsManager schedulePeriodicFlushIfRequired() : "

        10 -> "Core_ReportsManager schedulePeriodicFlushIfRequired() : "

        11 -> "Core_ReportsManager schedulePeriodicFlushIfRequired() : Will sync data."

        12 -> "Core_ReportsManager schedulePeriodicFlushIfRequired() : "

        13 -> "Core_ReportsManager scheduleRetry() : Will schedule retry if required."

        14 -> "Core_ReportsManager scheduleRetry() : Scheduling 1st attempt retry"

        15 -> "Core_ReportsManager scheduleRetry() : Scheduling 2nd attempt retry"

        16 -> "Core_ReportsManager backgroundSync() : Max retry exceeded. stopping"

        17 -> "Core_ReportsManager shutDownPeriodicFlush() : "

        18 -> "Core_ReportsManager shutDownPeriodicFlush() : Shutting down scheduler."

        19 -> "Core_ReportsManager syncData() : "

        20 -> "Core_ReportsManager syncDataAsync() : "

        21 -> "Core_ReportsManager syncDataForAllInstances() : "

        22 -> "Core_ReportsHandler onBackgroundSync() : "

        23 -> "Core_ReportsHandler onBackgroundSync() : "

        else -> "Core_ReportsManager syncDataForAllInstances() : Triggering sync for instance: YOUR_APP_ID"
    }

    companion object {
        /**
         * Two Int arguments resolve to the primary constructor, which is more specific than (Int,
         * Any?). So the second number is the messageId: runBackground is id 0 and backgroundSync
         * id 1.
         */
        internal val runBackground = ReportsManagerLog(0, 0)
        internal val backgroundSync = ReportsManagerLog(0, 1)
        internal val backgroundSyncCompleted = ReportsManagerLog(0, 2)
        internal val batchAndSyncData = ReportsManagerLog(0, 3)
        internal val batchAndSyncDataAsync = ReportsManagerLog(0, 4)
        internal val batchData = ReportsManagerLog(0, 5)
        internal val onAppClose = ReportsManagerLog(0, 6)
        internal val onAppCloseAlt = ReportsManagerLog(0, 7)
        internal val onAppOpen = ReportsManagerLog(0, 8)
        internal val schedulePeriodicFlush = ReportsManagerLog(0, 9)
        internal val schedulePeriodicFlushAlt = ReportsManagerLog(0, 10)
        internal val schedulePeriodicFlushSync = ReportsManagerLog(0, 11)
        internal val schedulePeriodicFlushAlt2 = ReportsManagerLog(0, 12)
        internal val scheduleRetry = ReportsManagerLog(0, 13)
        internal val scheduleRetryFirst = ReportsManagerLog(0, 14)
        internal val scheduleRetrySecond = ReportsManagerLog(0, 15)
        internal val backgroundSyncMaxRetry = ReportsManagerLog(0, 16)
        internal val shutDownPeriodicFlush = ReportsManagerLog(0, 17)
        internal val shutDownScheduler = ReportsManagerLog(0, 18)
        internal val syncData = ReportsManagerLog(0, 19)
        internal val syncDataAsync = ReportsManagerLog(0, 20)
        internal val syncDataForAllInstances = ReportsManagerLog(0, 21)
    }
}
