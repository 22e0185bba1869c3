/*
 * Holds the color string and the width used to draw a cursor.
 */
package co.belrabex.hyperkyc

class CursorTextViewConfig(
    val cursorColor: String,
    val cursorWidth: Int,
)
