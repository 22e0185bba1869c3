/*
 * Checks that DeviceStateChecker.isCheckPositive answers true when Robolectric's ShadowBuild sets
 * the build tags to test-keys, waiting for the answer with runBlocking.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceStateCheckerTest {

    @Test
    fun deviceOnATestKeysBuildIsReported() {
        ShadowBuild.setTags("test-keys")
        assertTrue(runBlocking { DeviceStateChecker.isCheckPositive(RuntimeEnvironment.getApplication()) })
    }
}
