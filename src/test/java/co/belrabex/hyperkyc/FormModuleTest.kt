/*
 * Drives form-module workflows through the example host under Robolectric, typing, picking and
 * tapping as a user would, then checks what reaches the host's result and the backend's received
 * requests. Each test serves a workflow with launchWorkflow and reaches form fields by component
 * id, found as the view tagged with that id in the top window. input, button, pickFile and hasText
 * all search that field's view tree through descendants. Waits go through driver.runUntil, and
 * settle moves the main looper's clock so lists lay out before their rows are counted or tapped.
 * The web form tests play the page's part themselves by calling its JavaScript bridge.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import co.belrabex.hyperkyc.ui.HKMainActivity
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * HostRunner supplies the backend, the driver and the host activity; every test here launches its
 * own workflow, so tests share only the workflow text constants.
 */
@RunWith(RobolectricTestRunner::class)
class FormModuleTest : HostRunner() {

    /**
     * Two modules: the form kyc, whose button submits it, then the api module check, which runs
     * only when the chosen country's id is 'in' and posts the typed name and code through the
     * {kyc.x} placeholders.
     */
    private val form = """
        {"modules": [
          {"id": "kyc", "type": "form", "properties": {"sections": [{"id": "main", "components": [
            {"id": "name", "type": "text", "title": "Full name", "required": true},
            {"id": "otp", "type": "blocks", "title": "Code", "numberOfBlocks": 4, "required": true},
            {"id": "country", "type": "country", "title": "Country", "countriesJson": "kyc", "required": true},
            {"id": "document", "type": "file", "title": "Document", "required": true,
             "supportedFiles": [{"type": "Image", "mimeTypes": ["image/*"]}]},
            {"id": "submit", "type": "button", "title": "Submit", "handler": {"submit": true}}]}]}},
          {"id": "check", "type": "api", "condition": "kyc.country == 'in'",
           "properties": {"url": "api/check", "requestBody": {"name": "{kyc.name}", "otp": "{kyc.otp}"}}}
        ]}"""

