/*
 * A LinearLayout that takes every touch stream away from its children whenever interceptTouch is
 * true.
 */
package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

open class ClickableLinearLayout(context: Context?, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    var interceptTouch = false

    /**
     * Final, so subclasses cannot change this rule.
     */
    final override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (interceptTouch) {
            return true
        }
        return super.onInterceptTouchEvent(e)
    }
}
