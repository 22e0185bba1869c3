/*
 * A MaterialButton that can paint its text with a moving gradient through a ShimmerGradientPaint
 * built on the button's own paint. setShimmering turns the effect on or off, and gradientX moves
 * the gradient and redraws. onDraw attaches or removes the shader before the normal drawing. A
 * size change rebuilds the shader, and if the paint was not yet enabled it enables it and calls
 * the listener's onReady; isReady reports that enabled flag. Text colour changes are passed on so
 * the gradient follows the current colour.
 */
package co.belrabex.hyperkyc.ui.custom.shimmeringViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

internal class ShimmeringMaterialButton : MaterialButton, ShimmeringView {
    private val shimmerDrawable: ShimmerGradientPaint?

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
        shimmerDrawable = ShimmerGradientPaint(this, paint)
        shimmerDrawable.setColor(currentTextColor)
        shimmerDrawable.resetHighlight()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        shimmerDrawable?.run {
            if (isRunning) {
                if (paint.shader == null)
                    paint.shader = gradient
                // The translation is doubled, so a gradientX of 10 shifts the shader 20 pixels
                // along x.
                matrix.setTranslate(2 * translateX, 0f)
                gradient?.setLocalMatrix(matrix)
            } else {
                paint.shader = null
            }
        }

        // Don't forget to call super method.
        super.onDraw(canvas)

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super .onSizeChanged(w, h, oldw, oldh)
        shimmerDrawable?.run {
            updateShader()
            // Later size changes still rebuild the shader, but onReady is only called while the
            // paint is not yet enabled.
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

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        shimmerDrawable?.setColor(currentTextColor)
    }

    override fun setTextColor(colors: ColorStateList) {
        super.setTextColor(colors)
        shimmerDrawable?.setColor(currentTextColor)
    }
}
