/*
 * Initialises the web SDK. The init script is built on the IO dispatcher and then evaluated in the
 * WebView. When it finishes, the activity is marked initialised and shared analytics properties
 * are set.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InitWebSdkCoroutine(private val activity: HKWebCoreActivity) {

    suspend fun run() {
        val js = withContext(Dispatchers.IO) {
            InitJsCoroutine(activity).run()
        }
        // If webView is null, the script is skipped and reportSession never runs.
        activity.webView?.evaluateJavascript(js) { result -> reportSession(activity, result) }
    }

    companion object {
        /**
         * The result is not read here; only config IDs and journeyId are logged.
         */
        fun reportSession(activity: HKWebCoreActivity, result: String) {
            activity.setWebSdkInitialized(true)
            activity.webCoreVM.apply {
                AnalyticsLogger.setCommonProperties(
                    mapOf(
                        "appId" to hyperKycConfig.appId,
                        "transactionId" to hyperKycConfig.transactionId,
                        "workflowId" to hyperKycConfig.workflowId,
                        "journeyId" to journeyId,
                    )
                )
            }
        }
    }
}
