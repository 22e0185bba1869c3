package co.belrabex.hyperkyc

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.data.network.Endpoints
import co.belrabex.hyperkyc.data.network.NetworkRepo
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import example.ActivityDriver
import example.ExampleHostActivity
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.UUID
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import stubs.StandInBackend
import stubs.StandInCamera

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
        setOnline(true)
    }

    /** Online: the device's network reaches the internet; offline: it does not. */
    fun setOnline(online: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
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

    /**
     * Points the stand-in camera at a QR image of [text], made for this run, with the camera allowed.
     * The camera shows that one frame over and over, and the decoder never finds a few QR symbols
     * (some random texts make one), so tests scan fixed texts.
     */
    fun showQr(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        val file = File(folder.root, "qr-${UUID.randomUUID()}.png")
        ImageIO.write(image, "png", file)
        StandInCamera.show(file)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Runs the main thread with its clock moving (the capture screens animate), the top activity's
     * window shown as the window manager shows it (animations run only in a shown window).
     */
    fun runShown(done: () -> Boolean): Boolean = driver.runUntil {
        driver.top?.window?.decorView?.viewRootImpl?.let { root ->
            if (!ReflectionHelpers.getField<Boolean>(root, "mAppVisible")) {
                ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchAppVisibility",
                    ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, true))
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    fun awaitVisible(id: Int): View {
        check(driver.runUntil { driver.top?.findViewById<View>(id)?.visibility == View.VISIBLE }) {
            "view $id never showed; top activity: ${driver.top}; the stand-in received: ${backend.received()}"
        }
        return driver.top!!.findViewById(id)!!
    }
}
