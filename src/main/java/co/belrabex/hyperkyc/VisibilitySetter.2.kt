package co.belrabex.hyperkyc

import android.view.View

/**
 * Hidden views use GONE rather than INVISIBLE, so they free their layout space.
 */
class VisibilitySetter(val visible: Boolean = true) : ((View) -> Unit) {
    override fun invoke(view: View) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
