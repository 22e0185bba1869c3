/*
 * Holds the color and text size used for error text, with defaults.
 */
package co.belrabex.hyperkyc

data class ErrorTextViewConfig(
    val color: String = "#DD4A46",
    val textSize : Int = 10
)
