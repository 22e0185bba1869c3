/*
 * Tests how a launch gets from its config to the workflow screen. A blank appId is refused with
 * code 101. A remote-config fetch made before anything is served brings up btnRetry, and serving
 * the config then lets the retry move on. Recreated loading screens fetch again only until their
 * next screen has been started. Prefetched remote and UI configs are used by the next launch of
 * the same app only. backend.received counts how often each path was fetched, and the prefetch
 * tests set NetworkRepo.isPrefetch back to false at their end.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hypersnapsdk.HyperSnapSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryTest : HostRunner() {

    @Test
    fun configWithoutAppIdEndsWithError101() {
        // An empty appId ends the launch with status error and code 101.
        launch(appId = "")
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(101, result.errorCode)
    }

    @Test
    fun failedRemoteConfigFetchOffersRetryWhichLoadsTheNextScreen() {
        // Nothing is served for remote-config/app yet, so the retry shows after exactly one
        // request.
        launch()
        awaitVisible(R.id.btnRetry)
        assertEquals(1, backend.received("/remote-config/app").size)

        serve("remote-config/app", """{"uploadLogs": false}""")
        // The config is served before retry is pressed, so the second fetch succeeds and
        // WorkflowLoadingActivity carries the launch's transactionId in its hyperKycConfig.
        driver.top!!.findViewById<android.view.View>(R.id.btnRetry)!!.performClick()
        assertTrue(driver.runUntil { driver.top is WorkflowLoadingActivity })
        assertEquals(2, backend.received("/remote-config/app").size)
        assertEquals("txn-1", (driver.top as WorkflowLoadingActivity).hyperKycConfig.transactionId)
    }

    /** The screen comes back from its saved state, as after a rotation or the process's death. */
    private fun <T : Activity> recreated(screen: T): T {
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // Builds a new instance of the same class from the old intent and sets it up with the
        // saved bundle, as a restore after a rotation would.
        return Robolectric.buildActivity(screen.javaClass, screen.intent).setup(saved).get()
    }

    /** Runs the main looper, with no activity stack moving on, until [done] holds. */
    private fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // Polls every 10 ms until done holds or the deadline passes; on timeout it returns
            // false for the caller to check.
            Thread.sleep(10)
        }
        return false
    }

    private fun awaitStarted(screen: Activity, next: Class<out Activity>): Intent {
        var started: Intent? = null
        // Polls the screen until it has started something, then requires the started class to be
        // the expected one.
        check(waitFor { started = shadowOf(screen).nextStartedActivityForResult?.intent; started != null }) { "$screen started nothing" }
        assertEquals(next.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun loadingScreensRecreatedBeforeTheirNextScreenStartedLoadAgainAndOnlyThen() {
        launch()
        // The config screen is kept once its retry shows. The config is served before the screen
        // is recreated, so the recreated instance fetches again and succeeds.
        val configLoading = awaitVisible(R.id.btnRetry).let { driver.top!! }
        serve("remote-config/app", """{"uploadLogs": false}""")
        val configLoadingAgain = recreated(configLoading)
        val next = awaitStarted(configLoadingAgain, WorkflowLoadingActivity::class.java)

        // The started intent is not run on its own, so the workflow-loading screen is built from
        // it by hand. No workflow is served yet, so this screen also ends on its retry.
        val workflowLoading = Robolectric.buildActivity(WorkflowLoadingActivity::class.java, next).setup().get()
        check(waitFor { workflowLoading.findViewById<View>(R.id.btnRetry)!!.visibility == View.VISIBLE })
        serve("workflows/app/wf", """{"modules": []}""")
        val workflowLoadingAgain = recreated(workflowLoading)
        awaitStarted(workflowLoadingAgain, HKMainActivity::class.java)

        // Once the next screen is on, a recreated loading screen starts and fetches nothing more.
        fun fetches() = backend.received("/remote-config/app").size + backend.received("/workflows/app/wf").size
        val fetched = fetches()
        val screens = listOf(recreated(configLoadingAgain), recreated(workflowLoadingAgain))
        // The condition is always false, so this idles for the full 500 ms, giving any start or
        // fetch time to happen before the counts are compared.
        waitFor(500) { false }
        screens.forEach { assertNull(shadowOf(it).nextStartedActivityForResult) }
        assertEquals(fetched, fetches())
    }

    @Test
    fun backPressOnTheRetryScreenCancels() {
        launch()
        awaitVisible(R.id.btnRetry)
        @Suppress("DEPRECATION")
        driver.top!!.onBackPressed()
        val result = awaitResult()
        assertEquals("user_cancelled", result.status)
        assertEquals(103, result.errorCode)
    }

    @Test
    fun prefetchCachesTheRemoteAndUiConfigsForTheLaunch() {
        serve("remote-config/app", """{"uploadLogs": false}""")
        serve("ui-config/app/wf", """{"colors": {"animationPrimaryColor": "#FF0000"}}""")
        // The prefetch's effects are polled for with a fresh ActivityDriver, until the capture SDK
        // holds the served colour.
        HyperKyc.prefetch(RuntimeEnvironment.getApplication(), "app", "wf")
        // An earlier launch may have left a UI config of its own in the capture SDK.
        assertTrue(example.ActivityDriver().runUntil {
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors?.animationPrimaryColor == "#FF0000"
        })

        // The launch reaches the workflow screen with remote-config/app fetched only once in all,
        // so the prefetched config is used in place of a second fetch.
        launch()
        assertTrue(driver.runUntil { driver.top is WorkflowLoadingActivity })
        assertEquals(1, backend.received("/remote-config/app").size)
        // Each call to createUniqueId gives a new id.
        assertNotEquals(HyperKyc.createUniqueId(), HyperKyc.createUniqueId())
        NetworkRepo.isPrefetch = false
    }

    @Test
    fun prefetchOfOneAppIsNotUsedForAnother() {
        // Alpha's prefetch is awaited until its config was fetched, and the launch for beta still
        // fetches beta's own config.
        serve("remote-config/alpha", """{"uploadLogs": false}""")
        serve("remote-config/beta", """{"uploadLogs": false}""")
        HyperKyc.prefetch(RuntimeEnvironment.getApplication(), "alpha", "wf")
        assertTrue(example.ActivityDriver().runUntil { backend.received("/remote-config/alpha").size == 1 })
        launch("beta")
        assertTrue(driver.runUntil { backend.received("/remote-config/beta").size == 1 })
        NetworkRepo.isPrefetch = false
    }
}
