/*
 * Wraps one fixed log text in a zero-argument function object, so the helper can hand its logging
 * call a supplier of the text instead of a ready string.
 */
package pushbase

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the log messages of [MoEPushHelper], chosen by [messageType].
 */
class LogMessageSupplier(
    val helper: MoEPushHelper,
    val messageType: Int,
) : Lambda<String>(0), Function0<String> {

    override fun invoke(): String {
        // The helper passes 0 from its push-origin check and 1 from its early return below Android
        // 13. Any other value gives the permission-response failure text, and the helper passes 2
        // for it.
        return when (messageType) {
            0 -> "PushBase_8.3.0_MoEPushHelper isFromMoEngagePlatform() : "
            1 -> "PushBase_8.3.0_MoEPushHelper onPushPermissionGranted() : Below Android 13, ignoring"
            else -> "PushBase_8.3.0_MoEPushHelper pushPermissionResponse() : "
        }
    }
}
