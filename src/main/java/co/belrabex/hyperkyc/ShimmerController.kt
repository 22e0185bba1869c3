/*
 * Holds one shimmer animator. startShimmer returns at once if the animator is running; otherwise
 * it launches invokeShimmerStart on the main dispatcher in the given lifecycle scope, passing this
 * controller. cancelShimmer cancels the stored animator, if there is one.
 */
package co.belrabex.hyperkyc

import android.animation.ObjectAnimator
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import co.belrabex.hyperkyc.ui.custom.shimmeringViews.invokeShimmerStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShimmerController {
    @JvmField
    var animator: ObjectAnimator? = null

    fun cancelShimmer() {
        animator?.cancel()
    }

    fun startShimmer(shimmerView: TextView, lifecycleScope: LifecycleCoroutineScope) {
        if (animator?.isRunning == true) return

        lifecycleScope.launch(Dispatchers.Main,
            block = { invokeShimmerStart(shimmerView, lifecycleScope, this@ShimmerController) }
        )
    }
}
