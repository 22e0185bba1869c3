/*
 * Tests HKWebCoreActivity, the screen a remote config with useWebCore true selects once the device
 * has Play Store, Play Services and an enabled WebView. Each test serves that config and a
 * workflow and launches; loadPage then reports the page as finished, waits for the
 * HyperKYCModule.init(...) call and returns its JSON config with the callback that answers it. The
 * test calls the JSInterface bridge's execute methods as the page script would, and the screen
 * answers through HyperKYCModule.onNativeResponse(...) evaluations that awaitNativeResponse polls
 * and parses. The screen field is set once by awaitScreen and replaced when a test recreates the
 * activity.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.WindowManager
import androidx.test.platform.app.InstrumentationRegistry
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hypersnapsdk.activities.HVDocReviewActivity
import co.belrabex.hypersnapsdk.activities.HVDocsActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView
import stubs.StandInBackend
import stubs.StandInCamera
import stubs.StandInChip

/**
 * The web-core screen. No JavaScript runs under Robolectric, so each test plays the page
 * (assets/web_core/sdk.webcore.min.js): it calls the page's JSInterface object as the script does
 * and reads what the screen evaluates back.
 */
@RunWith(RobolectricTestRunner::class)
class WebCoreTest : HostRunner() {

    /**
     * Read again on each access rather than stored, since Robolectric gives each test a new
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Adds the package to Robolectric's package manager; the last test shows the error moving on
     * to the next prerequisite once a package is added.
     */
    private fun installed(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })

    /**
     * Sets the WebView provider that Robolectric reports; enabled false gives the disabled-WebView
     * error.
     */
    private fun webViewPackage(enabled: Boolean) = ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
        packageName = "com.google.android.webview"
        applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.webview"; this.enabled = enabled }
    })

    /**
     * Installs the three prerequisites that the last test leaves out one at a time; without them
     * the launch ends with error 127 instead of showing the web-core screen.
     */
    private fun deviceWithWebCorePrerequisites() {
        installed("com.android.vending")
        installed("com.google.android.gms")
        webViewPackage(enabled = true)
    }

    @After
    fun cleanUp() {
        System.clearProperty(StandInCamera.IMAGE_PROPERTY)
        // Listeners added with addEventListener are removed so they do not collect events of later
        // tests.
        HyperKyc.removeAllEventListeners()
    }

    private fun launchWebCore(workflow: String) {
        // The config turning on web core and the workflow are both served before launch, so the
        // screen chosen at launch is the web-core one.
        serve("remote-config/app", """{"useWebCore": true}""")
        serve("workflows/app/wf", workflow)
        launch()
    }

    private lateinit var screen: HKWebCoreActivity

    private fun awaitScreen() {
        check(driver.runUntil { driver.top is HKWebCoreActivity }) { "no web-core screen; top: ${driver.top}" }
        screen = driver.top as HKWebCoreActivity
    }

    /** The page loaded: what the screen evaluated to start it, and the callback the page answers on. */
    private fun loadPage(): Pair<JSONObject, (String) -> Unit> {
        // A test that recreated the screen has assigned it already; otherwise the first call waits
        // for the screen.
        if (!::screen.isInitialized) awaitScreen()
        val webView = page()
        // The page has loaded (as the web view's engine would report it).
        webView.webViewClient.onPageFinished(screen.webView, HKWebCoreActivity.BASE_URL)
        // Polls until the screen evaluates the init call, which the page finishing triggers.
        check(driver.runUntil { webView.lastEvaluatedJavascript?.startsWith("HyperKYCModule.init(") == true })
        val init = webView.lastEvaluatedJavascriptCallback
        // Strips the call around the argument, so "HyperKYCModule.init({...})" leaves "{...}"; the
        // lambda hands the page's return value for init to the screen, and the tests pass "null".
        return JSONObject(webView.lastEvaluatedJavascript.removePrefix("HyperKYCModule.init(").removeSuffix(")")) to
            { value: String -> init.onReceiveValue(value) }
    }

    private fun page() = shadowOf(screen.webView)

    /**
     * The object the screen registered under the name the script uses; its methods are what the
     * page calls.
     */
    private fun bridge() = page().getJavascriptInterface("JSInterface") as HKWebCoreActivity.JSInterface

    /** The page's last answer, once it [holds] (the page has more than one answer to wait for). */
    private fun awaitNativeResponse(holds: String = ""): JSONObject {
        // Only the last evaluated script is read; holds is a substring it must contain, such as
        // "mrz" for the chip read, to pick the wanted answer when several come one after another.
        check(driver.runUntil { page().lastEvaluatedJavascript.run { startsWith("HyperKYCModule.onNativeResponse(") && contains(holds) } })
        return JSONObject(page().lastEvaluatedJavascript.removePrefix("HyperKYCModule.onNativeResponse(").removeSuffix(")"))
    }

    @Test
    fun pageScansTheWorkflowsBarcodeAndEndsWithTheHostsResult() {
        val value = "web-core-scanned-value"
        showQr(value)
        deviceWithWebCorePrerequisites()
        val events = mutableListOf<String>()
        HyperKyc.addEventListener { events.add(it.toString()) }
        launchWebCore("""{"modules": [{"id": "scan", "type": "barcode"}]}""")

        // The page's html loads the SDK's script, which the screen serves from its assets.
        awaitScreen()
        // The html's first src attribute names the SDK's script, and intercepting a request for it
        // must return the asset, whose text declares HyperKYCModule.
        val html = page().lastLoadDataWithBaseURL
        assertEquals(HKWebCoreActivity.BASE_URL, html.baseUrl)
        val src = Regex("src=\"([^\"]+)\"").find(html.data)!!.groupValues[1]
        // Only the URL matters here; the other fields describe a plain GET of a subresource.
        val script = page().webViewClient.shouldInterceptRequest(screen.webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(src)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })!!
        assertTrue(script.data.bufferedReader().readText().contains("var HyperKYCModule"))

        val (config, initDone) = loadPage()
        // The transaction id in the init config is the one the host launched with, and it comes
        // back on the result.
        assertEquals("txn-1", config.getString("transactionId"))
        val module = config.getJSONObject("workflow").getJSONArray("modules").getJSONObject(0)
        // As init() does: the workflow starts, and its barcode module asks for a capture, which
        // waits for init() to return.
        bridge().handleEvent("""{"eventName": "workflowStarted"}""")
        // The tag is the module id that the config carries.
        bridge().executeBarcodeCapture(JSONObject().put("tag", module.getString("id")).toString())
        initDone("null")

        val response = awaitNativeResponse()
        assertEquals(value, JSONObject(response.getString("response")).getString("qr"))
        // The page ends the workflow through finish, with a status and extraData that the host's
        // result repeats.
        bridge().finish(
            JSONObject().put("status", "auto_approved")
                .put("extraData", JSONObject().put("scan", response.getString("response"))).toString()
        )
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals("txn-1", result.transactionId)
        assertEquals(value, JSONObject(result.data!!.extraData.getValue("scan")).getString("qr"))
        // The listener receives only the event the page sent through handleEvent, as compact JSON.
        assertEquals(listOf("""{"eventName":"workflowStarted"}"""), events)
    }

    @Test
    fun leavingTheScannerAnswersThePageWithACancellation() {
        // The camera is shown a QR code that is never read, since the scanner is left first.
        showQr("never read")
        deviceWithWebCorePrerequisites()
        launchWebCore("""{"modules": [{"id": "scan", "type": "barcode"}]}""")
        val (_, initDone) = loadPage()
        initDone("null")
        bridge().executeBarcodeCapture("""{"tag": "scan"}""")
        // The scanner is found by its class's simple name; pressing back on it is the
        // cancellation.
        check(driver.runUntil { driver.top?.javaClass?.simpleName == "HVQRScannerActivityInternal" })
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val response = awaitNativeResponse()
        // errorCode 3 with isOperationCancelledError true is the cancellation answer, the same
        // code the browser test gets when the browser is left.
        assertEquals(3, response.getInt("errorCode"))
        assertTrue(response.getBoolean("isOperationCancelledError"))
    }

    /** Points the stand-in camera at a dark card on white ([face]: a textured patch the face detector takes for a face). */
    private fun showPicture(face: Boolean) {
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) {
            // The card spans x 40..260 and y 60..240, 221 by 181 dark grey pixels; with face true
            // the whole image is the checkerboard and the card is not drawn.
            val inside = x in 40..260 && y in 60..240
            image.setRGB(x, y, when {
                face -> if ((x / 30 + y / 30) % 2 == 0) 0x282828 else 0x969696
                inside -> Color.DARK_GRAY.rgb
                else -> 0xFFFFFF
            })
        }
        // A random name gives each call its own file, so a second picture does not overwrite the
        // first.
        val file = File(folder.root, "picture-${UUID.randomUUID()}.png")
        ImageIO.write(image, "png", file)
        StandInCamera.show(file)
        // Granting the camera here lets capture start without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Presses the capture screen's button once it is enabled; [done] then holds. */
    private fun pressCapture(done: () -> Boolean) {
        // Waits, with the window shown, for the capture button to be enabled, clicks it once, then
        // waits for done.
        check(runShown { driver.top?.findViewById<View>(R.id.btnCapture)?.isEnabled == true }) { "no capture; top: ${driver.top}" }
        driver.top!!.findViewById<View>(R.id.btnCapture)!!.performClick()
        check(runShown(done)) { "capture never finished; top: ${driver.top}" }
    }

    @Test
    fun pagesDocumentAndFaceCapturesAnswerThePage() {
        deviceWithWebCorePrerequisites()
        launchWebCore("""{"modules": [{"id": "idFront", "type": "document", "properties": {"side": "front"}},
            {"id": "selfie", "type": "face"}]}""")
        val (config, initDone) = loadPage()
        initDone("null")

        // The document module, as the page asks for it.
        showPicture(face = false)
        // The document request carries the OCR URL from the init config, an id_card document type
        // and allowUpload false.
        bridge().executeDocCapture(JSONObject().put("tag", "idFront").put("side", "front")
            .put("ocrUrl", config.getString("documentOcrUrl")).put("ocrParams", JSONObject().put("documentType", "id_card"))
            .put("allowUpload", false).toString())
        // As the document module's tests do: capture is pressed until the camera takes it.
        check(driver.runUntil {
            (driver.top as? HVDocsActivity)?.findViewById<View>(R.id.btnCapture)?.takeIf { it.isEnabled }?.performClick()
            driver.top is HVDocReviewActivity
        }) { "no review screen; top: ${driver.top}" }
        // Confirming on the review screen answers the page with the OCR body, the image and the
        // retry count.
        driver.top!!.findViewById<View>(R.id.btnConfirm)!!.performClick()
        val document = awaitNativeResponse()
        val ocr = JSONObject(document.getString("responseBody")).getJSONObject("result")
        assertEquals("front", ocr.getString("documentSide"))
        assertEquals("id_card", ocr.getJSONObject("fields").getString("documentType"))
        assertTrue(document.getString("image").isNotEmpty())
        assertEquals(1, document.getInt("noOfRetries"))

        // The face module.
        showPicture(face = true)
        bridge().executeFaceCapture(JSONObject().put("tag", "selfie").put("url", config.getString("livenessUrl"))
            .put("headers", config.getJSONObject("headers")).put("showInstruction", false)
            .put("allowedStatusCodes", org.json.JSONArray().put(200)).toString())
        // The liveness answer is the one carrying responseBodyRaw.
        pressCapture { page().lastEvaluatedJavascript.contains("responseBodyRaw") }
        val face = awaitNativeResponse()
        assertEquals("pass", JSONObject(face.getString("responseBodyRaw")).getJSONObject("result").getJSONObject("summary").getString("action"))
        assertTrue(File(face.getString("croppedFaceImagePath")).isFile)
        // The liveness call carried the transaction id as a header, taken from the headers in the
        // init config.
        assertEquals("txn-1", backend.received(StandInBackend.LIVENESS_PATH).single().headers["transactionid"])
        // The capture SDK's events name the SDK's version, as on the native screen.
        check(runShown {
            // runShown keeps frames and windows going while the capture SDK's analytics upload is
            // awaited.
            backend.received("/analytics/events").map { JSONObject(it.body) }.any { it.optString("hvEventName") == "track_events" }
        })
        val event = backend.received("/analytics/events").map { JSONObject(it.body) }.first { it.optString("hvEventName") == "track_events" }
        assertEquals("2.7.2", event.getJSONObject("sdk").getString("hyperkycVersion"))
    }

    /**
     * A page with an empty workflow, initialized and ready for bridge calls.
     */
    private fun pageReady() {
        deviceWithWebCorePrerequisites()
        launchWebCore("""{"modules": []}""")
        loadPage().second("null")
    }

    @Test
    @Config(shadows = [StandInChip.DeviceIsoDep::class])
    fun pagesNfcReaderAndWebViewModulesAnswerThePage() {
        // The NFC feature and an enabled adapter are set before the screen starts, so the reader
        // can register with the adapter.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val adapter = NfcAdapter.getDefaultAdapter(app)
        shadowOf(adapter).setEnabled(true)
        pageReady()

        // The NFC module, its instruction first; then the stand-in chip is held to the device.
        val mrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<" + "L898902C36UTO7408122F1204159ZE184226B<<<<<10"
        // StandInChip is built below with the same document number and dates that the module is
        // given here.
        bridge().executeNfcReader(JSONObject().put("tag", "chip").put("showInstruction", true).put("allowRetry", true)
            .put("documentNumber", "L898902C3").put("dateOfBirth", "740812").put("dateOfExpiry", "120415").toString())
        // Continue on the instruction screen, then the reader's waiting view.
        awaitVisible(R.id.btnContinue).performClick()
        awaitVisible(R.id.ui_states_layout)
        val chip = StandInChip("L898902C3", "740812", "120415", mrz)
        // Rebuilds the PendingIntent the reader registered with the adapter and delivers it as a
        // new intent carrying the tag, as Android does when a chip is held to the device.
        fun present(tag: Tag) = driver.newIntent(Intent(shadowOf(shadowOf(adapter).intent).savedIntent)
            .setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.id))
        // Taken away mid-read: the reader offers Retry, and the chip held again is read.
        present(chip.tagRemovedAfter(4))
        awaitVisible(R.id.btnRetry).performClick()
        present(chip.tag())
        // The answer is picked by its "mrz" text, and its mrz field is the chip's full MRZ.
        assertEquals(mrz, JSONObject(awaitNativeResponse("mrz").getString("response")).getString("mrz"))

        // A web view module shown over the page: what its page sends reaches the web-core page.
        val url = backend.baseUrl() + "pages/where.html"
        // The module's page URL is served by the test backend, with data passed along as a JSON
        // string.
        bridge().executeWebViewModule(JSONObject().put("tag", "where").put("url", url).put("data", """{"name":"Ada"}""").toString())
        var shown: WebViewFragment? = null
        check(driver.runUntil {
            // The first resumed WebViewFragment is taken as the module's page.
            shown = screen.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().firstOrNull { it.isResumed }
            shown != null
        })
        // The fragment loaded exactly the module's URL.
        assertEquals(url, shadowOf(shown!!.webView).lastLoadedUrl)
        (shadowOf(shown!!.webView).getJavascriptInterface("WebViewJSInterface") as WebViewFragment.WebViewJSInterface)
            .onResult("""{"city":"Paris"}""")
        assertEquals("""{"city":"Paris"}""", awaitNativeResponse("Paris").getString("response"))
        // The fragment is removed once it has answered the web-core page.
        assertTrue(driver.runUntil { screen.supportFragmentManager.fragments.isEmpty() })
    }

    @Test
    fun inAppBrowsersRedirectReachesThePageAlsoOnARecreatedScreenAndLeavingItIsAnError() {
        pageReady()
        val module = JSONObject().put("tag", "where").put("url", backend.baseUrl() + "pages/where.html")
            .put("openInAppBrowser", true).toString()
        // The redirect that ends the browser module; its query text picks the answer out.
        val redirect = "hyperkyc://redirect/done?status=approved"
        bridge().executeWebViewModule(module)
        check(driver.runUntil { driver.top is HKBrowserActivity })
        // Starting a browsable VIEW intent for the redirect from the browser activity is how the
        // redirect reaches the app.
        driver.top!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(redirect, awaitNativeResponse("approved").getString("response"))

        // Back from the browser without the redirect: the user left it.
        bridge().executeWebViewModule(module)
        check(driver.runUntil { driver.top is HKBrowserActivity })
        // Resuming the browser with no redirect having arrived counts as the user leaving it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(driver.top)
        assertEquals(3, awaitNativeResponse("errorCode").getInt("errorCode"))

        // The process dies while the browser is open. The recreated screen keeps the browser's
        // answer until its page, loaded again, asks for the module again.
        bridge().executeWebViewModule(module)
        check(driver.runUntil { driver.top is HKBrowserActivity })
        val browserIntent = driver.top!!.intent
        val saved = Bundle()
        // The web-core screen's state is saved and a new screen is built from it; the browser's
        // result is then delivered to the new screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        screen = Robolectric.buildActivity(HKWebCoreActivity::class.java, screen.intent).setup(saved).get()
        shadowOf(screen).receiveResult(browserIntent, Activity.RESULT_OK,
            Intent().putExtra("moduleId", "where").putExtra("response", "$redirect&again=1"))
        // The new screen's page loads again and init returns; the kept answer is sent only when
        // the page asks for the same module again.
        loadPage().second("null")
        bridge().executeWebViewModule(module)
        assertEquals("$redirect&again=1", awaitNativeResponse("again").getString("response"))
    }

    @Test
    fun secureWorkflowsScreensAreSecureAndItsFaceModuleAsksForConsent() {
        deviceWithWebCorePrerequisites()
        // The workflow's secure property must set FLAG_SECURE on the web-core screen and on the
        // capture SDK's consent screen.
        launchWebCore("""{"properties": {"secure": true}, "modules": [{"id": "selfie", "type": "face", "properties": {"showConsent": true}}]}""")
        val (config, initDone) = loadPage()
        initDone("null")
        // True when the FLAG_SECURE bit is set in the window's layout flags.
        val secure = { activity: Activity? -> activity!!.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        assertTrue(driver.runUntil { secure(screen) })
        bridge().executeFaceCapture(JSONObject().put("tag", "selfie").put("url", config.getString("livenessUrl"))
            .put("headers", config.getJSONObject("headers")).put("showConsent", true)
            .put("allowedStatusCodes", org.json.JSONArray().put(200)).toString())
        check(runShown { driver.top?.javaClass?.simpleName == "HVConsentActivity" }) { "no consent screen; top: ${driver.top}" }
        assertTrue(secure(driver.top))
    }

    @Test
    fun aDeviceLackingAWebCorePrerequisiteEndsWithError127() {
        // Each attempt relaunches with one more prerequisite in place, so the message moves on to
        // the next missing one; every result must be an error with code 127.
        val expected = mutableListOf<String>()
        val got = mutableListOf<Pair<Int?, String?>>()
        fun attempt(message: String) {
            expected += message
            launchWebCore("""{"modules": []}""")
            val result = awaitResult()
            assertEquals("error", result.status)
            got += result.errorCode to result.errorMessage
        }
        attempt("Google Play Store is not installed.")
        installed("com.android.vending")
        attempt("Google Play Services is not installed.")
        installed("com.google.android.gms")
        attempt("Android System WebView is not installed.")
        webViewPackage(enabled = false)
        attempt("Android System WebView is disabled.")
        assertEquals(expected.map { 127 to it }, got)
    }
}
