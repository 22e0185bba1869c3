/*
 * Wraps a base request with a device type, a flag, optional config and a fixed SDK version string.
 */
package app.campaign

import app.network.BaseRequest
import app.model.DeviceType
import app.config.SdkConfig

class DeviceRequest(
    baseRequest: BaseRequest,
    val deviceType: DeviceType,
    val flag: Boolean,
    val config: SdkConfig?
) : BaseRequest(baseRequest) {
    val sdkVersion: String = "8.6.0"
}
