package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hypersnapsdk.HyperSnapSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EntryTest : HostRunner() {

    @Test
    fun configWithoutAppIdEndsWithError101() {
        launch(appId = "")
        val result = awaitResult()
        assertEquals("error", result.status)
        assertEquals(101, result.errorCode)
    }

    @Test
    fun failedRemoteConfigFetchOffersRetryWhichLoadsTheNextScreen() {
        launch()
        awaitVisible(R.id.btnRetry)
        assertEquals(1, backend.received("/remote-config/app").size)

        serve("remote-config/app", """{"uploadLogs": false}""")
        driver.top!!.findViewById<android.view.View>(R.id.btnRetry)!!.performClick()
        assertTrue(driver.runUntil { driver.top is WorkflowLoadingActivity })
        assertEquals(2, backend.received("/remote-config/app").size)
        assertEquals("txn-1", (driver.top as WorkflowLoadingActivity).hyperKycConfig.transactionId)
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
        HyperKyc.prefetch(RuntimeEnvironment.getApplication(), "app", "wf")
        // An earlier launch may have left a UI config of its own in the capture SDK.
        assertTrue(example.ActivityDriver().runUntil {
            HyperSnapSDK.getInstance().hyperSnapSDKConfig.uiConfig?.colors?.animationPrimaryColor == "#FF0000"
        })

        launch()
        assertTrue(driver.runUntil { driver.top is WorkflowLoadingActivity })
        assertEquals(1, backend.received("/remote-config/app").size)
        assertNotEquals(HyperKyc.createUniqueId(), HyperKyc.createUniqueId())
        NetworkRepo.isPrefetch = false
    }

    @Test
    fun prefetchOfOneAppIsNotUsedForAnother() {
        serve("remote-config/alpha", """{"uploadLogs": false}""")
        serve("remote-config/beta", """{"uploadLogs": false}""")
        HyperKyc.prefetch(RuntimeEnvironment.getApplication(), "alpha", "wf")
        assertTrue(example.ActivityDriver().runUntil { backend.received("/remote-config/alpha").size == 1 })
        launch("beta")
        assertTrue(driver.runUntil { backend.received("/remote-config/beta").size == 1 })
        NetworkRepo.isPrefetch = false
    }
}
