/*
 * Function object that returns a Margin's right value.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

object MarginRightGetter : ((Margin) -> Int) {
    override fun invoke(margin: Margin): Int = margin.right
}
