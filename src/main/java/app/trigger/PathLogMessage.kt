/*
 * Builds a campaign-path log line only when invoked, with the given string appended, and picks the
 * operation text by caseId.
 */
package app.trigger

import app.core2.SdkComponent
import kotlin.jvm.internal.Lambda

internal class PathLogMessage(private val repository: SdkComponent, private val event: String?, private val caseId: Int) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        // Any value outside 0 to 2 gives the not-exists text, so an unmatched caseId reads as a
        // missing path.
        return when (caseId) {
            1 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl isCampaignPathExist() : $event"
            0 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl deleteCampaign() : $event"
            2 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl isCampaignPathExist() : path for ${event} exists"
            else -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl isCampaignPathExist() : path for ${event} not exists"
        }
    }
}
