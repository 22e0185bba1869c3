/*
 * Builds the log line for a scheduled retry, including its interval and attempt count.
 */
package app.reports

internal class ScheduleRetryLog(
  private val attemptCount: Int,
  private val interval: Long,
) : () -> String {
    override fun invoke(): String = "Core_ReportsManager scheduleRetry() : Scheduling retry. " +
            "Interval: $interval, attempt count: $attemptCount"
}
