/*
 * Drives the video statement modules (v1 and v2), session recording and the camera permission
 * flows end to end under Robolectric, with camera, microphone and codecs replaced by the classes
 * of the stubs package. Before each test both permissions are granted, StandInMicrophone and
 * StandInCodecs are installed and StandInCamera is shown a generated checkerboard image. Each test
 * then sets what the microphone says, launches a workflow JSON through HostRunner's launchWorkflow
 * and polls with runUntil until the host's result arrives. Assertions read the HyperKycResult and
 * the requests the backend received. After each test the camera property, the microphone and
 * ScreenRecorder are reset so nothing reaches the next test.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import androidx.appcompat.app.AlertDialog
import co.belrabex.hyperkyc.ui.HKMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.StandInCamera
import stubs.StandInCodecs
import stubs.StandInMicrophone

@RunWith(RobolectricTestRunner::class)
class VideoStatementTest : HostRunner() {

    /**
     * The text every v2 workflow asks for; tests that want a match make the microphone say it, and
     * tests that want a mismatch say something else.
     */
    private val statement = "I agree to open an account"

    /**
     * Builds a one-module v2 workflow whose end state is shown as a success; allowedAttempts
     * decides whether a mismatch offers a second recording (2) or ends the module at once (1).
     */
    private fun v2Workflow(allowedAttempts: Int) = """{"modules": [{"id": "vs2", "type": "videoStatementV2", "properties": {
        "statement": {"text": "$statement", "duration": 2000},
        "flowConfig": {"showEndState": true, "isSuccess": true, "allowedAttempts": $allowedAttempts}}}]}"""

    @Before
    fun pointTheDevicesAtAFace() {
        // The microphone speaks in real time: the screen's frames move the clock only as the test's loop does.
        ShadowChoreographer.setPaused(true)
        // Both permissions are granted up front so the statement screens reach the camera without
        // asking; the permission tests deny the camera again themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        StandInMicrophone.install()
        StandInCodecs.install()
        // A face-sized patch with texture (dark and mid grey squares) on the camera's light background.
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        // Squares of 30 pixels: an even (x / 30 + y / 30) gives dark grey and an odd one mid grey,
        // so x = 45, y = 10 gives 1 + 0 = 1 and a mid grey pixel; the 300 by 300 image holds 10 by
        // 10 squares.
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if ((x / 30 + y / 30) % 2 == 0) 0x282828 else 0x969696)
        // The PNG is written into the test's temporary folder and that file is what
        // StandInCamera.show is given.
        StandInCamera.show(File(folder.root, "face.png").also { ImageIO.write(image, "png", it) })
    }

    @After
    fun putTheDevicesDown() {
        // Clearing the property set by StandInCamera.show keeps the next test from seeing this
        // image; say(null) silences the microphone, and ScreenRecorder is cleared because its
        // instance is shared by every test.
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
        StandInMicrophone.say(null)
        ScreenRecorder.clear()
    }

    /**
     * Runs the main thread with its clock moving as real time does (the microphone speaks in real
     * time), the top activity's window shown as the window manager shows it.
     */
    private fun runUntil(done: () -> Boolean): Boolean = runShown {
        // Each round sleeps 50 ms of wall time before checking, so the microphone, which speaks in
        // real time, gets its sound out between checks.
        Thread.sleep(50)
        done()
    }

    /**
     * Looks the id up on whichever activity is on top right now, so it gives null while another
     * screen, or none, is showing.
     */
    private fun <T : View> view(id: Int): T? = driver.top?.findViewById(id)

    private fun awaitResult(what: String): HyperKycResult {
        // On a timeout the message lists the top activity, every path the backend received and the
        // error and subtitle texts, which shows where the flow stopped.
        check(runUntil { host.result != null }) {
            "no result ($what); top: ${driver.top}; received ${backend.received().map { it.path }}; " +
                "status ${view<TextView>(R.id.tvError)?.text} ${view<TextView>(R.id.subtitleText)?.text}"
        }
        // The check above has already made sure host.result is set.
        return host.result!!
    }

    /** The v2 screen's start button, once the camera sees the face; then the recording runs. */
    private fun recordV2() {
        // The button counts only once it is both shown and clickable; the click then starts a
        // recording that lasts the statement's duration.
        check(runUntil { view<Button>(R.id.btnPrimary)?.let { it.isShown && it.isClickable } == true }) {
            "the start button never came; top: ${driver.top}; status ${view<TextView>(R.id.statusText)?.text}"
        }
        view<Button>(R.id.btnPrimary)!!.performClick()
    }

    @Test
    fun v2StatementIsRecordedUploadedMatchedAndEndsWithItsEndState() {
        // The microphone adds a full stop the statement lacks, and the test still expects a pass
        // on the first of two allowed attempts.
        StandInMicrophone.say("I agree to open an account.")
        launchWorkflow(v2Workflow(allowedAttempts = 2))
        recordV2()
        // With showEndState true the module shows its success view before finishing, so the end
        // state is checked before the result is awaited.
        check(runUntil { view<View>(R.id.successFailGroup)?.isShown == true }) { "no end state; top: ${driver.top}" }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hk_end_state_success),
            view<TextView>(R.id.tvSuccessFail)!!.text.toString())
        val result = awaitResult("v2")
        assertEquals("auto_approved", result.status)
        val data = result.data!!.videoStatementData["vs2"]!!
        assertEquals("yes", data.isPass)
        assertEquals(statement, data.statement)
        assertEquals("1", data.attemptsCount)
        // The recording must be a non-empty file, and the image taken with it must exist on disk.
        assertTrue(File(data.videoPath!!).length() > 0)
        assertTrue(File(data.imagePath!!).isFile)
        // responseBodyRaw holds the server's JSON; its speechToTextMatch transcript is exactly
        // what the microphone said, full stop included.
        val checks = JSONObject(data.responseBodyRaw!!).getJSONObject("result").getJSONObject("checks")
        assertEquals("I agree to open an account.", checks.getJSONObject("speechToTextMatch").getString("transcript"))
        // single() also asserts that exactly one upload was made; its multipart body carries both
        // a video and an image part.
        val upload = backend.received("/v2/videoStatement/upload").single()
        assertTrue(upload.body.contains("name=\"video\"") && upload.body.contains("name=\"image\""))
    }

    @Test
    fun aMismatchOffersToRecordAgainAndTheMatchingSecondAttemptPasses() {
        // The first attempt is spoken wrong; with two attempts allowed, the screen shows the
        // speech error and a secondary button to record again instead of ending the module.
        StandInMicrophone.say("I do not agree")
        launchWorkflow(v2Workflow(allowedAttempts = 2))
        recordV2()
        check(runUntil { view<View>(R.id.tvError)?.isShown == true && view<Button>(R.id.btnSecondary)?.isShown == true }) {
            "no offer to record again; top: ${driver.top}"
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hk_vs_failed_speech),
            view<TextView>(R.id.tvError)!!.text.toString())
        // The microphone is changed before the retry is clicked, so the second recording hears the
        // statement.
        StandInMicrophone.say(statement)
        view<Button>(R.id.btnSecondary)!!.performClick()
        recordV2()
        val data = awaitResult("second attempt").data!!.videoStatementData["vs2"]!!
        assertEquals("yes", data.isPass)
        // attemptsCount counts both recordings, and each attempt made its own upload.
        assertEquals("2", data.attemptsCount)
        assertEquals(2, backend.received("/v2/videoStatement/upload").size)
    }

    @Test
    fun aMismatchWithNoAttemptLeftEndsTheModuleWithTheFailedAttempt() {
        // With allowedAttempts 1 the mismatch leaves no retry: the module ends, the workflow still
        // reports auto_approved, and the module's data is the failed attempt with isPass "no".
        StandInMicrophone.say("I do not agree")
        launchWorkflow(v2Workflow(allowedAttempts = 1))
        recordV2()
        val result = awaitResult("no attempt left")
        assertEquals("auto_approved", result.status)
        val data = result.data!!.videoStatementData["vs2"]!!
        assertEquals("no", data.isPass)
        assertEquals("1", data.attemptsCount)
    }

    @Test
    fun v1StatementsAreEachMatchedCheckedForLivenessAndFaceMatchThenLogged() {
        val first = "My name is Alex"
        val second = "I agree to the terms"
        StandInMicrophone.say(first)
        // Two chained statements, s1 leading to s2 through next; s1 checks speech and liveness, s2
        // checks speech and face match, each with isSync true.
        launchWorkflow("""{"modules": [{"id": "vs", "type": "videoStatement", "properties": {"videoStatementConfig": {
            "start": "s1",
            "statements": {
              "s1": {"text": "$first", "duration": 1500, "next": "s2", "checks": {
                "speechToTextMatching": {"enable": true, "isSync": true}, "liveness": {"enable": true, "isSync": true}}},
              "s2": {"text": "$second", "duration": 1500, "checks": {
                "speechToTextMatching": {"enable": true, "isSync": true}, "faceMatch": {"enable": true, "isSync": true}}}}}}}]}""")
        // The microphone keeps saying the first statement until the title switches to the second,
        // which means s1's checks ran and the module moved on; only then is the microphone
        // changed.
        check(runUntil { view<TextView>(R.id.titleText)?.text?.toString() == second }) {
            "the second statement never came; top: ${driver.top}; ${view<TextView>(R.id.subtitleText)?.text}"
        }
        StandInMicrophone.say(second)
        val result = awaitResult("v1")
        assertEquals("auto_approved", result.status)
        val data = result.data!!.videoStatementData["vs"]!!
        assertEquals(200, data.statusCode)
        assertEquals("yes", data.isPass)
        assertTrue(File(data.videoPath!!).length() > 0)
        // statements is a JSON array string in statement order, so index 0 is s1 with its liveness
        // result and index 1 is s2 with its face match.
        val statements = org.json.JSONArray(data.statements!!)
        assertEquals(2, statements.length())
        assertEquals(second, statements.getJSONObject(1).getString("speechToText"))
        assertEquals("yes", statements.getJSONObject(1).getJSONObject("speechToTextMatching").getJSONObject("results").getString("match"))
        assertEquals("yes", statements.getJSONObject(0).getJSONObject("liveness").getJSONObject("results").getString("live"))
        assertEquals("yes", statements.getJSONObject(1).getJSONObject("faceMatch").getJSONObject("results").getString("match"))
        // One speech match call per statement, and one log call for the whole module.
        assertEquals(2, backend.received("/v1/speechToTextMatch").size)
        assertEquals(1, backend.received("/v1/videoStatement/log").size)
    }

    /**
     * A session recording around one API module, ended by the stopSessionRecording module; later
     * tests edit this string with replace, so their search text must match it exactly.
     */
    private val sessionWorkflow = """{"properties": {"sessionRecording": {}}, "modules": [
            {"id": "ping", "type": "api", "properties": {"url": "v1/ping", "requestBody": {"ok": true}}},
            {"id": "stop", "type": "stopSessionRecording"}]}"""

    @Test
    fun aSessionRecordingRecordsWhileTheModulesRunAndIsUploadedWhenTheWorkflowStopsIt() {
        StandInMicrophone.say(statement)
        launchWorkflow("""{"properties": {"sessionRecording": {}}, "modules": [
            {"id": "ping", "type": "api", "properties": {"url": "v1/ping", "requestBody": {"ok": true}}},
            {"id": "vs2", "type": "videoStatementV2", "properties": {"statement": {"text": "$statement", "duration": 2000},
             "flowConfig": {"allowedAttempts": 1}}},
            {"id": "stop", "type": "stopSessionRecording"}]}""")
        // A v2 statement inside the session takes its sound from the session's, and is checked.
        recordV2()
        val result = awaitResult("session recording")
        assertEquals("auto_approved", result.status)
        // The API module ran while the session was recording.
        assertEquals(200, result.data!!.apiData["ping"]!!.statusCode)
        assertEquals("yes", result.data!!.videoStatementData["vs2"]!!.isPass)
        assertEquals(1, backend.received("/v2/videoStatement/upload").size)
        // single() also asserts one session upload, whose multipart body names its part recording.
        val upload = backend.received("/v1/sessionRecording/upload").single()
        assertTrue(upload.body.contains("name=\"recording\""))
        // Exactly one file must remain in data/sessionRecordings, and StandInBackend.heard reads
        // from it what the microphone said, so the session's sound holds the statement.
        val stored = File(folder.root, "data/sessionRecordings").listFiles()!!.single()
        assertEquals(statement, stubs.StandInBackend.heard(stored.readBytes()))
    }

    /** The screen is recreated, as on a rotation; its new window is attached only by a frame, so frames run meanwhile. */
    private fun rotate() {
        // Unpausing lets queued frames run for 100 ms and during recreate; pausing again
        // afterwards restores the rule from the setup that the clock moves only with the test's
        // loop.
        ShadowChoreographer.setPaused(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        driver.recreate()
        ShadowChoreographer.setPaused(true)
    }

    @Test
    fun aReviewScreenRecreatedByARotationStillUploadsTheRecording() {
        // The replace turns on the recording review on the stop module; the search text includes
        // the closing brace, so only that module changes.
        launchWorkflow(sessionWorkflow.replace(""""stopSessionRecording"}""", """"stopSessionRecording", "properties": {"showRecordingReview": true}}"""))
        fun upload() = view<Button>(R.id.primaryButton)?.takeIf { it.isShown && it.isEnabled }
        // The upload button must be shown and enabled on the original review screen and again on
        // the recreated one before it is clicked.
        check(runUntil { upload() != null }) { "no review; top: ${driver.top}" }
        rotate()
        check(runUntil { upload() != null }) { "no review after the rotation" }
        upload()!!.performClick()
        assertEquals("auto_approved", awaitResult("reviewed").status)
        // Exactly one upload, so the recreated screen sent the recording once.
        assertEquals(1, backend.received("/v1/sessionRecording/upload").size)
    }

    @Test
    fun aStopModuleWithNothingRecordingSendsTheWorkflowOnOnce() {
        // Removing the workflow's sessionRecording property leaves the stop module with nothing to
        // stop.
        launchWorkflow(sessionWorkflow.replace(""""properties": {"sessionRecording": {}}, """, ""))
        assertEquals("auto_approved", awaitResult("nothing recorded").status)
        // The workflow's completion call is awaited before the analytics events are counted.
        check(driver.runUntil { backend.received("/v1/workflow/complete").isNotEmpty() })
        // The return value is ignored: waiting for more than one analytics event only gives the
        // end event time to arrive.
        driver.runUntil { backend.received("/analytics/events").size > 1 }
        // Exactly one User Session End event, with status auto_approved, means the stop module
        // moved the workflow on only once.
        val ends = backend.received("/analytics/events").map { JSONObject(it.body) }
            .filter { it.getString("event") == "User Session End" }.map { it.getJSONObject("properties").getString("status") }
        assertEquals(listOf("auto_approved"), ends)
        assertTrue(backend.received("/v1/sessionRecording/upload").isEmpty())
    }

    @Test
    fun aSessionLeftIsDiscardedAndOneLaunchedAtOnceAfterItIsStillRecorded() {
        launchWorkflow("""{"properties": {"sessionRecording": {}}, "modules": [{"id": "kyc", "type": "form",
            "properties": {"sections": [{"components": [{"id": "name", "type": "text"}]}]}}]}""")
        // Waits until the form screen is on top and the recorder reports that it is recording.
        check(driver.runUntil { driver.top is HKMainActivity && ScreenRecorder.instance.isRecording })
        // Kept because ScreenRecorder.instance will point at the next session's recorder, while
        // this one's file is checked at the end.
        val discarded = ScreenRecorder.instance
        // The left session's file is still being written while the next one starts.
        synchronized(ReflectionHelpers.getField<Any>(discarded, "encoder")) {
            @Suppress("DEPRECATION")
            driver.top!!.onBackPressed()
            // Back on the form cancels the workflow.
            assertEquals("user_cancelled", awaitResult().status)
            StandInMicrophone.say("the next session")
            launchWorkflow(sessionWorkflow)
            check(driver.runUntil { driver.top is HKMainActivity && ScreenRecorder.instance.isRecording })
        }
        // The next session finishes only after the lock is released.
        assertEquals("auto_approved", awaitResult("next session").status)
        // Only the second session's recording is uploaded and stored, and what it heard is the
        // second session's speech.
        assertEquals(1, backend.received("/v1/sessionRecording/upload").size)
        val stored = File(folder.root, "data/sessionRecordings").listFiles()!!.single()
        assertEquals("the next session", stubs.StandInBackend.heard(stored.readBytes()))
        // The left session's file may be deleted only after the lock is released, hence the wait
        // instead of a direct check.
        check(driver.runUntil { !File(discarded.filePath!!).exists() }) { "the left session's file was kept" }
    }

    @Test
    fun aStatementAsksForTheCameraItLacksAndEndsWithThePermissionErrorWhenRefused() {
        // denyPermissions revokes the camera that the setup granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        launchWorkflow("""{"modules": [{"id": "vs", "type": "videoStatement", "properties": {"videoStatementConfig": {
            "start": "s1", "statements": {"s1": {"text": "hi", "duration": 1000}}}}}]}""")
        // Waits until the top activity has made a permission request.
        check(runUntil { driver.top?.let { shadowOf(it).lastRequestedPermission } != null }) { "no request; top: ${driver.top}" }
        val screen = driver.top!!
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // -1 is PackageManager.PERMISSION_DENIED, the system's refusal for the one requested
        // permission.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        check(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no prompt" }
        // Cancelling the prompt, rather than pressing one of its buttons, is also taken as a
        // refusal.
        ShadowDialog.getLatestDialog().cancel()
        val result = awaitResult("refused")
        assertEquals("auto_declined", result.status)
        assertEquals(106, result.errorCode)
        assertEquals("Camera permission denied", result.errorMessage)
    }

    /** The system's permission screen refuses the camera; the statement's prompt shows. */
    private fun refuseTheCamera(): Activity {
        // This request goes through the activity-result permission contract, so it shows up as a
        // started activity with the REQUEST_PERMISSIONS action rather than as
        // lastRequestedPermission.
        check(runUntil {
            shadowOf(driver.top).peekNextStartedActivityForResult()?.intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS"
        }) { "no request" }
        val screen = driver.top!!
        val asked = shadowOf(screen).nextStartedActivityForResult.intent
        // The result copies the request intent and adds a results array of -1, a denial, in the
        // extra the contract reads its answer from.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
            Intent(asked).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(-1)))
        check(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no prompt" }
        return screen
    }

    @Test
    fun aPromptOpenWhenTheScreenIsRecreatedGoesAndTheRecreatedScreensOwnPromptAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        launchWorkflow("""{"modules": [{"id": "vs", "type": "videoStatement", "properties": {"videoStatementConfig": {
            "start": "s1", "statements": {"s1": {"text": "hi", "duration": 1000}}}}}]}""")
        // The first screen's prompt is still open when rotate recreates the screen.
        refuseTheCamera()
        rotate()
        // The recreated screen asks again and shows a prompt of its own.
        refuseTheCamera()
        // Only one WebViewPermissionDialogFragment may remain, so the old screen's prompt did not
        // come back with the restored fragments.
        val prompts = (driver.top as HKMainActivity).supportFragmentManager.fragments.filterIsInstance<WebViewPermissionDialogFragment>()
        assertEquals(1, prompts.size)
        val camera = RuntimeEnvironment.getApplication().getString(R.string.hk_permission_camera)
        // The remaining prompt's message names the camera, and its negative button ends the module
        // with the permission error.
        val prompt = prompts.single().dialog as AlertDialog
        assertTrue(prompt.findViewById<TextView>(android.R.id.message)!!.text.contains(camera))
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("Camera permission denied", awaitResult("refused").errorMessage)
    }

    @Test
    fun aCameraGrantedInTheAppsSettingsStartsTheStatementOnComingBackAndARefusalPromptsAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        StandInMicrophone.say("hi")
        launchWorkflow("""{"modules": [{"id": "vs", "type": "videoStatement", "properties": {"videoStatementConfig": {
            "start": "s1", "statements": {"s1": {"text": "hi", "duration": 1000}}}}}]}""")
        // Refused with "don't ask again" (the system's answer): the prompt's Allow opens the app's settings.
        fun refuseAndOpenSettings() {
            val screen = refuseTheCamera()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // nextStartedActivity removes each started intent it returns, so generateSequence
            // drains them until one opens the app's details settings or none are left.
            check(runUntil { generateSequence { shadowOf(screen).nextStartedActivity }.any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS } }) { "no settings" }
        }
        refuseAndOpenSettings()
        // Coming back with the camera still refused leads to the request and the prompt again.
        driver.leaveAndComeBack()
        refuseAndOpenSettings()
        // The camera is granted while the app is away, as in the settings screen; coming back then
        // starts the statement without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        driver.leaveAndComeBack()
        val result = awaitResult("granted in the settings")
        assertEquals("auto_approved", result.status)
        assertTrue(File(result.data!!.videoStatementData["vs"]!!.videoPath!!).length() > 0)
    }
}
