/*
 * Draws a text view's glyphs through a moving gradient shader held by a ShimmerGradientPaint built
 * on the view's own paint. Each size change rebuilds the shader, and the first one marks the view
 * ready and tells the listener. setShimmering then switches the shader on or off, and gradientX
 * moves it, redrawing each time.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text can shimmer, as [ShimmeringMaterialButton]'s does. */
internal class ShimmerTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatTextView(context, attributeSet), ShimmeringView {
    /** Nullable because the superclass constructor may call setTextColor before it is set. */
    private val shimmerDrawable: ShimmerGradientPaint? = ShimmerGradientPaint(this, paint)

    var gradientX: Float
        get() = shimmerDrawable!!.translateX
        set(value) {
            shimmerDrawable!!.run {
                translateX = value
                view.invalidate()
            }
        }

    override val isReady: Boolean get() = shimmerDrawable!!.isEnabled

    init {
        shimmerDrawable!!.setColor(currentTextColor)
        shimmerDrawable.resetHighlight()
    }

    /**
     * While running, the gradient is attached to the paint once and shifted by twice gradientX;
     * for example, a gradientX of 40 puts it 80 pixels right. When stopped, the shader is removed
     * so the text draws in its plain color.
     */
    override fun onDraw(canvas: Canvas) {
        shimmerDrawable?.run {
            if (isRunning) {
                if (paint.shader == null) paint.shader = gradient
                matrix.setTranslate(2 * translateX, 0f)
                gradient?.setLocalMatrix(matrix)
            } else {
                paint.shader = null
            }
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shimmerDrawable?.run {
            updateShader()
            if (!isEnabled) {
                isEnabled = true
                listener?.onReady()
            }
        }
    }

    override fun setAnimationSetupCallback(listener: ShimmerGradientPaint.ShimmerGradientListener?) {
        shimmerDrawable!!.listener = listener
    }

    override fun setShimmering(shimmering: Boolean) {
        shimmerDrawable?.isRunning = shimmering
    }

    /**
     * Both overloads pass currentTextColor, the color resolved for the view's present state, so
     * the shimmer paint is given the text's new color.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        shimmerDrawable?.setColor(currentTextColor)
    }

    override fun setTextColor(colors: ColorStateList) {
        super.setTextColor(colors)
        shimmerDrawable?.setColor(currentTextColor)
    }
}
