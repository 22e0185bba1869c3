/*
 * Supplies a View's left padding as a reusable (View) -> Int function.
 */
package co.belrabex.hyperkyc

import android.view.View

object GetPaddingLeft : (View) -> Int {
    override fun invoke(view: View): Int = view.paddingLeft
}
