/*
 * Builds log text for campaign updates, deferring it until invoke() is called. Each public
 * constructor fixes the kind, and invoke() chooses the message from that kind.
 */
package trigger.evaluator

import app.core2.SdkComponent
import org.json.JSONObject

/**
 * Only the two public constructors reach this one, so kind is 0 when built from a trigger and 1
 * when built from an SDK component. The payload is printed only for kind 0, where it is the
 * trigger JSON.
 */
internal class CampaignLogMessage private constructor(
    private val kind: Int,
    private val campaignId: String,
    private val payload: Any,
    private val expiryTime: Long,
) :
    Function0<Any?> {
    constructor(
        sdkInstance: SdkComponent,
        campaignId: String,
        expiryTime: Long,
    ) : this(1, campaignId, sdkInstance, expiryTime)

    constructor(
        tag: CampaignHandler,
        campaignId: String,
        trigger: JSONObject,
        expiryTime: Long,
    ) : this(0, campaignId, trigger, expiryTime)

    override fun invoke(): String {
        return when (kind) {
            // Kind 0 names the campaign-update step; every other kind gets the expiry-update
            // message.
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignHandler updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $payload, expiryTime = $expiryTime"
            }

            else -> {
                "TriggerEvaluator_1.3.0_LocalRepositoryImpl updateExpiryTimeForCampaign() : $campaignId, $expiryTime"
            }
        }
    }
}
