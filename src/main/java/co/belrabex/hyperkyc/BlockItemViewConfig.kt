/*
 * Styling for a block item view: text colour and size, optional typeface, and active, inactive and
 * error border colours.
 */
package co.belrabex.hyperkyc

import android.graphics.Typeface

internal data class BlockItemViewConfig(
    val textColor: String,
    val blockTextSize: Int,
    val blockTextTypeFace: Typeface?,
    val activeBorderColor: String,
    val inactiveBorderColor: String = "#1A050552",
    val errorBorderColor: String = "#DD4A46",
)
