/*
 * Starts an endless shimmer animation on a ShimmeringView and stores its animator in the given
 * ShimmerController. invokeShimmerStart wraps the setup in a lazy Deferred and awaits it on the
 * main dispatcher, either at once or from the view's ready callback. loadParams turns shimmering
 * on, sweeps the gradient offset across the view width, and on end turns shimmering off and clears
 * the stored animator.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import co.belrabex.hyperkyc.ShimmerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun CoroutineScope.invokeShimmerStart(view: View, scope: CoroutineScope, animatorHolder: ShimmerController) {
    // async starts lazily, so loadParams runs only when one of the later await calls starts it,
    // after onReady when the view is not yet ready.
    val animation: Deferred<Unit> = async(start = CoroutineStart.LAZY) {
        loadParams(view, animatorHolder)
    }
    // The animation can only run once the view has set up its gradient
    if (!(view as ShimmeringView).isReady) {
        view.setAnimationSetupCallback(object : ShimmerGradientPaint.ShimmerGradientListener {
            override fun onReady() {
                scope.launch(Dispatchers.Main) {
                    animation.await()
                }
            }
        })
    } else {
        scope.launch(Dispatchers.Main) {
            animation.await()
        }
    }
}

private fun loadParams(view: View, animatorHolder: ShimmerController) {
    (view as ShimmeringView).setShimmering(true)
    // The width is read once at setup, so for a width of 300 the animator moves gradientX from 0
    // to 300 every 1500 ms and repeats.
    val vf = view.width.toFloat()
    animatorHolder.animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, vf).apply {
        repeatCount = ObjectAnimator.INFINITE
        duration = 1500
        startDelay = 0
        addListener(object : Animator.AnimatorListener {
            // With infinite repeats this runs only after the animator is ended or cancelled from
            // outside.
            override fun onAnimationEnd(animation: Animator) {
                (view as ShimmeringView).setShimmering(false)
                view.postInvalidateOnAnimation()
                animatorHolder.animator = null
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
    }
    animatorHolder.animator?.start()
}
