/*
 * Tests the face module from selfie to liveness check. showFace draws a grey patch for
 * StandInCamera, takeSelfie waits for HVFaceActivity's capture button to enable and presses it,
 * and awaitFaceResult waits for the host's result. Whether the patch is textured decides the path:
 * a textured patch passes on the first attempt, while a flat one leads to HVRetakeActivity.
 * Screens are told apart by their class's simple name. Other tests cover the instruction and
 * consent screens, back presses, the analytics events the backend receives, and an unreachable
 * liveness URL that leaves the module's retry on HKMainActivity.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInCamera

@RunWith(RobolectricTestRunner::class)
class FaceModuleTest : HostRunner() {

    /**
     * The relative url reaches the backend at /v1/checkLiveness, as the first test asserts.
     */
    private val faceWorkflow = """{"modules": [{"id": "selfie", "type": "face", "properties": {"url": "v1/checkLiveness"}}]}"""

    /**
     * Points the stand-in camera at a face-sized patch on the camera's light background: with
     * texture (a checkerboard of dark and mid greys) or flat (one grey).
     */
    private fun showFace(textured: Boolean) {
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) {
            // Squares are 30 pixels, so the 300×300 picture is a 10×10 board, and a pixel is dark
            // when its square's column plus row is even. For example, (10, 10) is in square (0, 0)
            // and dark, while (45, 10) is in square (1, 0) and mid grey. Untextured, every pixel
            // is mid grey.
            val dark = textured && (x / 30 + y / 30) % 2 == 0
            image.setRGB(x, y, if (dark) 0x282828 else 0x969696)
        }
        val file = File(folder.root, "face-${UUID.randomUUID()}.png")
        ImageIO.write(image, "png", file)
        StandInCamera.show(file)
    }

    @Before
    fun allowTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun putTheCameraDown() {
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
    }

    /**
     * Matches any class of that simple name; a null top gives false.
     */
    private fun topIs(name: String) = driver.top?.javaClass?.simpleName == name

    /** Waits for the selfie screen to see a face, then takes the selfie. */
    private fun takeSelfie() {
        // Waits until the selfie screen is on top with its capture button enabled, which the
        // failure message reads as the screen having seen a face.
        check(runShown { topIs("HVFaceActivity") && driver.top!!.findViewById<Button>(R.id.btnCapture)!!.isEnabled }) {
            "the selfie screen never saw a face; top: ${driver.top}"
        }
        driver.top!!.findViewById<Button>(R.id.btnCapture)!!.performClick()
    }

    private fun awaitFaceResult(): HyperKycResult {
        // The failure message lists the top activity, every path the backend received and the face
        // hint, to show where the flow stopped.
        check(runShown { host.result != null }) { "no result; top activity: ${driver.top}; received ${backend.received().map { it.path }}; hint ${driver.top?.findViewById<TextView>(R.id.tvFaceHint)?.text}" }
        return host.result!!
    }

    @Test
    fun selfieIsCapturedSavedCheckedForLivenessAndReturned() {
        showFace(textured = true)
        launchWorkflow(faceWorkflow)
        takeSelfie()
        val result = awaitFaceResult()
        assertEquals("auto_approved", result.status)
        val selfie = result.data!!.faceData["selfie"]!!
        assertTrue(File(selfie.croppedFaceImagePath!!).isFile)
        assertTrue(File(selfie.fullFaceImagePath!!).isFile)
        assertEquals("pass", selfie.livenessResult)
        assertEquals(200, selfie.statusCode)
        assertEquals("yes", JSONObject(selfie.responseBodyRaw!!).getJSONObject("result").getString("live"))
        assertEquals(1, selfie.attemptsCount)
        // Exactly one liveness request is made: a multipart body with a part named image, plus the
        // launch's transactionid header.
        val sent = backend.received("/v1/checkLiveness").single()
        assertTrue(sent.body.contains("name=\"image\""))
        assertEquals("txn-1", sent.headers["transactionid"])
    }

    @Test
    fun theSelfiesFaceIsCutWhereTheFaceDetectorFindsIt() {
        // A textured face on the left half of a light picture.
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) {
            // Pixels from x 150 onward are white, and the left 150 columns carry the checkerboard,
            // so the face is 150 wide and 300 tall.
            image.setRGB(x, y, if (x >= 150) 0xFFFFFF else if ((x / 30 + y / 30) % 2 == 0) 0x282828 else 0x969696)
        }
        StandInCamera.show(File(folder.root, "half-face.png").also { ImageIO.write(image, "png", it) })
        launchWorkflow(faceWorkflow)
        takeSelfie()
        val selfie = awaitFaceResult().data!!.faceData["selfie"]!!
        val full = ImageIO.read(File(selfie.fullFaceImagePath!!))
        val face = ImageIO.read(File(selfie.croppedFaceImagePath!!))
        // The face is the picture's height and half as wide.
        assertEquals(full.height, face.height)
        // Allows 2 pixels of rounding, so for a 300-pixel height the width must fall between 148
        // and 152.
        assertEquals(face.height / 2.0, face.width.toDouble(), 2.0)
    }

    @Test
    fun selfieScreensPostTheirAnalyticsEventsToTheBackend() {
        showFace(textured = true)
        launchWorkflow(faceWorkflow)
        takeSelfie()
        assertEquals("auto_approved", awaitFaceResult().status)
        /** The capture SDK's events the backend received, by name. */
        fun events() = backend.received("/analytics/events").map { JSONObject(it.body) }
            .filter { it.optString("hvEventName") == "track_events" }
            .associateBy { it.getJSONObject("event").getString("name") }
        // associateBy keeps only the last body for a repeated name, and the check polls until the
        // response event is among them.
        check(runShown { "Selfie - Capture API Response Received" in events() }) { "events: ${events().keys}" }
        val answered = events().getValue("Selfie - Capture API Response Received")
        assertEquals(200, answered.getInt("statusCode"))
        assertEquals("txn-1", answered.getJSONObject("common").getString("transactionId"))
        assertEquals("NPD", answered.getJSONObject("event").getString("faceDetectionProcessor"))
        assertEquals("2.7.2", answered.getJSONObject("sdk").getString("hyperkycVersion"))
        assertTrue(events().keys.containsAll(listOf("Selfie - Camera First Face Detected", "Selfie - Camera First Meaningful Face Detected")))
        // The appid header is checked on the first analytics request whose body holds
        // track_events.
        assertEquals("app", backend.received("/analytics/events").first { "track_events" in it.body }.headers["appid"])
    }

    @Test
    fun aFlatSelfieIsRetakenAndTheRetakeGoesRoundAgain() {
        showFace(textured = false)
        launchWorkflow(faceWorkflow)
        takeSelfie()
        // A flat patch is refused, and the retake screen shows its message.
        check(runShown { topIs("HVRetakeActivity") }) { "no retake screen; top: ${driver.top}" }
        assertEquals("The selfie looks flat. Please retake it in good light.",
            driver.top!!.findViewById<TextView>(R.id.tvRetakeMessage)!!.text.toString())
        // The textured patch is shown before retake is pressed, so the second capture passes; both
        // attempts reach the liveness check.
        showFace(textured = true)
        driver.top!!.findViewById<Button>(R.id.btnRetake)!!.performClick()
        takeSelfie()
        val selfie = awaitFaceResult().data!!.faceData["selfie"]!!
        assertEquals("pass", selfie.livenessResult)
        assertEquals(2, selfie.attemptsCount)
        assertEquals(2, backend.received("/v1/checkLiveness").size)
    }

    @Test
    fun backFromTheSelfieReturnsToTheInstructionsAndBackThereCancels() {
        showFace(textured = true)
        // showInstruction puts HVFaceInstructionActivity before the selfie screen.
        launchWorkflow("""{"modules": [{"id": "selfie", "type": "face", "properties": {"showInstruction": true}}]}""")
        check(runShown { topIs("HVFaceInstructionActivity") }) { "no instructions; top: ${driver.top}" }
        driver.top!!.findViewById<Button>(R.id.btnProceed)!!.performClick()
        check(runShown { topIs("HVFaceActivity") })
        // Back from the selfie returns to the instructions without a result; back there then
        // cancels with code 3.
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        check(runShown { topIs("HVFaceInstructionActivity") }) { "not back at the instructions; top: ${driver.top}" }
        assertEquals(null, host.result)
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val result = awaitFaceResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(3, result.errorCode)
    }

    @Test
    fun backOnTheSelfieScreenWithoutInstructionsCancelsTheWorkflow() {
        showFace(textured = true)
        launchWorkflow(faceWorkflow)
        check(runShown { topIs("HVFaceActivity") })
        // Without instructions, back on the selfie screen cancels with code 3.
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val result = awaitFaceResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(3, result.errorCode)
    }

    private val consentWorkflow = """{"modules": [{"id": "selfie", "type": "face", "properties": {"url": "v1/checkLiveness", "showConsent": true}}]}"""

    @Test
    fun aFaceModuleAskingForConsentShowsItAndAcceptingGoesOnToTheSelfie() {
        showFace(textured = true)
        launchWorkflow(consentWorkflow)
        check(runShown { topIs("HVConsentActivity") }) { "no consent screen; top: ${driver.top}" }
        val accept = driver.top!!.findViewById<Button>(R.id.btnAccept)!!
        // Accept stays disabled until the consent box is ticked.
        assertFalse(accept.isEnabled)
        driver.top!!.findViewById<CheckBox>(R.id.cbConsent)!!.performClick()
        assertTrue(accept.isEnabled)
        accept.performClick()
        takeSelfie()
        val result = awaitFaceResult()
        assertEquals("auto_approved", result.status)
        assertEquals("pass", result.data!!.faceData["selfie"]!!.livenessResult)
    }

    @Test
    fun decliningConsentEndsTheWorkflow() {
        // No picture is set up, as this workflow ends on the consent screen.
        launchWorkflow(consentWorkflow)
        check(runShown { topIs("HVConsentActivity") }) { "no consent screen; top: ${driver.top}" }
        driver.top!!.findViewById<Button>(R.id.btnDecline)!!.performClick()
        val result = awaitFaceResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(3, result.errorCode)
        // Declining carries its own message, and no liveness request is made.
        assertEquals("Consent declined by the user", result.errorMessage)
        assertTrue(backend.received("/v1/checkLiveness").isEmpty())
    }

    @Test
    fun anUnreachableLivenessCheckOffersTheModulesRetryWhichTakesTheSelfieAgain() {
        // ServerSocket(0) takes a free port and use closes it straight away, leaving a port number
        // with nothing listening, so the liveness request cannot connect.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        showFace(textured = true)
        launchWorkflow("""{"modules": [{"id": "selfie", "type": "face",
            "properties": {"url": "http://localhost:$closedPort/v1/checkLiveness"}}]}""")
        takeSelfie()
        // The failure shows up as a visible retry button on HKMainActivity, and no result is set
        // yet.
        check(runShown { topIs("HKMainActivity") && driver.top!!.findViewById<Button>(R.id.btnRetry)!!.isShown }) {
            "no retry; top: ${driver.top}"
        }
        assertEquals(null, host.result)
        // Retry reopens the selfie screen instead of ending the workflow.
        driver.top!!.findViewById<Button>(R.id.btnRetry)!!.performClick()
        check(runShown { topIs("HVFaceActivity") }) { "the retry did not open the selfie screen; top: ${driver.top}" }
    }
}
