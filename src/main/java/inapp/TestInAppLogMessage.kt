package inapp

import app.push.PushToInAppHandler
import app.testinapp.TestInAppMeta
import kotlin.jvm.internal.Lambda

/**
 * Log message generator for test in-app operations.
 *
 * This class provides log message strings for test in-app-related events:
 * - showTestInApp() (messageId == 0)
 * - shownInApp() (any other messageId)
 *
 * The log messages include the PushToInAppHandler tag for identification.
 *
 * @property handler The PushToInAppHandler instance that generated the log message
 * @property testInApp The test in-app object being processed
 * @property messageId The identifier for the message to generate
 */
internal class TestInAppLogMessage(
    private val handler: PushToInAppHandler,
    private val testInApp: TestInAppMeta,
    private val messageId: Int
) : Lambda<Any>(0), Function0<Any> {
    /**
     * testInApp is interpolated through its toString each time invoke runs, so the text reflects
     * its state at that moment. Every id except 0 yields the shownInApp() text.
     */
    override fun invoke(): Any {
        when (messageId) {
            0 -> {
                return "InApp_8.6.0_PushToInAppHandler showTestInApp(): Trying to Show TestInApp : $testInApp"
            }

            else -> {
                return "InApp_8.6.0_PushToInAppHandler shownInApp() : $testInApp"
            }
        }
    }
}
