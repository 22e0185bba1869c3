/*
 * Reads marginRight from a form UI config item; returns null when unset.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

internal object MarginRightGetterFunction : (DynamicFormUIConfig) -> String? {
    override fun invoke(item: DynamicFormUIConfig): String? {
        return item.marginRight
    }
}
