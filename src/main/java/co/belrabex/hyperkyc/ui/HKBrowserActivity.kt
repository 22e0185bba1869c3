package co.belrabex.hyperkyc.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.belrabex.hyperkyc.logD
import co.belrabex.hyperkyc.logE

/**
 * A web view module opened in the device's browser (extras `url` and `moduleId`). The page
 * ends it by redirecting to the SDK's deep link (`hyperkyc://redirect...`), which
 * [HKRedirectionActivity] hands back here: the result is RESULT_OK with that URL as `response`.
 * A browser that can't be opened gives result code 2 with `error`; coming back from the browser
 * without a redirect cancels. Every result carries `moduleId`.
 */
class HKBrowserActivity : AppCompatActivity() {
    private var browserOpened = false
    private var resumedBefore = false

    private val moduleId: String?
        get() = intent.getStringExtra("moduleId")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean("browserOpened") ?: false
        if (browserOpened) return
        val url = intent.getStringExtra("url")
        logD("onCreate() opening url = $url for moduleId = $moduleId")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            browserOpened = true
        } catch (e: ActivityNotFoundException) {
            logE("onCreate() no browser for url = $url", e)
            finishWith(2, "error", e.message ?: "No browser found to open $url")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logD("onNewIntent() called with: data = ${intent.data}")
        intent.data?.let { finishWith(Activity.RESULT_OK, "response", it.toString()) }
    }

    override fun onResume() {
        super.onResume()
        // Resumed again without a redirect: the user came back from the browser.
        if (browserOpened && !isFinishing && resumedBefore) finishWith(Activity.RESULT_CANCELED, null, null)
        resumedBefore = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("browserOpened", browserOpened)
    }

    private fun finishWith(resultCode: Int, key: String?, value: String?) {
        val result = Intent().putExtra("moduleId", moduleId)
        if (key != null) result.putExtra(key, value)
        setResult(resultCode, result)
        finish()
    }
}
