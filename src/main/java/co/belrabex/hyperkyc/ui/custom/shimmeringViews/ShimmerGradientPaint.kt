/*
 * Builds the horizontal shimmer gradient for a view's text paint. updateShader turns the base and
 * highlight colors into a LinearGradient set as the paint's shader, and setColor and
 * resetHighlight rebuild it only while isEnabled is true.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import android.view.View

class ShimmerGradientPaint(internal val view: View, paint: TextPaint) {

    internal val paint: Paint = paint
    internal val matrix: Matrix = Matrix()
    private var highlightColor = Color.WHITE
    private var color = 0
    internal var gradient: LinearGradient? = null
    internal var translateX = 0f
    internal var isRunning: Boolean = false
    internal var isEnabled: Boolean = false
    internal var listener: ShimmerGradientListener? = null

    fun setColor(color: Int) {
        this.color = color
        if (isEnabled) updateShader()
    }

    fun resetHighlight() {
        this.highlightColor = Color.TRANSPARENT
        if (isEnabled) updateShader()
    }

    fun updateShader() {
        val positions = floatArrayOf(0.0F, 0.5F, 1.0F)
        val colors = intArrayOf(color, highlightColor, color)
        // For a width of 200 the gradient runs from -200 to 0 with the highlight at -100, and
        // CLAMP paints every x past 0 in the plain color.
        val translateX = -view.width.toFloat()
        gradient = LinearGradient(
            translateX, 0f, 0f, 0f,
            colors, positions, Shader.TileMode.CLAMP
        )
        paint.shader = gradient
    }

    interface ShimmerGradientListener {
        fun onReady()
    }
}
