/*
 * Drives the web view module of a workflow under Robolectric. Each test launches a two-module
 * workflow: a web page first, then an API call to api/record. The page's side is played by calling
 * the fragment's JavaScript interface directly, and the replies are read back from the scripts the
 * fragment evaluates in the shadow web view. openPage fires onPageFinished and waits for initData,
 * so every in-page test starts after the page has its data. The browser tests set openInAppBrowser
 * and follow HKBrowserActivity through the deep-link redirect, including to a workflow screen
 * rebuilt from saved state.
 */
package co.belrabex.hyperkyc

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.HKRedirectionActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebViewModuleTest : HostRunner() {

    /**
     * These are getters, not stored values, so each read goes to the current application and to
     * the backend's current base URL.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val pageUrl get() = backend.baseUrl() + "pages/where.html"

    /**
     * The page module's data is a template, so with the input name "Ada" the page is handed
     * {"name":"Ada"}. record runs after the page module, so its call count shows that the workflow
     * went on.
     */
    private fun webViewWorkflow(openInAppBrowser: Boolean = false) = """
        {"modules": [
           {"id": "where", "type": "webview",
            "properties": {"url": "$pageUrl", "openInAppBrowser": $openInAppBrowser, "showBackButton": true, "data": {"name": "{inputs.name}"}}},
           {"id": "record", "type": "api", "properties": {"url": "api/record", "requestBody": {"done": true}}}
         ]}"""

    /** Launches the web view workflow and plays the page up to the SDK handing it its data. */
    private fun openPage(): WebViewFragment {
        // Serves a test resource at pages/where.html, the path that pageUrl points to.
        serveFile("pages/where.html", javaClass.getResource("/pages/webview-module.html")!!.readText())
        launchWorkflow(webViewWorkflow(), mapOf("name" to "Ada"))
        var fragment: WebViewFragment? = null
        // Waits for the workflow screen to hold a resumed WebViewFragment; check fails, naming the
        // top activity, if runUntil gives up.
        check(driver.runUntil {
            fragment = (driver.top as? HKMainActivity)?.supportFragmentManager?.fragments
                ?.filterIsInstance<WebViewFragment>()?.firstOrNull()?.takeIf { it.isResumed }
            fragment != null
        }) { "no web view on ${driver.top}" }
        val webView = fragment!!.webView
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        // The shadow web view does not fetch pages, so page-finished is fired by hand; the next
        // line then waits for the initData call carrying the module's data and the language 'en'.
        shadowOf(webView).webViewClient.onPageFinished(webView, pageUrl)
        fragment!!.awaitScript("initData({\"name\":\"Ada\"}, 'en')")
        return fragment!!
    }

    private fun WebViewFragment.shadow(): ShadowWebView = shadowOf(webView)

    /**
     * Returns the object the fragment registered under WebViewJSInterface, so tests call the same
     * methods the page's script would.
     */
    private fun WebViewFragment.page() =
        shadow().getJavascriptInterface("WebViewJSInterface") as WebViewFragment.WebViewJSInterface

    /**
     * Compares only the most recently evaluated script, trimmed, and polls until it equals the
     * expected text.
     */
    private fun WebViewFragment.awaitScript(script: String) {
        val last = { shadow().lastEvaluatedJavascript?.trim() }
        check(driver.runUntil { last() == script }) { "last script: ${last()}" }
    }

    /**
     * The fix's time is set ageMs in the past, so tests can offer a fresh fix (60 s old) or a
     * stale one (two hours old).
     */
    private fun location(provider: String, latitude: Double, longitude: Double, ageMs: Long) =
        Location(provider).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 8f
            time = System.currentTimeMillis() - ageMs
        }

    private fun locationManager() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun locationAnswer(fragment: WebViewFragment): Pair<String, String> {
        val prefix = "window.nativeLocationResultCallback("
        check(driver.runUntil { fragment.shadow().lastEvaluatedJavascript?.startsWith(prefix) == true })
        val args = fragment.shadow().lastEvaluatedJavascript.removePrefix(prefix).removeSuffix(")")
        // Splits the callback's two arguments, location then error, without parsing JSON. If the
        // location is the literal null, the split falls after its 4 characters; otherwise the
        // error must be null, and the split falls at the last ", null". For example, "null, {...}"
        // gives ("null", "{...}") and "{...}, null" gives ("{...}", "null").
        val split = if (args.startsWith("null")) 4 else args.lastIndexOf(", null")
        return args.substring(0, split) to args.substring(split).removePrefix(", ")
    }

    @Test
    fun pageSendsItsDataThroughTheBridgeAndTheWorkflowGoesOn() {
        // Fine location is granted and a 60-second-old GPS fix is set before the page opens, so
        // getLocation answers with those coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager()).setLastKnownLocation(
            LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 12.97, 77.59, 60_000)
        )
        val fragment = openPage()

        // The page the web view loads is the stand-in's.
        val page = URL(pageUrl).openConnection() as HttpURLConnection
        // Checks the served page over HTTP: its content type, and that its script calls the
        // bridge's onResult.
        assertEquals("text/html; charset=utf-8", page.contentType)
        assertTrue(page.inputStream.reader().readText().contains("WebViewJSInterface.onResult"))

        // The page's script, as it runs after initData.
        fragment.page().requestPermission("FineLocation", """{"title": "Your location"}""")
        fragment.awaitScript("window.nativePermissionResultCallback(true, \"\")")
        fragment.page().getLocation()
        val (location, error) = locationAnswer(fragment)
        assertEquals("null", error)
        val coords = JSONObject(location).getJSONObject("coords")
        assertEquals(12.97, coords.getDouble("latitude"), 1e-9)
        assertEquals(77.59, coords.getDouble("longitude"), 1e-9)
        // The string passed to onResult is kept verbatim as the module's rawData, next to the
        // loaded URL; record then runs once.
        val sent = """{"name":"Ada","latitude":12.97,"longitude":77.59}"""
        fragment.page().onResult(sent)

        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals(sent, result.data!!.webviewData["where"]!!.rawData)
        assertEquals(pageUrl, result.data!!.webviewData["where"]!!.urlLoaded)
        assertEquals(1, backend.received("/api/record").size)
    }

    @Test
    fun backArrowCancelsTheWorkflowWithItsTransaction() {
        // The toolbar back arrow ends the workflow with error code 103, and the result still
        // carries transaction id txn-1.
        openPage().binding.toolbar.ivBack.performClick()
        val result = awaitResult()
        assertEquals(103, result.errorCode)
        assertEquals("txn-1", result.transactionId)
    }

    @Test
    fun locationIsAnErrorWithoutPermissionAndAFreshFixWhenTheLastIsStale() {
        val fragment = openPage()
        // No location permission is granted yet, so the answer is a null location and an error
        // with code 1.
        fragment.page().getLocation()
        assertEquals("null" to """{"code":1,"message":"Permission denied"}""", locationAnswer(fragment))

        // Coarse permission is enough. The last fix is two hours old (2 × 3,600,000 ms), so the
        // answer does not come from it but from the new fix that simulateLocation supplies at
        // 48.85, 2.35.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(locationManager())
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(
            LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 1.0, 2.0, 2 * 3_600_000L)
        )
        fragment.page().getLocation()
        // Runs pending main-looper work before the fix is simulated, so the update request made by
        // getLocation is in place to receive it.
        shadowOf(Looper.getMainLooper()).idle()
        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 48.85, 2.35, 0))
        val coords = JSONObject(locationAnswer(fragment).first).getJSONObject("coords")
        assertEquals(48.85, coords.getDouble("latitude"), 1e-9)
    }

    @Test
    fun deniedOrUnknownPermissionIsAnsweredAsDenied() {
        val fragment = openPage()
        // A permission name the fragment does not handle is refused with "Permission not
        // supported", and the system is never asked.
        fragment.page().requestPermission("Contacts", "{}")
        fragment.awaitScript("window.nativePermissionResultCallback(false, \"Permission not supported\")")

        // Camera goes through the activity's runtime request, which the test answers as denied
        // using the same request code.
        fragment.page().requestPermission("Camera", """{"title": "Your camera"}""")
        val activity = fragment.requireActivity()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        // The user is told why, and cancels.
        check(driver.runUntil { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        fragment.awaitScript("window.nativePermissionResultCallback(false, \"\")")
    }

    @Test
    fun browserModuleOpensItsUrlAndTheRedirectEndsItWithTheResponse() {
        // With openInAppBrowser set, the module starts HKBrowserActivity with the URL, the module
        // id and the filled-in data as extras. That activity then opens the URL with an
        // ACTION_VIEW intent.
        launchWorkflow(webViewWorkflow(openInAppBrowser = true), mapOf("name" to "Ada"))
        check(driver.runUntil { driver.top is HKBrowserActivity })
        val browser = driver.top!!
        assertEquals(pageUrl, browser.intent.getStringExtra("url"))
        assertEquals("where", browser.intent.getStringExtra("moduleId"))
        assertEquals("""{"name":"Ada"}""", browser.intent.getStringExtra("data"))
        // Drains started activities in order up to the first ACTION_VIEW; first throws if there is
        // none.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Uri.parse(pageUrl), opened.data)

        // The page, in the browser, redirects to the SDK's deep link.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("hyperkyc://redirect/done?status=approved"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(HKRedirectionActivity::class.java.name, app.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        browser.startActivity(redirect)

        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals("hyperkyc://redirect/done?status=approved", result.data!!.webviewData["where"]!!.rawData)
        assertEquals(1, backend.received("/api/record").size)
    }

    @Test
    fun browserThatCannotOpenEndsWithItsErrorAndLeavingItCancels() {
        // No browser takes the page: result code 2, whose error is the module's data; the workflow goes on.
        shadowOf(app).checkActivities(true)
        launchWorkflow(webViewWorkflow(openInAppBrowser = true), mapOf("name" to "Ada"))
        val failed = awaitResult()
        assertEquals("auto_approved", failed.status)
        assertNotNull(failed.data!!.webviewData["where"]!!.rawData)
        assertEquals(1, backend.received("/api/record").size)

        // Back from the browser without the redirect: the user left the workflow.
        shadowOf(app).checkActivities(false)
        launchWorkflow(webViewWorkflow(openInAppBrowser = true), mapOf("name" to "Ada"))
        check(driver.runUntil { driver.top is HKBrowserActivity })
        // Resuming HKBrowserActivity with no redirect delivered reads as the user coming back, so
        // the run ends as user_cancelled with 103.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(driver.top)
        val cancelled = awaitResult()
        assertEquals("user_cancelled", cancelled.status)
        assertEquals(103, cancelled.errorCode)
    }

    @Test
    fun browserResultReachesTheWorkflowScreenRecreatedAfterProcessDeath() {
        launchWorkflow(webViewWorkflow(openInAppBrowser = true), mapOf("name" to "Ada"))
        // The workflow screen is captured before driver.top moves on to HKBrowserActivity; its
        // intent and state are reused below.
        check(driver.runUntil { driver.top is HKMainActivity })
        val screen = driver.top as HKMainActivity
        check(driver.runUntil { driver.top is HKBrowserActivity })
        val browserIntent = driver.top!!.intent

        // The process dies while the browser is open; the workflow screen comes back from its saved
        // state (a new activity with a new view model) and the browser's result is delivered to it.
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // A fresh HKMainActivity is built from the old screen's intent and saved bundle, so it
        // shares no in-memory state with the first screen.
        val recreated = Robolectric.buildActivity(HKMainActivity::class.java, screen.intent).setup(saved).get()
        val redirect = "hyperkyc://redirect/done?status=approved"
        // The browser's reply reaches the recreated screen as the result for browserIntent,
        // RESULT_OK with moduleId and response extras.
        shadowOf(recreated).receiveResult(browserIntent, Activity.RESULT_OK,
            Intent().putExtra("moduleId", "where").putExtra("response", redirect))
        // The result is kept in the state file for the browser module, which the result's flow
        // step runs again: it takes the kept result (and clears it) instead of opening the browser.
        val kept = File(app.filesDir, "hv/hyperSnapResultState/hk_state.json")

        assertTrue(driver.runUntil { recreated.isFinishing })
        assertEquals(redirect, recreated.viewModel.hyperKycData.webviewData["where"]!!.rawData)
        assertEquals(1, backend.received("/api/record").size)
        // Drains every activity the recreated screen started for a result; none of them may be
        // HKBrowserActivity.
        assertTrue("the browser is not opened again", generateSequence { shadowOf(recreated).nextStartedActivityForResult }
            .none { it.intent.component?.className == HKBrowserActivity::class.java.name })
        assertTrue("the kept result is used once", !kept.exists())
    }
}
