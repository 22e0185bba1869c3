package app.campaign

import app.network.BaseRequest
import app.data.StatEvent
import app.core2.SdkComponent
import java.io.Serializable

class LogRequest : BaseRequest {

    /**
     * Typed Any and Serializable so each constructor can store a different kind of value.
     */
    val data: Any
    val requestId: Serializable?

    constructor(request: BaseRequest, stat: StatEvent) : super(request) {
        this.data = stat
        // The SDK version is carried in place of a request id here
        this.requestId = "8.6.0"
    }

    constructor(baseRequest: BaseRequest, requestId: String, payload: SdkComponent) : super(baseRequest) {
        this.requestId = requestId
        this.data = payload
    }

    /**
     * Only this form can leave requestId null.
     */
    constructor(request: BaseRequest, remoteLogs: List<*>, requestId: String?) : super(request) {
        this.data = remoteLogs
        this.requestId = requestId
    }

    // The base request itself is kept as data, the integrations list as the serializable part
    constructor(baseRequest: BaseRequest, integrations: ArrayList<*>) : super(baseRequest) {
        this.data = baseRequest
        this.requestId = integrations
    }
}
