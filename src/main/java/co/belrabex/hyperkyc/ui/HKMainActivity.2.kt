/*
 * Declares the main activity on top of HyperKycBaseActivity, holding per-instance state: a lazily
 * obtained FormConfigStore view model, an optional back callback, two counters starting at zero
 * and two flags starting false.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.belrabex.hyperkyc.DebugFlags
import co.belrabex.hyperkyc.FormConfigStore
import co.belrabex.hyperkyc.HyperKycBaseActivity
import co.belrabex.hyperkyc.StackTraceLookup
import co.belrabex.hyperkyc.SyntheticSuffix
import co.belrabex.hyperkyc.TextAppender
import kotlinx.coroutines.launch
import logging.HyperLogger
import logging.LogLevel

class HKMainActivity : HyperKycBaseActivity() {

    private var isObserving = false
    /**
     * The viewModels() delegate creates the store on first access, scoped to this activity, so it
     * survives configuration changes.
     */
    private val viewModel: FormConfigStore by viewModels()
    /**
     * OnBackInvokedCallback is a platform type from API 33; the field stays null until a callback
     * is assigned.
     */
    private var backCallback: OnBackInvokedCallback? = null

    private var retryCount = 0
    private var errorCount = 0

    private var ignoreBackPress = false
}
