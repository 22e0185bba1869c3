package co.belrabex.hyperkyc

import android.view.View

/**
 * Hidden views use GONE, so they take up no layout space.
 */
internal class VisibilitySetter(private val visible: Boolean) : (View) -> Unit {
    override fun invoke(view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
