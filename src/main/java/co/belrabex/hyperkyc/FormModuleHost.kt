package co.belrabex.hyperkyc

import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ui.HKMainActivity
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The web form page's host on the workflow screen: [jsBridge] is what the page calls as
 * `window.FormModuleBridge` (on the web view's bridge thread); its [JsBridge.SdkCallbacks] call the
 * page back. The page's values end the workflow as a native form module's do.
 */
class FormModuleHost(private val activity: HKMainActivity) {
    val jsBridge = JsBridge()

    inner class JsBridge {
        /** The workflow the page runs, as JSON. */
        @JavascriptInterface
        fun getWorkflowConfig(): String? = FormConfigStore.jsonConfigStore.workflowConfig

        /**
         * Keeps a file picked in the page ([base64]: its content) where a native form's file field
         * keeps its copies; its path is the field's value.
         */
        @JavascriptInterface
        fun saveFile(moduleId: String, componentId: String, name: String, base64: String): String {
            val dir = File(activity.filesDir, "hv/form/$moduleId/$componentId")
            val formRoot = File(activity.filesDir, "hv/form").canonicalPath + File.separator
            require(dir.canonicalPath.startsWith(formRoot)) { "Folder is outside the form area" }
            dir.mkdirs()
            val file = File.createTempFile("picked", ".${name.substringAfterLast('.', "bin")}", dir)
            runBlocking { activity.formWebViewDriver.createFile(file.path, Base64.decode(base64, Base64.DEFAULT)) }
            return file.absolutePath
        }

        /** A form module's values, `{componentId: value}`, kept under its id. */
        @JavascriptInterface
        fun onFormResult(moduleId: String, valuesJson: String) {
            activity.lifecycleScope.launch {
                activity.viewModel.hyperKycData.formData[moduleId] =
                    activity.viewModel.gson.fromJson(valuesJson, object : TypeToken<LinkedHashMap<String, Any?>>() {}.type)
            }
        }

        /**
         * The page's last form is done: the page leaves the screen to the workflow's end (its
         * processing screen), and the workflow ends with the values kept.
         */
        @JavascriptInterface
        fun onFinish() {
            activity.lifecycleScope.launch {
                activity.formWebViewDriver.destroyWebView()
                activity.finishWithResult("auto_approved", activity.viewModel.hyperKycData, null, null, true)
            }
        }

        /** Back from the page's first form: the user leaves the workflow. */
        @JavascriptInterface
        fun onCancel() {
            activity.lifecycleScope.launch { activity.finishWithResult("user_cancelled", errorCode = 103) }
        }

        inner class SdkCallbacks {
            /** A back press, for the page: it goes back a form, or leaves from the first. */
            fun onSDKBackPress() {
                activity.formWebViewDriver.webView.evaluateJavascript("webSDKFormModule.onSDKBackPress()", null)
            }
        }
    }
}
