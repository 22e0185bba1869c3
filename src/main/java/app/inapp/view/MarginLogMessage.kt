/*
 * Formats a container-margin log line. The chosen constructor fixes which of two messages invoke
 * returns, and both embed the margin's string form.
 */
package app.inapp.view

import app.inapp.model.ContainerMargin

internal class MarginLogMessage private constructor(private val caseIndex: Int, private val margin: ContainerMargin) : () -> Any? {

    // The engine is not used by the message.
    constructor(engine: HtmlViewEngine, margin: ContainerMargin) : this(0, margin)

    /**
     * Selects index 1, the transformMargin text.
     */
    constructor(margin: ContainerMargin) : this(1, margin)

    override fun invoke(): Any? = when (caseIndex) {
        0 -> "InApp_8.6.0_BaseViewEngine setContainerMargin(): Updated InApp Container Margin dimensions : $margin"
        else -> "InApp_8.6.0_ViewEngineUtils transformMargin() : Margin: $margin"
    }
}
