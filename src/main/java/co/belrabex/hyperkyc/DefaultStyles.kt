/*
 * Sets up a Lottie loader view. applyDefaultStyle loads and loops the bundled loader animation,
 * and applyAnimationColor paints every layer of it with one colour.
 */
package co.belrabex.hyperkyc

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

/** The SDK's loader animation and its tint. */
object DefaultStyles {
    fun applyDefaultStyle(view: LottieAnimationView) {
        view.setAnimation(R.raw.hk_loader)
        // INFINITE keeps the animation repeating for as long as it plays.
        view.repeatCount = LottieDrawable.INFINITE
        view.playAnimation()
    }

    fun applyAnimationColor(view: LottieAnimationView, color: ColorStateList) {
        // KeyPath "**" matches every layer. SRC_ATOP paints only the pixels that are drawn, using
        // the list's default colour; the list's other states are not used.
        view.addValueCallback(
            KeyPath("**"), LottieProperty.COLOR_FILTER,
            LottieValueCallback(PorterDuffColorFilter(color.defaultColor, PorterDuff.Mode.SRC_ATOP))
        )
    }
}
