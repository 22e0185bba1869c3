/*
 * Theme choices, each mapped by name to the same-named HyperSnapSDK.ThemeMode constant.
 */
package co.belrabex.hyperkyc.data.models

import co.belrabex.hypersnapsdk.HyperSnapSDK

enum class HKThemeMode {
    LIGHT, DARK, SYSTEM;

    fun toHyperSnapThemeMode(): HyperSnapSDK.ThemeMode = HyperSnapSDK.ThemeMode.valueOf(name)
}
