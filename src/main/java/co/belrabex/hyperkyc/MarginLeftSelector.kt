/*
 * Function object that reads the left value of a Margin.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.utils.extensions.Margin

object MarginLeftSelector : (Margin) -> Int {
    override fun invoke(margin: Margin) = margin.left
}
