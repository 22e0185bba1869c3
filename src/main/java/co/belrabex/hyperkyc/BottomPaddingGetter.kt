/*
 * Exposes a view's bottom padding as a plain function object.
 */
package co.belrabex.hyperkyc

import android.view.View

object BottomPaddingGetter : (View) -> Int {
    override fun invoke(view: View): Int {
        return view.paddingBottom
    }
}