    @Test
    fun typedPickedAndChosenValuesReachTheWorkflowAndTheHost() {
        // The country field with countriesJson kyc loads its list from countries/kyc; two entries
        // let the search below narrow it to one.
        serve("countries/kyc", """[{"id": "de", "name": "Germany"}, {"id": "in", "name": "India"}]""")
        launchWorkflow(form)
        input("name").setText("Ada")
        input("otp").setText("1234")

        // Tapping the country field opens the country list screen, whose adapter fills once the
        // served list arrives.
        input("country").performClick()
        val countries = awaitView<RecyclerView>(R.id.rvCountries)
        check(driver.runUntil { settle(); countries.adapter?.itemCount == 2 })
        // Of the two names only India contains "ind", so adapter position 0 below is India.
        driver.top!!.findViewById<EditText>(R.id.etSearch)!!.setText("ind")
        // The list must also have one laid-out row, or findViewHolderForAdapterPosition would
        // return null.
        check(driver.runUntil { settle(); countries.adapter?.itemCount == 1 && countries.childCount == 1 })
        countries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Continue is pressed only after it becomes enabled following the tap on the row.
        val next = driver.top!!.findViewById<Button>(R.id.btnContinue)!!
        check(driver.runUntil { next.isEnabled })
        next.performClick()
        // The field shows the country's name, India, while the value asserted later is its id, in;
        // that id also makes the check module's condition true.
        check(driver.runUntil { input("country").text.toString() == "India" })

        // Four known bytes let the kept file be compared with the picked one byte for byte.
        val image = folder.newFile("id.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        pickFile("document", Uri.fromFile(image))

        button("submit").performClick()
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        val values = result.data!!.formData["kyc"]!!
        // The form's data holds exactly the four input components in their order; the button gives
        // no value.
        assertEquals(listOf("name", "otp", "country", "document"), values.keys.toList())
        assertEquals("Ada", values["name"])
        assertEquals("1234", values["otp"])
        assertEquals("in", values["country"])
        // A file field's value is a list of paths; here one path, to a file whose bytes match the
        // picked one.
        val kept = (values["document"] as List<*>).single() as String
        assertTrue(File(kept).readBytes().contentEquals(image.readBytes()))
        // The body is the requestBody with its placeholders filled from the form, keys in order
        // and no spaces.
        assertEquals("""{"name":"Ada","otp":"1234"}""", backend.received("/api/check").single().body)
    }

    @Test
    fun emptyRequiredFieldShowsItsErrorAndTheFormWaits() {
        // Only name and otp are required; nickname is optional, and the api module after has no
        // condition, so it runs as soon as the form submits.
        launchWorkflow("""{"modules": [
          {"id": "kyc", "type": "form", "properties": {"sections": [{"id": "main", "components": [
            {"id": "name", "type": "text", "title": "Full name", "required": true},
            {"id": "otp", "type": "blocks", "numberOfBlocks": 4, "required": true, "errorMessage": "Enter the code"},
            {"id": "nickname", "type": "text", "title": "Nickname"},
            {"id": "submit", "type": "button", "title": "Submit", "handler": {"submit": true}}]}]}},
          {"id": "after", "type": "api", "properties": {"url": "api/after", "requestBody": {"name": "{kyc.name}"}}}
        ]}""")
        // Two digits in a four-block code count as unfilled, so otp shows its own errorMessage
        // along with the empty name's default text.
        input("otp").setText("12")
        button("submit").performClick()
        // A bounded wait whose outcome is ignored: it gives the workflow time to move on, and the
        // asserts below prove it did not.
        driver.runUntil(500) { host.result != null }

        assertEquals("This field is required", (field("name") as TextInputLayout).error)
        assertTrue(hasText(field("otp"), "Enter the code"))
        assertNull((field("nickname") as TextInputLayout).error)
        assertNull(host.result)
        // No request reached the api module, so the form held the workflow.
        assertEquals(0, backend.received("/api/after").size)

        input("name").setText("Ada")
        input("otp").setText("1234")
        // A second tap must not move the workflow on again.
        button("submit").apply { performClick(); performClick() }
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        // An optional field left empty is still in the form data, as an empty string.
        assertEquals("", result.data!!.formData["kyc"]!!["nickname"])
        // single proves the double tap sent one request; apiData is keyed by module id and holds
        // only after.
        assertEquals("""{"name":"Ada"}""", backend.received("/api/after").single().body)
        assertEquals(listOf("after"), result.data!!.apiData.keys.toList())
    }

    @Test
    fun countriesThatCantBeLoadedAreReportedAndBackLeavesTheFieldEmpty() {
        // countriesJson missing names a list never served, so its request fails; the field is
        // optional and the form has no button.
        launchWorkflow("""{"modules": [{"id": "kyc", "type": "form", "properties": {"sections": [{"components": [
            {"id": "country", "type": "country", "title": "Country", "countriesJson": "missing"}]}]}}]}""")
        input("country").performClick()
        val subtitle = awaitView<TextView>(R.id.tvSubtitle)
        check(driver.runUntil { subtitle.text.toString() == "The countries could not be loaded" })
        // By the time the error shows, the list was requested exactly once.
        assertEquals(1, backend.received("/countries/missing").size)

        // Back closes the list screen with nothing chosen: the field stays empty and the workflow
        // does not end.
        driver.top!!.findViewById<View>(R.id.btnBack)!!.performClick()
        check(driver.runUntil { driver.top!!.findViewById<View>(R.id.rvCountries) == null })
        assertEquals("", input("country").text.toString())
        assertNull(host.result)
    }

    @Test
    fun unreadablePickedFileIsListedWithItsErrorAndNotKept() {
        launchWorkflow("""{"modules": [{"id": "kyc", "type": "form", "properties": {"sections": [{"components": [
            {"id": "document", "type": "file", "required": true,
             "supportedFiles": [{"type": "PDF", "mimeTypes": ["application/pdf"]}]},
            {"id": "submit", "type": "button", "handler": {"submit": true}}]}]}}]}""")
        // gone.pdf is never created, so reading the picked Uri fails and the row shows its read
        // error.
        pickFile("document", Uri.fromFile(File(folder.root, "gone.pdf")))
        assertTrue(hasText(field("document"), "This file could not be read"))

        // The unreadable file is not kept as a value, so the required field reports itself empty
        // on submit.
        button("submit").performClick()
        driver.runUntil(500) { host.result != null }
        assertTrue(hasText(field("document"), "This field is required"))
        assertNull(host.result)
    }

    @Test
    fun pickedPdfOpensItsReviewWhoseRemoveTakesItOffTheForm() {
        launchWorkflow("""{"modules": [{"id": "kyc", "type": "form", "properties": {"sections": [{"components": [
            {"id": "document", "type": "file", "supportedFiles": [{"type": "PDF", "mimeTypes": ["application/pdf"]}]}]}]}}]}""")
        val pdf = folder.newFile("statement.pdf").apply { writeText("%PDF-1.4\n%%EOF\n") }
        val files = pickFile("document", Uri.fromFile(pdf))
        // Tapping the listed file's row opens its review screen.
        files.getChildAt(0).performClick()

        // The review's root is the parent of its file list; it also holds the title and the remove
        // control.
        val review = awaitView<View>(R.id.rvFiles).parent as ViewGroup
        assertEquals("statement.pdf", review.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // No PDF engine runs here, so the review says the pages can't be shown.
        assertTrue(hasText(review, "The pages of this file could not be shown"))
        // Remove empties the form's file list and closes the review.
        review.findViewById<View>(R.id.ivRemove)!!.performClick()
        check(driver.runUntil { files.adapter?.itemCount == 0 })
        check(driver.runUntil { driver.top!!.findViewById<View>(R.id.rvFiles) == null })
    }

    /**
     * useWebForm in the workflow's properties makes the form run as a web page inside the workflow
     * screen instead of native views.
     */
    private val webForm = """{"properties": {"useWebForm": true}, "modules": [
        {"id": "kyc", "type": "form", "properties": {"sections": [{"components": [
          {"id": "name", "type": "text", "required": true}, {"id": "document", "type": "file"},
          {"id": "submit", "type": "button", "handler": {"submit": true}}]}]}}]}"""

    /**
     * The web form lives in HKMainActivity, so the test waits for it to be on top and returns it.
     */
    private fun launchWebForm(): HKMainActivity {
        launchWorkflow(webForm)
        check(driver.runUntil { driver.top is HKMainActivity }) { "no workflow screen; top: ${driver.top}" }
        return driver.top as HKMainActivity
    }

    /**
     * The web form page of [screen], loaded and launched as the web view and the page's script do
     * (no JavaScript runs here: the test plays the page through its bridge).
     */
    private fun launchPage(screen: HKMainActivity): FormModuleHost.JsBridge {
        // The page is the last child of the content frame once the form module adds it.
        val content = screen.binding.flContent
        check(driver.runUntil { content.getChildAt(content.childCount - 1) is WebView }) { "no web form page" }
        // On the shadowed web view, loadUrl and evaluateJavascript only record their arguments, so
        // the test fires the page's callbacks itself.
        val page = shadowOf(screen.formWebViewDriver.webView)
        assertEquals(FormWebViewDriver.PAGE_URL, page.lastLoadedUrl)
        // Finishing the page load is what makes the screen evaluate the launch script checked on
        // the next line.
        page.webViewClient.onPageFinished(screen.formWebViewDriver.webView, FormWebViewDriver.PAGE_URL)
        assertEquals("webSDKFormModule.launch(false);", page.lastEvaluatedJavascript)
        // Answers the launch script with the JavaScript value null, as a script with no return
        // value gives.
        page.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        // The bridge is registered as FormModuleBridge; its workflow config must start with the
        // kyc module.
        val bridge = page.getJavascriptInterface("FormModuleBridge") as FormModuleHost.JsBridge
        assertEquals("kyc", JSONObject(bridge.getWorkflowConfig()!!).getJSONArray("modules").getJSONObject(0).getString("id"))
        return bridge
    }

    @Test
    fun webFormPageRunsTheFormsInTheWorkflowScreenAndTakesItsBackPresses() {
        val screen = launchWebForm()
        val bridge = launchPage(screen)
        // The page asset shipped with the app defines webSDKFormModule, the object the evaluated
        // scripts call.
        assertTrue(screen.assets.open("web_form/index.html").reader().readText().contains("var webSDKFormModule"))

        // While the web form shows, back is passed to the page's back handler and does not end the
        // workflow.
        @Suppress("DEPRECATION")
        screen.onBackPressed()
        assertEquals("webSDKFormModule.onSDKBackPress()", shadowOf(screen.formWebViewDriver.webView).lastEvaluatedJavascript)
        assertNull(host.result)

        // saveFile takes the file's bytes as Base64 and returns the path that the form result then
        // lists under document.
        val path = bridge.saveFile("kyc", "document", "id.png", Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.DEFAULT))
        bridge.onFormResult("kyc", JSONObject().put("name", "Ada").put("document", JSONArray().put(path)).toString())
        // Offline, the completion call's processing screen and its error dialog are what the user sees.
        setOnline(false)
        // onFinish ends the form; with the network off, the next call fails and its dialog shows
        // over the loading screen that replaced the page.
        bridge.onFinish()
        check(driver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }) { "no network error dialog" }
        assertTrue(screen.binding.flContent.children.none { it is WebView })
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.hk_main_activity_content) is LoadingFragment)
        // Back online before OK is tapped, so the retry the screen then offers can succeed.
        setOnline(true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        check(driver.runUntil { screen.binding.btnRetry.isShown }) { "no retry" }
        screen.binding.btnRetry.performClick()
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        val values = result.data!!.formData["kyc"]!!
        assertEquals("Ada", values["name"])
        // The saved document's path holds exactly the three bytes sent as Base64.
        assertTrue(File((values["document"] as List<*>).single() as String).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun webFormScreenRecreatedAfterProcessDeathRestoresItsWorkflowAndGoesOn() {
        val screen = launchWebForm()
        launchPage(screen)
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // The process dies, and what it kept in memory with it.
        FormConfigStore.jsonConfigStore.workflowConfig = null
        // setup(saved) creates, restores and resumes the new screen from the bundle alone, since
        // the kept config was cleared.
        val recreated = Robolectric.buildActivity(HKMainActivity::class.java, screen.intent).setup(saved).get()

        // The recreated bridge must still serve a config starting with kyc, which now only the
        // saved state can supply.
        val bridge = launchPage(recreated)
        bridge.onFormResult("kyc", """{"name": "Ada"}""")
        bridge.onFinish()
        // No module follows the form, so the screen finishes and its view model holds the form
        // data.
        check(driver.runUntil { recreated.isFinishing })
        assertEquals("Ada", recreated.viewModel.hyperKycData.formData["kyc"]!!["name"])
    }

    /** Picks [uri] for the file field [id]: its kind in the dialog, then the picker's answer. */
    private fun pickFile(id: String, uri: Uri): RecyclerView {
        (field(id) as ViewGroup).descendants().filterIsInstance<Button>().single().performClick()
        // The picker's result is delivered to the activity that was on top when the file button
        // was tapped.
        val activity = driver.top as AppCompatActivity
        lateinit var dialog: DialogFragment
        // Waits for the dialog tagged supportedFileDialog to have its view, keeping it for the tap
        // below.
        check(driver.runUntil {
            (activity.supportFragmentManager.findFragmentByTag("supportedFileDialog") as DialogFragment?)
                ?.takeIf { it.view != null }?.also { dialog = it } != null
        })
        (dialog.requireView() as ViewGroup).getChildAt(1).performClick()
        // After the tap on the dialog root's second child, the picker request must appear and use
        // ACTION_OPEN_DOCUMENT.
        check(driver.runUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Answers that request as the system picker would, with RESULT_OK and the Uri as data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The field's list of picked files must get one row, laid out so callers can tap
        // getChildAt(0).
        val files = (field(id) as ViewGroup).descendants().filterIsInstance<RecyclerView>().single()
        check(driver.runUntil { files.adapter?.itemCount == 1 })
        check(driver.runUntil { settle(); files.childCount == 1 })
        return files
    }

    /**
     * Waits for the tagged view, so fields on a screen still coming up are found.
     */
    private fun field(id: String): View {
        check(driver.runUntil { driver.top?.window?.decorView?.findViewWithTag<View>(id) != null }) { "no field $id" }
        return driver.top!!.window.decorView.findViewWithTag(id)
    }

    /**
     * The first EditText under the field; for the blocks field the tests type the whole code into
     * it.
     */
    private fun input(id: String): EditText = (field(id) as ViewGroup).descendants().filterIsInstance<EditText>().first()

    /**
     * single fails if the field holds no button or more than one.
     */
    private fun button(id: String): Button = (field(id) as ViewGroup).descendants().filterIsInstance<Button>().single()

    /**
     * Only shown TextViews count, so hidden error text does not match.
     */
    private fun hasText(view: View, text: String) = (view as ViewGroup).descendants()
        .filterIsInstance<TextView>().any { it.isShown && it.text.toString() == text }

    private fun <T : View> awaitView(id: Int): T {
        check(driver.runUntil { driver.top?.findViewById<View>(id) != null }) { "view $id never showed" }
        return driver.top!!.findViewById(id)!!
    }

    /** Lets the main looper's clock run, so views are measured and laid out. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Depth-first: each child comes before its own descendants.
     */
    private fun ViewGroup.descendants(): List<View> =
        (0 until childCount).map { getChildAt(it) }.flatMap { listOf(it) + ((it as? ViewGroup)?.descendants() ?: emptyList()) }
}
