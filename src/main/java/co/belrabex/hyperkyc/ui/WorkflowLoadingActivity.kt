/*
 * Fetches the workflow JSON on the lifecycle scope and, once it arrives, starts HKMainActivity
 * with this screen's own extras plus the JSON, then forwards that screen's result and closes. A
 * failed fetch swaps the loader for a retry title and button, and each tap fetches again. The
 * workflowStarted flag is kept in the saved state, so a recreated screen neither fetches nor
 * launches a second time.
 */
package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.CacheFileWriter
import co.belrabex.hyperkyc.DefaultStyles
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.HyperSnapBridge
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.WorkflowLoadingBinding
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.log
import kotlinx.coroutines.launch

/**
 * Fetches the workflow, with a retry screen when that fails, then hands it to the workflow
 * screen, whose result it passes back unchanged.
 */
internal class WorkflowLoadingActivity : HyperKycBaseActivity() {
    private val binding by lazy { WorkflowLoadingBinding.inflate(layoutInflater) }
    /**
     * Counts Retry taps only; the first automatic load is not counted. Example: the first load and
     * three retries all fail, so retryCount is 3 at the last failure and Cancel appears.
     */
    private var retryCount = 0
    private var workflowStarted = false
    /**
     * Registered as a field initialiser, before the activity starts, as the activity result API
     * requires; the workflow screen's result code and data become this screen's own.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        setResult(it.resultCode, it.data)
        finish()
    }

    override fun getLayoutId(): Int = R.id.workflowLoadingContent

    override fun getContentView(): View = binding.workflowLoadingContent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        DefaultStyles.applyDefaultStyle(binding.loader)
        HyperSnapBridge.uiConfigUtil.customisePrimaryButton(binding.btnRetry)
        HyperSnapBridge.uiConfigUtil.customiseSecondaryButton(binding.btnCancel)
        binding.btnRetry.setOnClickListener {
            retryCount++
            loadWorkflow()
        }
        workflowStarted = savedInstanceState?.getBoolean("workflowStarted") == true
        if (!workflowStarted) loadWorkflow()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("workflowStarted", workflowStarted)
    }

    private fun loadWorkflow() {
        log("loadWorkflow() called, retryCount = $retryCount")
        showRetry(false, null)
        lifecycleScope.launch {
            runCatching { NetworkRepo.fetchWorkflowConfig(hyperKycConfig) }
                .onSuccess { startWorkflow(it) }
                .onFailure { showRetry(true, it.message) }
        }
    }

    private fun startWorkflow(workflowJson: String) {
        // The config extras come along as they are; the workflow goes as a cache file when it can.
        val intent = Intent(this, HKMainActivity::class.java).putExtras(intent)
        // When the cache write returns null, the JSON itself goes in the workflowConfig extra
        // instead.
        val cacheFilePath = CacheFileWriter.writeToCache(this, "hv/temp/configs/", "workflowConfig_cacheFilePath", workflowJson)
        if (cacheFilePath != null) intent.putExtra("workflowConfig_cacheFilePath", cacheFilePath)
        else intent.putExtra("workflowConfig", workflowJson)
        // Set before the launch so that any state saved from here on records that the workflow
        // screen is running.
        workflowStarted = true
        resultLauncher.launch(intent)
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /** The retry screen; Cancel shows after three retries and ends with the fetch's error. */
    private fun showRetry(show: Boolean, retryError: String?) = with(binding) {
        loader.visibility = if (show) View.GONE else View.VISIBLE
        retryError?.let { tvRetryTitle.text = it }
        tvRetryTitle.visibility = if (show) View.VISIBLE else View.GONE
        btnRetry.visibility = tvRetryTitle.visibility
        btnCancel.visibility = if (show && retryCount >= 3) View.VISIBLE else View.GONE
        // The listener is replaced on each call, so Cancel carries the latest failure's message as
        // error 111.
        btnCancel.setOnClickListener { finishWithResult("error", errorCode = 111, errorMsg = retryError) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        log("onBackPressed() called")
        finishWithResult("user_cancelled", errorCode = 103)
    }
}
