/*
 * A singleton function object that maps a UIFontWeight to its titleTextWeight string.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFontWeight

internal object TitleFontWeightExtractor : (UIFontWeight) -> String {
    override fun invoke(fontWeight: UIFontWeight): String {
        return fontWeight.titleTextWeight
    }
}
