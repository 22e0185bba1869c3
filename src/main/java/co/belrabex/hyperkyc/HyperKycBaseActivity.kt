package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.models.result.HyperKycResult
import java.io.File
import logging.HyperLogger

/**
 * Base of the SDK's screens: the host's config from the launching intent, the shared view model,
 * system-bar insets on the content view, and the way a screen ends with a [HyperKycResult].
 */
abstract class HyperKycBaseActivity : AppCompatActivity() {

    /** Read lazily, so a screen can use it before super.onCreate. */
    val hyperKycConfig: HyperKycConfig by lazy {
        val cacheFilePath = intent.getStringExtra("hyperKycConfig_cacheFilePath")
        if (cacheFilePath != null) {
            mainVM.gson.fromJson(File(cacheFilePath).readText(), HyperKycConfig::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("hyperKycConfig") as HyperKycConfig
        }
    }

    val mainVM: MainViewModel by viewModels()

    /** The id of the view that holds this screen's content. */
    abstract fun getLayoutId(): Int

    abstract fun getContentView(): View

    /** The id of the view that the screen's fragments go into. */
    open val containerId: Int
        get() = getLayoutId()

    override fun onContentChanged() {
        super.onContentChanged()
        ViewCompat.setOnApplyWindowInsetsListener(getContentView()) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
    }

    /**
     * Ends the screen with a result for the host. A large result travels as a cache file; logs
     * are kept only when the status is "error". [isSuccess] marks a workflow that reached its end;
     * [performStatePush] asks for the transaction's state to be kept on the backend.
     */
    fun finishWithResult(
        status: String,
        data: HyperKycData? = null,
        errorCode: Int? = null,
        errorMsg: String? = null,
        isSuccess: Boolean = false,
        performStatePush: Boolean = false
    ) {
        log("finishWithResult() called with: status = $status, errorCode = $errorCode, errorMsg = $errorMsg, isSuccess = $isSuccess, performStatePush = $performStatePush")
        val result = HyperKycResult(status, hyperKycConfig.transactionId, data, errorCode, errorMsg)
        val intent = Intent()
        val resultFilePath = CacheFileWriter.writeToCache(
            this, "hv/temp/results/", "hyperKycResult_cacheFilePath", mainVM.gson.toJson(result)
        )
        if (resultFilePath != null) {
            intent.putExtra("hyperKycResult_cacheFilePath", resultFilePath)
        } else {
            intent.putExtra("hyperKycResult", result)
        }
        if (status != "error") {
            HyperLogger.getInstance().deleteLogFolder(filesDir)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
