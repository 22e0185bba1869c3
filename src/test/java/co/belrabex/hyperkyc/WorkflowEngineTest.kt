/*
 * Exercises the workflow engine end to end under Robolectric through the inherited host helpers.
 * launchWorkflow takes a JSON workflow and its inputs, awaitResult waits for the final result, and
 * backend.received lists the requests each path got. The tests cover filling templates into
 * request bodies, module conditions, required inputs, retrying failing calls, and the completion
 * call made after the last module, including its failure and offline handling.
 */
package co.belrabex.hyperkyc

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.StandInBackend

@RunWith(RobolectricTestRunner::class)
class WorkflowEngineTest : HostRunner() {

    /**
     * verify runs only when lookup's response status is 'found'. lookup's body carries the wanted
     * status and id 42, and the first test shows its response gives id 42 back.
     */
    private fun twoApiCalls(lookupStatus: String) = """
        {"properties": {"inputsRequired": {"name": "string"}},
         "modules": [
           {"id": "lookup", "type": "api",
            "properties": {"url": "api/lookup", "requestBody": {"status": "$lookupStatus", "id": 42}}},
           {"id": "verify", "type": "api", "condition": "lookup.response.status == 'found'",
            "properties": {"url": "api/verify", "requestBody": {"lookupId": "{lookup.response.id}", "greeting": "Hello {inputs.name}"}}}
         ]}"""

    @Test
    fun secondModuleRunsWithTheFirstsResponseFilledIn() {
        launchWorkflow(twoApiCalls("found"), mapOf("name" to "Ada"))
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        // {lookup.response.id} filled from a JSON number stays the number 42, not "42";
        // {inputs.name} is spliced into the text.
        assertEquals("""{"lookupId":42,"greeting":"Hello Ada"}""", backend.received("/api/verify").single().body)
        // apiData keeps module order and holds only the modules that ran.
        assertEquals(listOf("lookup", "verify"), result.data!!.apiData.keys.toList())
        assertEquals(200, result.data!!.apiData["verify"]!!.statusCode)
    }

    @Test
    fun falseConditionSkipsTheModule() {
        launchWorkflow(twoApiCalls("missing"), mapOf("name" to "Ada"))
        val result = awaitResult()
        assertEquals("auto_approved", result.status)
        assertEquals(0, backend.received("/api/verify").size)
        assertEquals(listOf("lookup"), result.data!!.apiData.keys.toList())
    }

    @Test
    fun missingRequiredInputEndsWith102() {
        launchWorkflow(twoApiCalls("found"))
        val result = awaitResult()
        assertEquals(102, result.errorCode)
        assertEquals("name not found in inputs", result.errorMessage)
    }

    @Test
    fun failingCallIsRetriedAndCancelEndsWithItsError() {
        launchWorkflow("""{"modules": [{"id": "flaky", "type": "api",
            "properties": {"url": "api/flaky", "requestBody": {"statusCode": 500}}}]}""")
        // In each round, btnRetry appears after attempt+1 calls and a click makes exactly one
        // more. After the first call and three retries, four calls in all, Cancel ends the run
        // with the call's HTTP status as errorCode.
        repeat(3) { attempt ->
            awaitVisible(R.id.btnRetry)
            assertEquals(attempt + 1, backend.received("/api/flaky").size)
            driver.top!!.findViewById<View>(R.id.btnRetry)!!.performClick()
            assertTrue(driver.runUntil { backend.received("/api/flaky").size == attempt + 2 })
        }
        awaitVisible(R.id.btnCancel).performClick()
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(500, result.errorCode)
    }

