/*
 * Reads the bottom padding string from a dynamic form UI config.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.DynamicFormUIConfig

val paddingBottomSelector: (DynamicFormUIConfig) -> String = { it.paddingBottom }
