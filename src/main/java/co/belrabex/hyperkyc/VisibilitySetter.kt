package co.belrabex.hyperkyc

import android.view.View

/**
 * Hidden views use GONE, so they take up no layout space.
 */
class VisibilitySetter(val visible: Boolean = true) : ((View) -> Unit) {
    override fun invoke(view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
