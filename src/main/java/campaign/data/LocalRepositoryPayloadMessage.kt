/*
 * Builds repository log messages that end with a caller-supplied detail string, with the method
 * prefix chosen by caseId.
 */
package campaign.data

import app.engine.RichPushNotifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class LocalRepositoryPayloadMessage(val repository: RichPushNotifier, val detail: String, val caseId: Int) : Lambda<Any>(0),
    Function0<Any> {
    override fun invoke(): Any {
        // For example, caseId 1 with detail abc returns the getTemplatePayload() text followed by
        // abc; any caseId other than 0 or 1 gives the getTemplatePayloadCursor() text.
        return when (this.caseId) {
            0 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getCampaignPayloadForCampaignId() : " + detail
            }

            1 -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayload() : " + detail
            }

            else -> {
                repository.javaClass;
                "PushBase_8.3.0_LocalRepositoryImpl getTemplatePayloadCursor() : " + detail
            }
        }
    }
}
