/*
 * Plays Flutter's side of HyperKycPlugin. A FlutterHostActivity is started, the plugin is attached
 * to a BinaryMessenger and to the activity's ActivityPluginBinding, and methods are called on the
 * hyperkyc channel with a Reply that records the answer. Events the plugin sends on
 * hyperkyc/events are collected in events. The tests check that createUniqueId and prefetch answer
 * at once and that launch answers only when the workflow ends, with a map holding status,
 * errorCode and the launch's transactionId. They also check that listeners can be removed and that
 * method names match in any case.
 */
package co.belrabex.hyperkyc

import android.content.Intent
import android.util.Base64
import androidx.activity.ComponentActivity
import app.htmlmeta.HyperKycPlugin
import co.belrabex.hyperkyc.data.network.NetworkRepo
import example.ActivityDriver
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the activity showing Flutter: hands its activity results to the plugins' binding. */
class FlutterHostActivity : ComponentActivity() {
    /**
     * Set by attachPlugin right after the activity starts; as a lateinit property, reading it
     * before then throws.
     */
    lateinit var binding: ActivityPluginBinding

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to the binding, so the plugin sees the results of activities
        // started from this one.
        binding.onActivityResult(requestCode, resultCode, data)
    }
}

/** Plays the Flutter engine and Dart: loads the plugin, calls its methods and listens to its events. */
@RunWith(RobolectricTestRunner::class)
class FlutterPluginTest : HostRunner() {
    /**
     * answered is set by both success and notImplemented, so polling on it covers both; an error
     * reply fails the test by throwing AssertionError.
     */
    private class Reply : MethodChannel.Result {
        var answer: Any? = null
        var answered = false
        var notImplemented = false
        override fun success(result: Any?) { answer = result; answered = true }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError("$errorCode $errorMessage")
        override fun notImplemented() { notImplemented = true; answered = true }
    }

    private val messenger = BinaryMessenger()
    private val events = mutableListOf<Any?>()

