/*
 * Builds a per-module repository log line only when invoked, with the channel appended, and picks
 * the operation text by caseId.
 */
package app.trigger

import app.campaign.path.CampaignChannel
import app.core2.SdkComponent
import kotlin.jvm.internal.Lambda

internal class ModuleLogMessage(
    private val repository: SdkComponent,
    private val event: CampaignChannel?,
    private val caseId: Int
) : Lambda<Any>(0), () -> Any {
    override fun invoke(): Any {
        // Example: caseId 2, or any value other than 0 and 1, falls through to the job-ids text.
        return when (caseId) {
            1 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getActiveCampaignsForModule() : $event"
            0 -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl deleteAllCampaignsForModule() : $event"
            else -> "TriggerEvaluator_1.3.0_LocalRepositoryImpl getAllJobIdsForModule() : $event"
        }
    }
}
