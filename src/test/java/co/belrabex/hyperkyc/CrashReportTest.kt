/*
 * Drives the crash reporter against the test backend. A crash whose stack names an SDK class is
 * sent with the zipped log attached, while one from an outside class is not. In both cases the
 * earlier handler still gets the throwable.
 */
package co.belrabex.hyperkyc

import belvera.BelveRa
import java.util.zip.GZIPInputStream
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportTest : HostRunner() {
    private val handedOn = mutableListOf<Throwable>()
    private var original: Thread.UncaughtExceptionHandler? = null

    @Before
    fun pointTheCrashReporterAtTheBackend() {
        original = Thread.getDefaultUncaughtExceptionHandler()
        // Set before the workflow is launched; each test then checks that this recorder still
        // receives the crash.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(handedOn) { handedOn += e } }
        System.setProperty("belvera.dsn", "http://key@" + backend.baseUrl().removePrefix("http://") + "1")
        // A module the backend fails keeps the workflow screen up on its retry view.
        launchWorkflow("""{"modules": [{"id": "flaky", "type": "api",
            "properties": {"url": "api/flaky", "requestBody": {"statusCode": 500}}}]}""")
        awaitVisible(R.id.btnRetry)
    }

    @After
    fun restore() {
        System.clearProperty("belvera.dsn")
        BelveRa.instance().endSession()
        // Puts back the JVM-wide handler so the recorder does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(original)
    }

    private fun crash(inClass: String) = IllegalStateException("crash in $inClass").apply {
        // The single frame is all the reporter can match on, so the class name alone decides
        // whether the crash counts as the SDK's.
        stackTrace = arrayOf(StackTraceElement(inClass, "run", "Source.kt", 1))
    }

    @Test
    fun sdkCrashReachesTheBackendWithTheZippedLogAndThePreviousHandlerStillRuns() {
        val crash = crash("co.belrabex.hyperkyc.ui.HKMainActivity")
        // Thrown on its own thread so it goes uncaught and reaches the default handler; join waits
        // for that to finish.
        thread { throw crash }.join()

        assertEquals(listOf<Throwable>(crash), handedOn)
        val items = envelopeItems(backend.received("/api/1/envelope/").single().bytes)
        val event = items.single { it.first.getString("type") == "event" }.second.toString(Charsets.UTF_8)
        assertTrue(event, event.contains("IllegalStateException") && event.contains("crash in co.belrabex.hyperkyc.ui.HKMainActivity"))
        val (header, log) = items.single { it.first.getString("type") == "attachment" }
        // The log goes up gzipped, under a file name the test pins.
        assertEquals("app_txn-1.gz", header.getString("filename"))
        assertTrue(GZIPInputStream(log.inputStream()).reader().readText().contains("onCreate() called"))
    }

    @Test
    fun crashOutsideTheSdkIsNotReportedButStillHandedOn() {
        val crash = crash("com.host.app.MainActivity")
        thread { throw crash }.join()

        assertEquals(listOf<Throwable>(crash), handedOn)
        assertEquals(0, backend.received("/api/1/envelope/").size)
    }

    /** A Sentry envelope's items, each header with its payload (the envelope's own header skipped). */
    private fun envelopeItems(envelope: ByteArray): List<Pair<JSONObject, ByteArray>> {
        val items = mutableListOf<Pair<JSONObject, ByteArray>>()
        var pos = envelope.indexOf('\n'.code.toByte()) + 1
        while (pos < envelope.size) {
            // Each item header ends at the next newline; an envelope without one throws here.
            val end = (pos until envelope.size).first { envelope[it] == '\n'.code.toByte() }
            val header = JSONObject(String(envelope, pos, end - pos, Charsets.UTF_8))
            val length = header.getInt("length")
            items += header to envelope.copyOfRange(end + 1, end + 1 + length)
            // Worked: a header ending at 10 with length 3 gives payload bytes 11 to 13, and the
            // next item starts at 15, past the newline after the payload.
            pos = end + 1 + length + 1
        }
        return items
    }
}
