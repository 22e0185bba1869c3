/*
 * Checks which analytics events a workflow run posts to the test backend and what properties each
 * carries. events() keys each posted event by its name, so a repeated name keeps only its last
 * properties.
 */
package co.belrabex.hyperkyc

import androidx.test.platform.app.InstrumentationRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : HostRunner() {

    /** The events the backend received, by name, with their properties. */
    private fun events() = backend.received("/analytics/events").map { JSONObject(it.body) }
        .associate { it.getString("event") to it.getJSONObject("properties") }

    @Test
    fun workflowScreenPostsItsEventsWhenTheAppLeavesAndComesBack() {
        launchWorkflow("""{"modules": [{"id": "flaky", "type": "api",
            "properties": {"url": "api/flaky", "requestBody": {"statusCode": 500}}}]}""")
        awaitVisible(R.id.btnRetry)
        val screen = driver.top!!
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Stopping and then starting the activity plays the app leaving and coming back while the
        // failed module's retry view is shown.
        instrumentation.callActivityOnStop(screen)
        instrumentation.callActivityOnStart(screen)

        // Three names in all: the config fetch, plus one event for each direction, each tagged
        // with the module that was on screen.
        assertTrue(driver.runUntil { events().size == 3 })
        assertEquals("success", events().getValue("Remote Config Fetch").getString("fetchStatus"))
        assertEquals("flaky", events().getValue("App went to Background").getString("moduleId"))
        assertEquals("flaky", events().getValue("App came to Foreground").getString("moduleId"))
    }

    @Test
    fun finishedWorkflowPostsItsSessionEnd() {
        launchWorkflow("""{"modules": [{"id": "lookup", "type": "api",
            "properties": {"url": "api/lookup", "requestBody": {"id": 1}}}]}""")
        assertEquals("auto_approved", awaitResult().status)
        // The session end may arrive after the result, so the test polls for it.
        assertTrue(driver.runUntil { "User Session End" in events() })
        assertEquals("auto_approved", events().getValue("User Session End").getString("status"))
    }
}
