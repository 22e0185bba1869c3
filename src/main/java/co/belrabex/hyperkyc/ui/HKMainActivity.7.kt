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

    lateinit var target: Target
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

    fun loadBackground(defaultBackgroundImage: String?) {
        // Kept in a field so the target stays referenced while a load is pending. Both loads share
        // it, so each callback updates both views.
        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                logger().debug { "Background image loaded " }
                // Each view gets its own BitmapDrawable because a Drawable instance should not be
                // shared between views.
                binding.HKMainActivityContent.background = BitmapDrawable(resources, bitmap)
                binding.flContent.background = BitmapDrawable(resources, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                logger().debug { "Background image load failed " }
                binding.HKMainActivityContent.background = null
                binding.flContent.background = null
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                logger().debug { "Background image loading " }
            }
        }
        // Null or empty clears both backgrounds, so an earlier image does not stay visible.
        if (defaultBackgroundImage.isNullOrEmpty()) {
            binding.HKMainActivityContent.background = null
            binding.flContent.background = null
        } else {
            BackgroundImageLoader.load(binding.HKMainActivityContent, defaultBackgroundImage, target)
            BackgroundImageLoader.load(binding.flContent, defaultBackgroundImage, target)
        }
    }

    companion object {
        @JvmStatic
        fun launchHandler(activity: HKMainActivity) {
            // The retry runs in lifecycleScope, so it is cancelled if the activity is destroyed.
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
                binding.btnCancel.visibility = View.VISIBLE
            }

            // The count still increases when an external cancel handler replaces the retry. IntRef
            // lets the caller see the new value.
            if (onCancelExternal != null) {
                onCancelExternal.invoke()
            } else {
                activity.lifecycleScope.launch {
                    activity.retryCurrentStep()
                }
            }
        }

        @JvmStatic
        fun getEventProps(
            activity: HKMainActivity,
            eventName: String?,
        ): Map<String, Any?> {
            // Any failure is logged and yields an empty map, so gathering analytics properties
            // never throws to the caller.
            return runCatching {
                activity.sdkController.getEventInfoMap(
                    activity.sdkController.space,
                    eventName
                )
            }.getOrElse {
                activity.logger().error(it) { "getEventProps ${activity.sdkController.hashCode()}: failed getting analytics properties" }
                LinkedHashMap()
            }
        }
    }
}
