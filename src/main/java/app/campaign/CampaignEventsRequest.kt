/*
 * Carries campaign event request data on top of a base request, filled by one of two constructors.
 */
package app.campaign

import app.network.BaseRequest
import app.model.DeviceType
import org.json.JSONObject

class CampaignEventsRequest : BaseRequest {

    /**
     * The fields are typed Any because the second constructor stores JSON objects and a request id
     * where the first stores a list, a set, a screen name and a device type.
     */
    val campaigns: Any
    val screenName: String
    val contexts: Any
    val deviceType: Any

    constructor(
        baseRequest: BaseRequest,
        campaigns: List<*>,
        screenName: String,
        contexts: Set<String>,
        deviceType: DeviceType
    ) : super(baseRequest) {
        this.campaigns = campaigns
        this.screenName = screenName
        this.contexts = contexts
        this.deviceType = deviceType
    }

    /**
     * Payload goes to campaigns, query params to contexts, meta to deviceType and the request id
     * to screenName, so readers must check each field's runtime type.
     */
    constructor(
        baseRequest: BaseRequest,
        payload: JSONObject,
        queryParams: JSONObject,
        meta: JSONObject,
        requestId: String
    ) : super(baseRequest) {
        this.campaigns = payload
        this.contexts = queryParams
        this.deviceType = meta
        this.screenName = requestId
    }
}
