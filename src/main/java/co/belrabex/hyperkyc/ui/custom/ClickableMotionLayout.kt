/*
 * A MotionLayout that intercepts only move events, so down and up events still reach child views
 * and their clicks keep working, while drags can drive the motion.
 */
package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.motion.widget.MotionLayout

class ClickableMotionLayout : MotionLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        // A null event has no action, so it is never intercepted.
        return if (e?.action == MotionEvent.ACTION_MOVE) {
            super.onInterceptTouchEvent(e)
        } else {
            false
        }
    }

}
