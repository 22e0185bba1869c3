/*
 * Lazily builds the screen's view binding, reports errors through handleStatus, and offers static
 * helpers that retry the current step. showError calls showRetry2(false), makes the content frame
 * visible, then passes an "error" status with the suite error code and current state to
 * handleStatus. The retry helpers run retryCurrentStep in the activity's lifecycle scope.
 */
package co.belrabex.hyperkyc.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.ActivityBinding
import co.belrabex.hyperkyc.ActivityExtensions
import co.belrabex.hyperkyc.BackgroundImageLoader
import co.belrabex.hyperkyc.HyperKycBaseActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class HKMainActivity : HyperKycBaseActivity() {

    /**
     * The layout is inflated on the first read of binding, not when the activity is constructed.
     */
    val scope = lazy { ActivityBinding.inflate(layoutInflater) }
    var errorCount = 0
    var retryCount = 0
    val tag: String = LoggerProvider.getTag(this)

    val binding: ActivityBinding get() = scope.value

    fun showError(errCode: Int?, errMessage: String?) {
        showRetry2(false)
        binding.flContent.visibility = View.VISIBLE

        handleStatus(
            "error",
            sdkController.suiteErrorCodeInt,
            errCode,
            errMessage,
            ActivityExtensions.currentState(this),
            ActivityExtensions.currentState(this),
        )
    }

    companion object {
        @JvmStatic
        fun launchHandler(activity: HKMainActivity) {
            // The coroutine is tied to the activity's lifecycle, so the retry is cancelled if the
            // activity is destroyed.
            activity.lifecycleScope.launch {
                activity.retryCurrentStep()
            }
        }

        @JvmStatic
        fun onJsonExceptionRetryClick(
            retryCount: Ref.IntRef,
            isOnboardingV2: Boolean,
            binding: ActivityBinding,
            onCancelExternal: (() -> Unit)?,
            activity: HKMainActivity
        ) {
            // After three retries the user may also cancel
            if (++retryCount.element >= 3 && isOnboardingV2) {
                // The counter grows on every click, even without onboarding V2. For example, the
                // third click takes it from 2 to 3 and shows the button.
                binding.btnCancel.visibility = View.VISIBLE
            }

            // When a callback is given, it replaces the retry, and retryCurrentStep is not called.
            if (onCancelExternal != null) {
                onCancelExternal.invoke()
            } else {
                activity.lifecycleScope.launch {
                    activity.retryCurrentStep()
                }
            }
        }

    }
}
