package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.webCore.ui.HKConfigLoadingActivity
import com.google.gson.Gson
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** What a host app calls: prefetch, unique ids, event listeners, and the launch contract. */
object HyperKyc {

    /** Gets workflow events (as JSON) while a workflow runs. */
    fun interface EventListener {
        fun onEvent(event: JSONObject)
    }

    private val eventListeners = CopyOnWriteArrayList<EventListener>()

    /** Fetches and caches the remote and UI configs ahead of a launch, in the background. */
    @JvmStatic
    fun prefetch(context: Context, appId: String?, workflowId: String?) {
        if (appId.isNullOrBlank() || workflowId.isNullOrBlank()) return
        val appContext = context.applicationContext
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) {
            runCatching { NetworkRepo.prefetch(appContext, appId, workflowId) }
                .onFailure { logE("prefetch() failed", it) }
        }
    }

    @JvmStatic
    fun createUniqueId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun addEventListener(listener: EventListener) {
        eventListeners.add(listener)
    }

    @JvmStatic
    fun removeAllEventListeners() {
        eventListeners.clear()
    }

    @JvmStatic
    fun dispatchEvent(event: JSONObject) {
        eventListeners.forEach { it.onEvent(event) }
    }

    /**
     * Starts a workflow from a [HyperKycConfig] and gives back its [HyperKycResult]. The result
     * comes either as a cache file of JSON (large results) or as the object itself.
     */
    class Contract : ActivityResultContract<HyperKycConfig, HyperKycResult>() {
        override fun createIntent(context: Context, input: HyperKycConfig): Intent =
            Intent(context, HKConfigLoadingActivity::class.java).putExtra("hyperKycConfig", input)

        override fun parseResult(resultCode: Int, intent: Intent?): HyperKycResult {
            val cacheFilePath = intent?.getStringExtra("hyperKycResult_cacheFilePath")
            if (cacheFilePath != null) {
                val file = File(cacheFilePath)
                return Gson().fromJson(file.readText(), HyperKycResult::class.java).also { file.delete() }
            }
            @Suppress("DEPRECATION")
            return intent?.getSerializableExtra("hyperKycResult") as HyperKycResult?
                ?: HyperKycResult("user_cancelled", null, null, 103, "user cancelled")
        }
    }
}
