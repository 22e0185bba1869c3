package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import java.util.regex.Matcher
import java.util.regex.Pattern

fun Context.contextDpToPx(dp: Float): Int {
    // Truncates toward zero. At 480 dpi the scale is 480 / 160 = 3, so 2.5dp gives 7.5 and returns
    // 7px.
    return (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * dp).toInt()
}

fun DisplayMetrics.pxToDp(px: Float): Float {
    // android logical 1dp = 1/160th screen inch
    // densityDpi in displayMetrics = number of logical dots in 1 screen inch
    return if (px > 0) px / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) else px
}

fun String.parseHexColor(): Int? {
    return if (isHexColor(this)) Color.parseColor(this) else null
}

fun DisplayMetrics.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this)
}

fun isHexColor(str: String?): Boolean {
    if (str.isNullOrBlank()) return false
    // Accepts only #RRGGBB or #AARRGGBB. Short forms like #RGB are rejected, so parseColor never
    // receives them.
    val pattern = Pattern.compile("^#(?:[\\da-fA-F]{6}|[\\da-fA-F]{8})$")
    val matcher: Matcher = pattern.matcher(str)
    return matcher.matches()
}

/** Colours a block box's border (the shape's stroke); the drawable gets its own state first. */
fun Drawable.applyColor(color: Int) {
    (mutate() as? GradientDrawable)?.setStroke(Resources.getSystem().displayMetrics.dpToPx(1.5f).toInt(), color)
}
