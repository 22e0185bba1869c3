/*
 * Builds a log line about the last scheduled job id only when invoked. A caseId of 0 gives the
 * read text, and any other value gives the save text.
 */
package app.trigger

import app.core2.SdkComponent
import kotlin.jvm.internal.Lambda

internal class JobIdLogMessage(private val repository: SdkComponent, private val event: Int, private val caseId: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        return when (caseId) {
            0 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getLastScheduledJobId() : lastScheduledJobId = $event"
            else -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl saveLastScheduledJobId() : $event"
        }
    }
}
