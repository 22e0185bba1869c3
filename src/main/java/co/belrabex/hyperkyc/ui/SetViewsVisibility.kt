package co.belrabex.hyperkyc.ui

/**
 * Sets a view to VISIBLE or GONE.
 */
internal class SetViewsVisibility(
    private val visible: kotlin.Boolean
) : kotlin.jvm.functions.Function1<android.view.View, kotlin.Unit> {
    override fun invoke(view: android.view.View) {
        // GONE, not INVISIBLE, so hidden views take up no layout space.
        view.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
    }
}
