package co.belrabex.hyperkyc

import android.Manifest
import android.app.Dialog
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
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

    /** Points the stand-in camera at a QR image of [text], made for this run. */
    private fun showQr(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        val file = File(folder.root, "qr-${UUID.randomUUID()}.png")
        ImageIO.write(image, "png", file)
        StandInCamera.show(file)
    }

    private fun cameraPermission(granted: Boolean) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        if (granted) app.grantPermissions(Manifest.permission.CAMERA) else app.denyPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun putTheCameraDown() {
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
    }

    @Test
    fun scannedQrValueComesBackInTheResult() {
        val value = "run-${UUID.randomUUID()}"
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
        assertEquals("Ada Lovelace", scan.fields["name"])
        assertEquals("F", scan.fields["gender"])
        assertEquals("1990", scan.fields["yob"])
        assertEquals("560001", scan.fields["pc"])
    }

    private fun awaitPermissionPrompt(): Dialog {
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
        prompt.cancel()
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(45, result.errorCode)
        assertTrue(result.errorMessage!!.endsWith(Manifest.permission.CAMERA))
    }

    @Test
    fun allowingOnThePromptAsksForTheCameraAndScans() {
        val value = "allowed-${UUID.randomUUID()}"
        showQr(value)
        cameraPermission(granted = false)
        launchWorkflow(scanWorkflow)
        awaitPermissionPrompt().findViewById<TextView>(R.id.btnAllow)!!.performClick()
        val scanner = driver.top!!
        val request = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        cameraPermission(granted = true)
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertEquals(value, awaitResult().data!!.barcodeData["scan"]!!.qr)
    }

    @Test
    fun backOnTheScannerCancelsTheWorkflow() {
        cameraPermission(granted = true)
        launchWorkflow(scanWorkflow)
        check(driver.runUntil { driver.top?.javaClass?.simpleName == "HVQRScannerActivityInternal" })
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val result = awaitResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(3, result.errorCode)
    }
}
