/*
 * Maps a UIFontWeight to its descriptionTextWeight string, usable wherever a plain function is
 * expected.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFontWeight

object FontWeightDescriptionMapper : (UIFontWeight) -> String {


    override fun invoke(p1: UIFontWeight): String {
        return p1.descriptionTextWeight
    }

}
