/*
 * A singleton function object that maps a DynamicFormUIConfig to its marginBottom string.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

internal object MarginBottomExtractor : (DynamicFormUIConfig) -> String {
    override fun invoke(config: DynamicFormUIConfig): String {
        return config.marginBottom
    }
}