    @Test
    fun callThatAnswersOnRetryShowsTheNextModule() {
        var calls = 0
        // A local server on a free port answers 500 first and 200 afterwards, with a two-byte {}
        // body, so the first retry succeeds and the form's text field must appear.
        val flaky = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(if (calls++ == 0) 500 else 200, 2)
                exchange.responseBody.use { it.write("{}".toByteArray()) }
            }
            start()
        }
        try {
            launchWorkflow("""{"modules": [
                {"id": "flaky", "type": "api", "properties": {"url": "http://localhost:${flaky.address.port}/api/flaky"}},
                {"id": "kyc", "type": "form", "properties": {"sections": [{"id": "main", "components": [
                  {"id": "name", "type": "text", "title": "Full name"}]}]}}]}""")
            awaitVisible(R.id.btnRetry).performClick()
            val content = driver.top!!.findViewById<ViewGroup>(R.id.flContent)!!
            assertTrue(driver.runUntil { content.descendants.any { it is EditText } })
            assertTrue(content.isShown)
        } finally {
            // stop(0) shuts the server without a grace delay, even when an assertion fails.
            flaky.stop(0)
        }
    }

    @Test
    fun bodyLessPostIsSentAndTemplatesKeepJsonAndWholeNumbers() {
        // ping has no requestBody, so its POST goes out with an empty body. greet checks three
        // things: quotes in an input are escaped inside a string, a number inside text becomes
        // text ("12 items"), and a template that is the whole value keeps the number type (qty
        // 12).
        launchWorkflow("""{"modules": [
            {"id": "ping", "type": "api", "properties": {"url": "api/ping", "method": "POST"}},
            {"id": "greet", "type": "api", "properties": {"url": "api/greet",
             "requestBody": {"greeting": "Hello {inputs.nick}!", "count": "{inputs.qty} items", "qty": "{inputs.qty}"}}}]}""",
            mapOf("nick" to "Al \"Bird\" Parker", "qty" to 12))
        assertEquals("auto_approved", awaitResult().status)
        assertEquals("", backend.received("/api/ping").single().body)
        assertEquals("""{"greeting":"Hello Al \"Bird\" Parker!","count":"12 items","qty":12}""",
            backend.received("/api/greet").single().body)
    }

    @Test
    fun conditionThatCannotBeEvaluatedEndsWith104() {
        // A condition ending in a dangling == cannot be evaluated. In the second run lookup is
        // called once before verify's condition fails the same way.
        launchWorkflow("""{"modules": [{"id": "check", "type": "api", "condition": "inputs.name ==",
            "properties": {"url": "api/check"}}]}""")
        assertEquals(104, awaitResult().errorCode)

        launchWorkflow(twoApiCalls("found").replace("== 'found'", "=="), mapOf("name" to "Ada"))
        assertEquals(104, awaitResult().errorCode)
        assertEquals(1, backend.received("/api/lookup").size)
    }

    /**
     * True once the top screen's tvDesc shows the finishing text.
     */
    private fun processingShown() = driver.runUntil {
        driver.top?.findViewById<TextView>(R.id.tvDesc)?.text == "Finishing your verification..."
    }

    @Test
    fun workflowEndMakesTheCompletionCallForTheTransaction() {
        launchWorkflow(twoApiCalls("missing"), mapOf("name" to "Ada"))
        assertTrue(processingShown())
        assertEquals("auto_approved", awaitResult().status)
        // The completion call carries the transaction id both as a transactionid header and in its
        // JSON body, alongside the final status.
        val call = backend.received(StandInBackend.COMPLETION_PATH).single()
        assertEquals("txn-1", call.headers["transactionid"])
        assertTrue(call.body, call.body.contains(""""transactionId":"txn-1"""") && call.body.contains(""""status":"auto_approved""""))
    }

    @Test
    fun failingCompletionCallEndsWith104() {
        // The completion path is made to answer 503.
        serve("v1/workflow/complete", """{"statusCode": 503}""")
        launchWorkflow(twoApiCalls("missing"), mapOf("name" to "Ada"))
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(104, result.errorCode)
        assertEquals("Workflow completion failed", result.errorMessage)
    }

    @Test
    fun offlineCompletionShowsTheErrorDialogWhoseRetryMakesTheCallAgain() {
        launchWorkflow("""{"modules": [{"id": "go", "type": "form", "properties": {"sections": [{"id": "main",
            "components": [{"id": "submit", "type": "button", "title": "Send", "handler": {"submit": true}}]}]}}]}""")
        val found = ArrayList<View>()
        // Finds the form's button by its text Send; findViewsWithText fills found, and only its
        // Button is clicked.
        check(driver.runUntil { driver.top!!.window.decorView.findViewsWithText(found, "Send", View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() })
        // Going offline before submitting makes the finishing step show a dialog, and no
        // completion request is sent.
        setOnline(false)
        found.filterIsInstance<Button>().single().performClick()
        check(driver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(processingShown())
        assertEquals(0, backend.received(StandInBackend.COMPLETION_PATH).size)

        // Back online, the dialog's positive button leads to the retry screen, whose retry sends
        // the one completion call.
        setOnline(true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitVisible(R.id.btnRetry).performClick()
        assertEquals("auto_approved", awaitResult().status)
        assertEquals(1, backend.received(StandInBackend.COMPLETION_PATH).size)
    }
}
