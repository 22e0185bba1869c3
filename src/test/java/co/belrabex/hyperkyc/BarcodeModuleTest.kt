/*
 * Runs the barcode module end to end. A QR is put before the camera, camera permission is granted
 * or denied on the Robolectric application, and the scan is read back from the workflow result.
 * Cases cover a plain value, XML parsed into fields, broken XML, the permission prompt, and back.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.Dialog
import android.widget.TextView
import co.belrabex.hypersnapsdk.utils.Utils
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StandInCamera

@RunWith(RobolectricTestRunner::class)
class BarcodeModuleTest : HostRunner() {

    private val scanWorkflow = """{"modules": [{"id": "scan", "type": "barcode"}]}"""

    private fun cameraPermission(granted: Boolean) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (granted) app.grantPermissions(Manifest.permission.CAMERA) else app.denyPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun putTheCameraDown() {
        // System properties live for the whole JVM, so a QR shown in one test would otherwise
        // carry into the next.
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
    }

    @Test
    fun scannedQrValueComesBackInTheResult() {
        val value = "run-scanned-value"
        showQr(value)
        cameraPermission(granted = true)
        launchWorkflow(scanWorkflow)
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        val scan = result.data!!.barcodeData["scan"]!!
        assertEquals(value, scan.qr)
        assertEquals("success", scan.status)
    }

    @Test
    fun idQrXmlComesBackParsedIntoItsFields() {
        val xml = """<?xml version="1.0" encoding="UTF-8"?><PrintLetterBarcodeData uid="987654321012" """ +
            """name="Ada Lovelace" gender="F" yob="1990" house="12" street="Main Road" vtc="Springfield" pc="560001"/>"""
        showQr(xml)
        cameraPermission(granted = true)
        launchWorkflow(scanWorkflow)
        val scan = awaitResult().data!!.barcodeData["scan"]!!
        assertEquals(xml, scan.qr)
        // Each attribute of the root element comes back as a field of the same name, while qr
        // keeps the raw XML.
        assertEquals("Ada Lovelace", scan.fields["name"])
        assertEquals("F", scan.fields["gender"])
        assertEquals("1990", scan.fields["yob"])
        assertEquals("560001", scan.fields["pc"])
    }

    @Test
    fun aBrokenIdQrIsStillReturnedAndItsParseErrorReachesTheCrashEndpoint() {
        // Points the crash reporter at the test backend; the trailing 1 is the project whose
        // envelope path is watched.
        System.setProperty("belvera.dsn", "http://key@" + backend.baseUrl().removePrefix("http://") + "1")
        try {
            val broken = """<PrintLetterBarcodeData uid="987654321012" name="""
            showQr(broken)
            launchWorkflow(scanWorkflow)
            // A parse failure does not drop the scan: the raw text is still the result.
            assertEquals(broken, awaitResult().data!!.barcodeData["scan"]!!.qr)
            check(driver.runUntil { backend.received("/api/1/envelope/").isNotEmpty() }) { "no report" }
            val report = String(backend.received("/api/1/envelope/").single().bytes, Charsets.UTF_8)
            // The reported message carries the prefix XMLToJSON puts on every parse failure.
            assertTrue(report, report.contains("Not well-formed XML"))
        } finally {
            System.clearProperty("belvera.dsn")
            belvera.BelveRa.instance().endSession()
        }
    }

    @Test
    fun anIdQrEndingWithItsElementStillOpenIsRefusedAsNotWellFormed() {
        val error = assertThrows(IOException::class.java) {
            // The start tag is never closed. Whether the parser fails or XMLToJSON finds the
            // element still open at the end, the message starts the same way.
            Utils.XMLToJSON("""<PrintLetterBarcodeData uid="2345 6789 0123" name="Asha Rao" gender="F" yob="1991" pc="411001">""")
        }
        assertTrue(error.message, error.message!!.startsWith("Not well-formed XML"))
    }

    private fun awaitPermissionPrompt(): Dialog {
        // Polls until a dialog is showing and fails with a message otherwise.
        check(driver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no permission prompt" }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun refusingTheCameraPromptEndsTheModuleWithItsError() {
        showQr("never read")
        cameraPermission(granted = false)
        launchWorkflow(scanWorkflow)
        val prompt = awaitPermissionPrompt()
        assertEquals("Allow camera access", prompt.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // Cancelling the prompt counts as refusing it.
        prompt.cancel()
        val result = awaitResult()
        assertEquals("error", result.status)
        // The error code is pinned, and the message names the refused permission at its end.
        assertEquals(45, result.errorCode)
        assertTrue(result.errorMessage!!.endsWith(Manifest.permission.CAMERA))
    }

    @Test
    fun allowingOnThePromptAsksForTheCameraAndScans() {
        val value = "allowed-after-the-prompt"
        showQr(value)
        cameraPermission(granted = false)
        launchWorkflow(scanWorkflow)
        awaitPermissionPrompt().findViewById<TextView>(R.id.btnAllow)!!.performClick()
        val scanner = driver.top!!
        val request = shadowOf(scanner).lastRequestedPermission
        // After Allow, exactly one permission is asked for: the camera.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Granted first so that a later permission check agrees with the result passed in.
        cameraPermission(granted = true)
        // 0 is PackageManager.PERMISSION_GRANTED.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertEquals(value, awaitResult().data!!.barcodeData["scan"]!!.qr)
    }

    @Test
    fun backOnTheScannerCancelsTheWorkflow() {
        cameraPermission(granted = true)
        launchWorkflow(scanWorkflow)
        // Waits for the scanner activity itself, so back reaches it and not an earlier screen.
        check(driver.runUntil { driver.top?.javaClass?.simpleName == "HVQRScannerActivityInternal" })
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val result = awaitResult()
        assertEquals("user_cancelled", result.status)
        // Back ends the whole workflow as user_cancelled, with its own error code.
        assertEquals(3, result.errorCode)
    }
}
