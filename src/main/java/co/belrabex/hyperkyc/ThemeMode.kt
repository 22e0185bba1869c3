/*
 * Maps a theme mode to dark or light: DARK and LIGHT are fixed, while SYSTEM follows the
 * application's current night-mode setting.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES

import co.belrabex.hyperkyc.data.models.HKThemeMode

fun HKThemeMode.isDarkTheme(context: Context): Boolean {
    return when (this) {
        HKThemeMode.DARK -> true
        HKThemeMode.LIGHT -> false
        HKThemeMode.SYSTEM -> {
            // Masking keeps only the night bits, so both undefined and "no" give false.
            val nightModeFlags = context
                .applicationContext
                .resources
                .configuration
                .uiMode and UI_MODE_NIGHT_MASK
            nightModeFlags == UI_MODE_NIGHT_YES
        }
    }
}
