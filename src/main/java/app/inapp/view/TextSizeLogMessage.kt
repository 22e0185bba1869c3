/*
 * Gives the updateTextSizeOnFocusChange log line with the text size appended.
 */
package app.inapp.view

internal class TextSizeLogMessage(private val textSize: Float) : () -> Any? {

    override fun invoke(): Any? = "InApp_8.6.0_ViewEngineUtils updateTextSizeOnFocusChange() : size $textSize"
}
