/*
 * Function object that returns a form UI config's paddingRight, which may be null.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

object PaddingRightGetter : (DynamicFormUIConfig) -> String? {
    override fun invoke(config: DynamicFormUIConfig): String? = config.paddingRight
}
