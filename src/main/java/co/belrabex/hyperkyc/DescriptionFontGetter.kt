/*
 * Maps a UIFont to the font name used for description text.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.model.UIFont

object DescriptionFontGetter : (UIFont) -> String {
    override fun invoke(font: UIFont): String = font.descriptionTextFont
}
