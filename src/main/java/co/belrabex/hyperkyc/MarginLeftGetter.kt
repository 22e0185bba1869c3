package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

/**
 * Selects the left margin of a [DynamicFormUIConfig].
 */
object MarginLeftGetter : (DynamicFormUIConfig) -> String {
    /**
     * Returns the margin string as is, with no parsing or default.
     */
    override fun invoke(config: DynamicFormUIConfig): String = config.marginLeft
}
