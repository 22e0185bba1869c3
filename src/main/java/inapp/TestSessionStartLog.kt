/*
 * Builds startNewSession() log text after the controller's tag. Type 0 shows the whole session
 * through its string form, and any other type shows only its id.
 */
package inapp

import testsession.SdkConfig

internal class TestSessionStartLog(private val inAppController: InAppController, private val testInAppSession: SdkConfig, private val logType: Int) :
    () -> String {
    override fun invoke() = buildString {
        append(inAppController.tag)
        when (logType) {
            0 -> {
                append(" startNewSession(): Starting New TestInApp Session $testInAppSession")
            }

            else -> {
                append(" startNewSession() : Test InApp Session Started for : ${testInAppSession.id}")
            }
        }
    }
}
