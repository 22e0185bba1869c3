/*
 * Supplies trackDeviceAttribute log text by kind: 0 for an attribute already sent, 1 for one about
 * to be sent, any other value for the bare prefix.
 */
package app.ixratec

class TrackDeviceAttributeLog(
    @JvmField val handler: DeviceAttributeHandler,
    @JvmField val kind: Int
) : () -> String {
    override fun invoke(): String {
        when (kind) {
            0 -> {
                return "Core_DeviceAttributeHandler trackDeviceAttribute() : Device attribute already sent once will not be sent again."
            }
            1 -> {
                return "Core_DeviceAttributeHandler trackDeviceAttribute() : Device attribute will be sent to server"
            }
            else -> {
                return "Core_DeviceAttributeHandler trackDeviceAttribute() : "
            }
        }
    }
}
