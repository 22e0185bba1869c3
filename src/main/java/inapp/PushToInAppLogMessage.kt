package inapp

import app.push.PushToInAppHandler
import kotlin.jvm.internal.Lambda

/**
 * Log message generator for push-to-in-app handler operations.
 *
 * This class provides log message strings for various push-to-in-app handler events:
 * - getTestInAppDataFromPushPayload() - When New TestInApp Meta is received (messageId == 0)
 * - getTestInAppDataFromPushPayload() - For Legacy in-app meta format (messageId == 1)
 * - shownInApp() - (messageId == 2)
 * - shownInApp() - When push payload doesn't contain moe_cid_attr attribute (any other messageId)
 *
 * The log messages include the PushToInAppHandler tag.
 *
 * @property handler The PushToInAppHandler instance that generated the log message
 * @property messageId The identifier for the message to generate
 */
internal class PushToInAppLogMessage(
    private val handler: PushToInAppHandler,
    private val messageId: Int
) : Lambda<Any>(0), Function0<Any> {
    /**
     * Only messageId chooses the text; handler is not read. Any id outside 0..2 gets the
     * missing-attribute message.
     */
    override fun invoke(): Any {
        when (messageId) {
            0 -> {
                return "InApp_8.6.0_PushToInAppHandler getTestInAppDataFromPushPayload() : New TestInApp Meta"
            }

            1 -> {
                return "InApp_8.6.0_PushToInAppHandler getTestInAppDataFromPushPayload() : Legacy meta"
            }

            2 -> {
                // Id 2 ends with a separator and no detail.
                return "InApp_8.6.0_PushToInAppHandler shownInApp() : "
            }

            else -> {
                return "InApp_8.6.0_PushToInAppHandler shownInApp(): Push Payload moe_cid_attr Attribute Not found "
            }
        }
    }
}
