/*
 * Drives the document-capture module through a one-module workflow under Robolectric. A picture
 * drawn with Java2D is put before StandInCamera, capture is pressed until the review screen shows
 * it, and the confirmed picture is sent for OCR. Each test checks what comes back in
 * docData["idFront"], or the error the workflow ends with, and counts the OCR requests the backend
 * received. The camera permission is granted before each test and the camera's picture property is
 * cleared after it, so no picture or grant from one test carries into the next. Waits go through
 * driver.runUntil, whose Boolean answer is passed to check so a stalled flow fails with the top
 * activity named.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import co.belrabex.hypersnapsdk.activities.HVDocReviewActivity
import co.belrabex.hypersnapsdk.activities.HVDocsActivity
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StandInBackend
import stubs.StandInCamera

@RunWith(RobolectricTestRunner::class)
class DocumentModuleTest : HostRunner() {

    /**
     * Builds a workflow with one front-side document module. allowUpload and pages are spliced in
     * as raw JSON literals. The OCR parameters set holder to {inputs.name}, and the first test
     * launches with name Ada and expects Ada back among the OCR fields.
     */
    private fun docWorkflow(allowUpload: Boolean = false, pages: Int = 1) = """{"modules": [{"id": "idFront", "type": "document",
        "properties": {"side": "front", "allowUpload": $allowUpload, "pages": $pages,
                       "ocrParams": {"documentType": "id_card", "holder": "{inputs.name}"}}}]}"""

    /** A picture of a document: a dark card with a line of text, on white. */
    private fun documentImage(width: Int = 640, height: Int = 400): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, width, height)
        graphics.color = Color.DARK_GRAY
        // The card covers the middle three quarters. With the default 640×400 it spans x 80 to 560
        // and y 50 to 350; at 800×500 it spans x 100 to 700 and y 62 to 437.
        graphics.fillRect(width / 8, height / 8, width * 3 / 4, height * 3 / 4)
        graphics.color = Color.WHITE
        graphics.font = Font(Font.SANS_SERIF, Font.BOLD, 24)
        // The text starts a quarter across and halfway down, inside the card: at (160, 200) for
        // 640×400.
        graphics.drawString("IDENTITY CARD", width / 4, height / 2)
        graphics.dispose()
        // A random file name lets one test draw several pictures without overwriting an earlier
        // one.
        return File(folder.root, "doc-${UUID.randomUUID()}.png").also { ImageIO.write(image, "png", it) }
    }

    /** A picture with nothing in it: white all over. */
    private fun blankImage(): File {
        // Same size as the default document picture, but with no card and no text; showOcrError
        // expects the OCR to find no document in it.
        val image = BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, 640, 400)
        graphics.dispose()
        return File(folder.root, "blank-${UUID.randomUUID()}.png").also { ImageIO.write(image, "png", it) }
    }

    @Before
    fun allowTheCamera() {
        // Granted before every test so the document screen opens without a prompt;
        // refusingTheCameraPromptEndsTheModuleWithItsError denies it again inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun putTheCameraDown() {
        // Clearing the property means a later test's camera has no picture unless that test calls
        // show itself.
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
    }

    /** Presses capture once the camera is up, until the review screen shows the picture. */
    private fun capture(): HVDocReviewActivity {
        // Each pass clicks capture only if the button is enabled, and the loop stops once
        // HVDocReviewActivity is on top. If btnCapture is missing, the !! throws at once.
        check(driver.runUntil {
            val top = driver.top
            if (top is HVDocsActivity) top.findViewById<View>(R.id.btnCapture)!!.takeIf { it.isEnabled }?.performClick()
            top is HVDocReviewActivity
        }) { "no review screen; top: ${driver.top}" }
        return driver.top as HVDocReviewActivity
    }

    private fun awaitDocScreen(): HVDocsActivity {
        check(driver.runUntil { driver.top is HVDocsActivity }) { "no document screen; top: ${driver.top}" }
        return driver.top as HVDocsActivity
    }

    /**
     * Tests count these requests to tell how many pictures were sent for reading.
     */
    private fun ocrRequests() = backend.received(StandInBackend.OCR_PATH)

    @Test
    fun capturedRetakenAndConfirmedDocumentComesBackWithItsOcrFields() {
        StandInCamera.show(documentImage())
        launchWorkflow(docWorkflow(), mapOf("name" to "Ada"))
        awaitDocScreen()

        val firstReview = capture()
        // The review screen's intent carries the captured file's path as imageUri. The path is
        // kept so the test can check later that the retake deleted the file.
        val firstPicture = File(firstReview.intent.getStringExtra("imageUri")!!)
        assertTrue(firstPicture.exists())
        firstReview.findViewById<View>(R.id.btnRetake)!!.performClick()
        awaitDocScreen()
        // The retake is shown a different, 800×500 picture than the first capture.
        StandInCamera.show(documentImage(800, 500))
        capture().findViewById<View>(R.id.btnConfirm)!!.performClick()

        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        val doc = result.data!!.docData["idFront"]!!
        assertFalse("the retaken picture is gone", firstPicture.exists())
        val picture = File(doc.docImagePath!!)
        assertTrue(picture.exists())
        assertEquals(0xFF, picture.readBytes()[0].toInt() and 0xFF)
        assertEquals("front", doc.side)
        assertEquals(200, doc.statusCode)
        // Two captures, the first retaken, count as two attempts even though only one picture is
        // confirmed.
        assertEquals(2, doc.attemptsCount)
        val ocr = JSONObject(doc.responseBodyRaw!!).getJSONObject("result")
        assertEquals("front", ocr.getString("documentSide"))
        assertEquals("id_card", ocr.getJSONObject("fields").getString("documentType"))
        assertEquals("Ada", ocr.getJSONObject("fields").getString("holder"))
        // The OCR answer describes the image it received. Its width must match the saved picture's
        // decoded width, and its byte count must match the saved file's length, which ties
        // docImagePath to the picture that was actually sent.
        assertEquals(ImageIO.read(picture).width, ocr.getJSONObject("image").getInt("width"))
        assertEquals(picture.length().toInt(), ocr.getJSONObject("image").getInt("bytes"))

        // single() fails unless there was exactly one OCR request: the retaken picture was never
        // read.
        val request = ocrRequests().single()
        assertEquals("txn-1", request.headers["transactionid"])
        assertEquals("app", request.headers["appid"])
    }

    @Test
    fun pagesAreReviewedOneByOneAndAPageThatCantBeShownIsTakenAgain() {
        StandInCamera.show(documentImage())
        launchWorkflow(docWorkflow(pages = 2))
        val docScreen = awaitDocScreen()
        val hint = docScreen.findViewById<TextView>(R.id.tvDocHint)!!
        // The capture hint ends with the page counter and starts on page 1 of 2.
        assertTrue(hint.text.endsWith("(page 1 of 2)"))
        val captureButton = docScreen.findViewById<View>(R.id.btnCapture)!!
        // Presses capture until the hint moves to page 2 and the button is enabled again. It never
        // presses once page 2 is showing, so when the loop ends only the first page has been
        // taken.
        check(driver.runUntil {
            val secondPage = hint.text.endsWith("(page 2 of 2)")
            if (!secondPage && captureButton.isEnabled) captureButton.performClick()
            secondPage && captureButton.isEnabled
        })
        System.clearProperty(StandInCamera.IMAGE_PROPERTY) // the camera sees nothing: an empty picture
        val review = capture()
        // The error names page 2, and confirm stays disabled while that page can't be shown.
        val error = awaitVisible(R.id.tvReviewError) as TextView
        assertEquals("Page 2 could not be shown: take it again.", error.text.toString())
        assertFalse(review.findViewById<View>(R.id.btnConfirm)!!.isEnabled)
        val page = review.findViewById<TextView>(R.id.tvPage)!!
        assertEquals("Page 2 of 2", page.text.toString())
        // Paging back shows page 1's picture in ivDocReview despite the bad page 2. Paging forward
        // returns to page 2 before the retake.
        review.findViewById<View>(R.id.btnPreviousPage)!!.performClick()
        assertEquals("Page 1 of 2", page.text.toString())
        assertTrue(review.findViewById<ImageView>(R.id.ivDocReview)!!.drawable != null)
        review.findViewById<View>(R.id.btnNextPage)!!.performClick()
        // The page paths are read before the retake so the replaced file can be checked as
        // deleted.
        val pages = review.intent.getStringArrayListExtra("pages")!!
        review.findViewById<View>(R.id.btnRetake)!!.performClick()

        // The retake returns to the capture screen at page 2, not page 1: only the bad page is
        // taken again.
        check(driver.runUntil { driver.top is HVDocsActivity && hint.text.endsWith("(page 2 of 2)") })
        assertFalse("the retaken page is gone", File(pages[1]).exists())
        StandInCamera.show(documentImage(800, 500))
        val second = capture()
        // The error's visibility is read only once reviewLoader is GONE, so the check sees the
        // finished review.
        check(driver.runUntil { second.findViewById<View>(R.id.reviewLoader)!!.visibility == View.GONE })
        assertEquals(View.GONE, second.findViewById<View>(R.id.tvReviewError)!!.visibility)
        val retaken = second.intent.getStringArrayListExtra("pages")!!
        // Page 1 keeps its first path; only page 2 got a new file.
        assertEquals(pages[0], retaken[0])
        second.findViewById<View>(R.id.btnConfirm)!!.performClick()

        val doc = awaitResult().data!!.docData["idFront"]!!
        assertEquals("each page is read, the last one's answer ends the capture", 2, ocrRequests().size)
        // docImagePath is the last page's file, retaken[1].
        assertEquals(retaken[1], doc.docImagePath)
        assertEquals(200, doc.statusCode)
    }

    /** A blank picture confirmed: the OCR finds no document, and its reason shows with the module's retry. */
    private fun showOcrError(): View {
        StandInCamera.show(blankImage())
        launchWorkflow(docWorkflow())
        awaitDocScreen()
        capture().findViewById<View>(R.id.btnConfirm)!!.performClick()
        val retry = awaitVisible(R.id.btnRetry)
        // The retry screen's title carries the OCR's reason text.
        assertEquals("no document found in the image", driver.top!!.findViewById<TextView>(R.id.tvRetryTitle)!!.text.toString())
        return retry
    }

    @Test
    fun ocrErrorOffersTheModuleRetryWhichCapturesAgain() {
        val retry = showOcrError()
        // One OCR request so far, for the blank picture.
        assertEquals(1, ocrRequests().size)
        assertNull("the module's failure ends nothing yet", host.result)

        // The retry captures anew, so a real document picture is put before the camera first. The
        // second confirm brings the total to two OCR requests.
        StandInCamera.show(documentImage())
        retry.performClick()
        awaitDocScreen()
        capture().findViewById<View>(R.id.btnConfirm)!!.performClick()
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals(200, result.data!!.docData["idFront"]!!.statusCode)
        assertEquals(2, ocrRequests().size)
    }

    @Test
    fun backOnTheOcrErrorLeavesTheWorkflow() {
        showOcrError()
        // Back on the OCR retry ends the workflow with error code 103, the same code EntryTest
        // expects for back on the config retry screen.
        driver.top!!.onBackPressed()
        assertEquals(103, awaitResult().errorCode)
    }

    @Test
    fun pictureFromTheGalleryIsReviewedAndRead() {
        launchWorkflow(docWorkflow(allowUpload = true))
        val docScreen = awaitDocScreen()
        val gallery = docScreen.findViewById<View>(R.id.btnGallery)!!
        // allowUpload true is what makes btnGallery visible.
        assertEquals(View.VISIBLE, gallery.visibility)
        gallery.performClick()
        // Robolectric records the intent the gallery button started for a result instead of
        // running it, and the test answers that intent by hand below.
        val pick = shadowOf(docScreen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val picked = documentImage(1000, 600)
        val uri = Uri.parse("content://media/external/images/media/42")
        // The content URI is served from the picked file through the shadow content resolver, so
        // the module reads the file's bytes when it opens the URI.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, FileInputStream(picked))
        // Returning RESULT_OK with the URI as data plays the user picking the picture.
        shadowOf(docScreen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        check(driver.runUntil { driver.top is HVDocReviewActivity })
        driver.top!!.findViewById<View>(R.id.btnConfirm)!!.performClick()

        val doc = awaitResult().data!!.docData["idFront"]!!
        // The saved picture is the picked file byte for byte, it counts as one attempt, and the
        // OCR width of 1000 is the picked picture's.
        assertTrue(File(doc.docImagePath!!).readBytes().contentEquals(picked.readBytes()))
        assertEquals(1, doc.attemptsCount)
        assertEquals(1000, JSONObject(doc.responseBodyRaw!!).getJSONObject("result").getJSONObject("image").getInt("width"))
    }

    @Test
    fun flashTurnsOnAndOffAndTheBackButtonAsksThenCancelsTheWorkflow() {
        StandInCamera.show(documentImage())
        launchWorkflow(docWorkflow())
        // The button's text follows the flash state, and StandInCamera.flashMode reports the mode
        // the camera was set to.
        val flash = awaitVisible(R.id.btnFlash) as TextView
        flash.performClick()
        assertEquals("on", StandInCamera.flashMode())
        assertEquals("Flash on", flash.text.toString())
        flash.performClick()
        assertEquals("off", StandInCamera.flashMode())
        // ivBack opens a confirmation AlertDialog. Its positive button ends the workflow as
        // user_cancelled with code 3, before any OCR request is made.
        awaitDocScreen().findViewById<View>(R.id.ivBack)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val result = awaitResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(3, result.errorCode)
        assertTrue(ocrRequests().isEmpty())
    }

    @Test
    fun refusingTheCameraPromptEndsTheModuleWithItsError() {
        // Overrides the grant made in allowTheCamera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        launchWorkflow(docWorkflow())
        check(driver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no permission prompt" }
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("Allow camera access", prompt.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Cancelling the prompt ends the module with status error and code 45, and the message
        // ends with the permission's name.
        prompt.cancel()
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(45, result.errorCode)
        assertTrue(result.errorMessage!!.endsWith(Manifest.permission.CAMERA))
    }
}