    @Before
    fun attachPlugin() {
        val app = RuntimeEnvironment.getApplication()
        // A new ActivityDriver starts FlutterHostActivity, and later runUntil calls go through it.
        driver = ActivityDriver()
        val activity = driver.start(FlutterHostActivity::class.java, Intent(app, FlutterHostActivity::class.java))
        // binding is set before the plugin is attached to the activity, since onAttachedToActivity
        // is given it.
        activity.binding = ActivityPluginBinding(activity)
        HyperKycPlugin().apply {
            onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
            onAttachedToActivity(activity.binding)
        }
        // Listening with a null argument subscribes to the plugin's event stream; an error event
        // fails the test, and end of stream is ignored.
        messenger.listen("hyperkyc/events", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)
            override fun endOfStream() = Unit
        })
    }

    @After
    fun clearListeners() {
        // Listeners added by a launch with addEventListener are removed so none outlives the test.
        HyperKyc.removeAllEventListeners()
        NetworkRepo.isPrefetch = false
    }

    /**
     * Answers given synchronously are already set when Reply returns; slower ones are polled with
     * driver.runUntil { reply.answered }.
     */
    private fun call(method: String, arguments: Any? = null) =
        Reply().also { messenger.invokeMethod("hyperkyc", MethodCall(method, arguments), it) }


    @Test
    fun createUniqueIdAndPrefetchAnswerAtOnceAndPrefetchFetchesTheRemoteConfig() {
        serve("remote-config/app", """{"uploadLogs": false}""")
        val id = call("createUniqueId").answer as String
        assertTrue(id.isNotBlank())

        // With an access token the call is answered but nothing is fetched.
        assertEquals(1, call("prefetch", hashMapOf("appId" to "other", "accessToken" to "t", "workflowId" to "wf")).answer)
        // Without a token, prefetch answers 1 and app's remote config is fetched once; the other
        // app's config is never fetched.
        assertEquals(1, call("prefetch", hashMapOf("appId" to "app", "workflowId" to "wf")).answer)
        assertTrue(driver.runUntil { backend.received("/remote-config/app").size == 1 })
        assertEquals(0, backend.received("/remote-config/other").size)
    }

    @Test
    fun launchRunsTheWorkflowAndAnswersWithItsResultWhileEventsReachTheStream() {
        serve("remote-config/app", """{"uploadLogs": false}""")
        serve("workflows/app/wf", """{"modules": [{"id": "lookup", "type": "api",
            "properties": {"url": "api/lookup", "requestBody": {"name": "{inputs.name}"}}}]}""")
        // The launch is not answered at once. The workflow's one api module posts the name from
        // the inputs to api/lookup.
        val reply = call("launch", hashMapOf(
            "hyperKycConfig" to hashMapOf<String, Any?>("appId" to "app", "appKey" to "key", "workflowId" to "wf",
                "transactionId" to "txn-1", "inputs" to hashMapOf<String, Any?>("name" to "Ada")),
            "addEventListener" to true))
        // Dart asks for an id while the launch waits for its result.
        assertTrue(call("createUniqueId").answer is String)
        // Dispatched while listeners are on, so the event reaches the stream as its JSON string.
        HyperKyc.dispatchEvent(JSONObject("""{"eventName": "workflowStarted"}"""))
        check(driver.runUntil { reply.answered }) { "launch never answered; top activity: ${driver.top}" }

        @Suppress("UNCHECKED_CAST")
        val result = reply.answer as Map<String, Any?>
        assertEquals("auto_approved", result["status"])
        assertEquals("txn-1", result["transactionId"])
        assertEquals(null, result["errorCode"])
        // data arrives as a string that holds the module id lookup.
        assertTrue((result["data"] as String).contains("lookup"))
        assertEquals("""{"name":"Ada"}""", backend.received("/api/lookup").single().body)
        assertEquals(listOf("""{"eventName":"workflowStarted"}"""), events)

        // After removeAllEventListeners answers 1, a dispatched event no longer reaches the
        // stream, which is checked after 200 ms of running.
        assertEquals(1, call("removeAllEventListeners").answer)
        HyperKyc.dispatchEvent(JSONObject("""{"eventName": "late"}"""))
        driver.runUntil(200) { false }
        assertEquals(1, events.size)
    }

    @Test
    fun invalidConfigIsAnsweredWithTheErrorAndTheLaunchsTransactionId() {
        // A blank appId is answered with status error, code 101 and the transactionId given to the
        // launch.
        val reply = call("launch", hashMapOf("hyperKycConfig" to hashMapOf<String, Any?>(
            "appId" to "", "appKey" to "key", "workflowId" to "wf", "transactionId" to "txn-2")))
        check(driver.runUntil { reply.answered })
        @Suppress("UNCHECKED_CAST")
        val result = reply.answer as Map<String, Any?>
        assertEquals("error", result["status"])
        assertEquals(101, result["errorCode"])
        assertEquals("txn-2", result["transactionId"])

        // A token launch is checked as well: its workflow id may not be blank either.
        val token = "h." + Base64.encodeToString("""{"appId": "app"}""".toByteArray(), Base64.NO_WRAP) + ".s"
        val tokenReply = call("launch", hashMapOf("hyperKycConfig" to hashMapOf<String, Any?>(
            "accessToken" to token, "workflowId" to "", "transactionId" to "txn-4")))
        check(driver.runUntil { tokenReply.answered })
        @Suppress("UNCHECKED_CAST")
        assertEquals(101, (tokenReply.answer as Map<String, Any?>)["errorCode"])
    }

    @Test
    fun workflowClosedWithoutAResultIsAnsweredAsCancelledWithTheLaunchsTransactionId() {
        val reply = call("launch", hashMapOf("hyperKycConfig" to hashMapOf<String, Any?>(
            "appId" to "app", "appKey" to "key", "workflowId" to "wf", "transactionId" to "txn-3")))
        // Nothing is served, so the launch stops on its retry screen. Finishing that screen
        // without a result is answered as user_cancelled with code 103 and txn-3.
        awaitVisible(R.id.btnRetry)
        driver.top!!.finish()
        check(driver.runUntil { reply.answered })
        @Suppress("UNCHECKED_CAST")
        val result = reply.answer as Map<String, Any?>
        assertEquals("user_cancelled", result["status"])
        assertEquals(103, result["errorCode"])
        assertEquals("txn-3", result["transactionId"])
    }

    @Test
    fun methodNamesMatchInAnyCaseAndUnknownOnesAreNotImplemented() {
        // CreateUniqueID still answers with an id, while scanDocument is answered notImplemented.
        assertTrue(call("CreateUniqueID").answer is String)
        assertTrue(call("scanDocument").notImplemented)
    }
}
