package example

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import co.belrabex.hyperkyc.data.network.Endpoints
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StandInBackend

/**
 * The start command's entry: serves example/backend from the stand-in backend on this machine,
 * runs the example host against it and prints the result. Settings (system properties):
 * example.appId, example.appKey, example.workflowId.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        val backend = StandInBackend(File("example/backend"), File("target/example-received")).start(0)
        Endpoints.baseUrl = backend.baseUrl()
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra("appId", System.getProperty("example.appId", "example_app"))
            .putExtra("appKey", System.getProperty("example.appKey", "example_key"))
            .putExtra("workflowId", System.getProperty("example.workflowId", "two_api_calls"))
            .putExtra("transactionId", "example-" + System.currentTimeMillis())
            .putExtra("inputs", hashMapOf<String, Any?>("name" to "Ada"))
        // The device is online: its network reaches the internet (the SDK checks before its calls).
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The device's user has allowed the camera (a barcode module scans with it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val driver = ActivityDriver()
        val host = driver.start(ExampleHostActivity::class.java, intent)
        if (!driver.runUntil(60_000) { host.result != null }) {
            println("no result came back within 60 s; the top screen is ${driver.top?.javaClass?.name}")
        }
        println("stand-in backend received: " + backend.received().joinToString("\n  ", "\n  "))
        backend.stop()
    }
}
