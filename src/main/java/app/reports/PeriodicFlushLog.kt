/*
 * Builds the log line for a scheduled periodic flush, including the given time.
 */
package app.reports

internal class PeriodicFlushLog(
  private val time: Long,
) : () -> String {
    override fun invoke(): String = "Core_ReportsManager schedulePeriodicFlushIfRequired() : Scheduling sync, time: $time"
}
