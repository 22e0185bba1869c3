package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.toColorStateList
import co.belrabex.hyperkyc.DefaultStyles
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.airbnb.lottie.LottieAnimationView

/**
 * Resets the animation, loads the configured background image and tints the animation
 * with the configured primary animation color.
 */
internal class InitViewsAnimationColor(
    private val activity: HKMainActivity,
    private val view: LottieAnimationView
) {
    operator fun invoke() {
        DefaultStyles.applyDefaultStyle(view)
        // The background loads even when no image is configured, so the call may receive null.
        val backgroundImage = HyperSnapSDK.getInstance().hyperSnapSDKConfig?.uiConfig?.backgroundImage
        activity.loadBackground(backgroundImage)
        // A null anywhere in the config chain, or an unparsable color, leaves the animation
        // untinted after the reset.
        val animationPrimaryColor = HyperSnapSDK.getInstance().hyperSnapSDKConfig?.uiConfig?.colors?.animationPrimaryColor ?: return
        val tint = animationPrimaryColor.toColorStateList() ?: return
        DefaultStyles.applyAnimationColor(view, tint)
    }
}
