package co.belrabex.hyperkyc.ui.custom.shimmeringViews

/** A view whose text can shimmer: a highlight sweeping across it (see invokeShimmerStart). */
interface ShimmeringView {
    /** Its gradient is set up (it has been sized once), so a sweep can start. */
    val isReady: Boolean

    fun setShimmering(shimmering: Boolean)

    /** [listener] hears when the gradient is set up. */
    fun setAnimationSetupCallback(listener: ShimmerGradientPaint.ShimmerGradientListener?)
}
