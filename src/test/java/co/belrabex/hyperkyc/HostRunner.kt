package co.belrabex.hyperkyc

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.network.NetworkRepo
import example.ActivityDriver
import example.ExampleHostActivity
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StandInBackend

/** Runs the example host against a stand-in backend serving what a test puts in its folder. */
abstract class HostRunner {
    @get:Rule
    val folder = TemporaryFolder()

    lateinit var backend: StandInBackend
    lateinit var driver: ActivityDriver
    lateinit var host: ExampleHostActivity
    private lateinit var dataDir: File

    @Before
    fun startBackend() {
        dataDir = folder.newFolder("data")
        backend = StandInBackend(dataDir, folder.newFolder("received")).start(0)
        Endpoints.baseUrl = backend.baseUrl()
        // The device is online: its network reaches the internet.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun stopBackend() {
        backend.stop()
        NetworkRepo.resetPrefetchDataAndRawConfigJSONs()
    }

    fun serve(path: String, json: String) {
        File(dataDir, "$path.json").apply { parentFile!!.mkdirs() }.writeText(json)
    }

    /** Serves [text] at [path] as it is (a page: `pages/x.html`). */
    fun serveFile(path: String, text: String) {
        File(dataDir, path).apply { parentFile!!.mkdirs() }.writeText(text)
    }

    /** Serves a remote config and [workflow] for app "app", then launches workflow "wf". */
    fun launchWorkflow(workflow: String, inputs: Map<String, Any?> = emptyMap()): ExampleHostActivity {
        serve("remote-config/app", """{"uploadLogs": false}""")
        serve("workflows/app/wf", workflow)
        return launch(inputs = inputs)
    }

    fun launch(appId: String = "app", inputs: Map<String, Any?> = emptyMap()): ExampleHostActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra("appId", appId).putExtra("appKey", "key")
            .putExtra("workflowId", "wf").putExtra("transactionId", "txn-1")
            .putExtra("inputs", HashMap(inputs))
        driver = ActivityDriver()
        host = driver.start(ExampleHostActivity::class.java, intent)
        return host
    }

    fun awaitResult(): HyperKycResult {
        check(driver.runUntil { host.result != null }) { "no result; top activity: ${driver.top}" }
        return host.result!!
    }

    fun awaitVisible(id: Int): View {
        check(driver.runUntil { driver.top?.findViewById<View>(id)?.visibility == View.VISIBLE }) {
            "view $id never showed; top activity: ${driver.top}; the stand-in received: ${backend.received()}"
        }
        return driver.top!!.findViewById(id)!!
    }
}
