package co.belrabex.hyperkyc

import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import co.belrabex.hyperkyc.ui.HKMainActivity
import co.belrabex.hypersnapsdk.HyperSnapSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProcessDeathTest : HostRunner() {
    private lateinit var screen: HKMainActivity

    /** The first module answers; the second fails, which keeps the screen on its retry view. */
    @Before
    fun runToTheSecondModule() {
        serve("ui-config/app/wf", """{"colors": {"primaryButtonBackgroundColor": "#123456"}}""")
        launchWorkflow("""{"modules": [
            {"id": "first", "type": "api", "properties": {"url": "api/first", "requestBody": {"id": 42}}},
            {"id": "second", "type": "api",
             "properties": {"url": "api/second", "requestBody": {"statusCode": 500, "firstId": "{first.response.id}"}}}]}""")
        awaitVisible(R.id.btnRetry)
        screen = driver.top as HKMainActivity
    }

    @Test
    fun screenRecreatedAfterProcessDeathGoesOnFromTheModuleItWasOn() {
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // The process dies; the screen comes back from its saved state, in a new activity with a
        // new view model.
        val recreated = Robolectric.buildActivity(HKMainActivity::class.java, screen.intent).setup(saved).get()

        assertTrue(driver.runUntil { backend.received("/api/second").size == 2 })
        assertEquals(1, backend.received("/api/first").size)
        assertEquals("""{"statusCode":500,"firstId":42}""", backend.received("/api/second").last().body)
        assertEquals(setOf("first"), recreated.viewModel.hyperKycData.apiData.keys)
    }

    @Test
    fun uiConfigReachesTheCaptureSdkOnLaunchAndAgainOnTheScreenRecreatedAfterProcessDeath() {
        fun color() = HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors?.primaryButtonBackgroundColor
        assertEquals("#123456", color())
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // The process dies: a new one's capture SDK has no UI config.
        HyperSnapSDK.getInstance().setUiConfig(screen, null)
        Robolectric.buildActivity(HKMainActivity::class.java, screen.intent).setup(saved)
        assertTrue(driver.runUntil { color() == "#123456" })
    }

    @Test
    fun screenRecreatedWithItsViewModelRunsNothingAgain() {
        // The same workflow on a screen of its own, so that its configuration can change (a rotation).
        val controller = Robolectric.buildActivity(HKMainActivity::class.java, screen.intent).setup()
        assertTrue(driver.runUntil { backend.received("/api/second").size == 2 })
        controller.recreate()
        driver.runUntil(timeoutMs = 500) { false } // time for a module wrongly run again to call
        assertEquals(2, backend.received("/api/first").size)
        assertEquals(2, backend.received("/api/second").size)
    }
}
