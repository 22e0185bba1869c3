package co.belrabex.hyperkyc

import java.io.File
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LogUploadTest : HostRunner() {

    /** A workflow that ends in error (a required input is missing), so its log is kept. */
    private fun runFailingWorkflow(uploadLogs: Boolean) {
        serve("remote-config/app", """{"uploadLogs": $uploadLogs}""")
        serve("workflows/app/wf", """{"properties": {"inputsRequired": {"name": "string"}}, "modules": []}""")
        launch()
        assertEquals(102, awaitResult().errorCode)
    }

    @Test
    fun withUploadLogsOnTheWorkflowsLogReachesTheBackend() {
        runFailingWorkflow(uploadLogs = true)
        assertTrue(driver.runUntil { backend.received("/logs/").isNotEmpty() })
        val upload = backend.received("/logs/").single()
        assertEquals("PUT /logs/hyperkyc/app/app_txn-1.gz", "${upload.method} ${upload.path}")
        val log = GZIPInputStream(upload.bytes.inputStream()).reader().readText()
        assertTrue(log, log.contains("loadWorkflowConfig() called"))
    }

    @Test
    fun withUploadLogsOffTheLogIsDeletedInstead() {
        runFailingWorkflow(uploadLogs = false)
        // The logger goes on writing after the folder is deleted, so only the workflow's lines must be gone;
        // the file may be deleted while it is read.
        val logFile = File(RuntimeEnvironment.getApplication().filesDir, "hv/logData/app_txn-1")
        assertTrue(driver.runUntil {
            backend.received("/remote-config/app").size == 2 && !runCatching { logFile.readText() }.getOrDefault("").contains("loadWorkflowConfig() called")
        })
        assertEquals(0, backend.received("/logs/").size)
    }
}
