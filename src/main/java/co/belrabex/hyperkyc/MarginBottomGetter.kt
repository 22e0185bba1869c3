/*
 * Function object that maps a Margin to its bottom value.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

internal object MarginBottomGetter : Function1<Margin, Int> {
    override fun invoke(p1: Margin): Int {
        return p1.bottom
    }
}
