/*
 * PdfScrollAnimator runs 400 ms decelerating ValueAnimator animations for a PDF view. Each animate
 * method calls stopAnimation first, so a new animation cancels the previous one and halts any
 * fling. The three animate methods differ only in the range passed to the animator and in the
 * listener attached, which receives this object. The fields are typed Any, and the five-argument
 * constructor puts a Context, a name and an OpenHelperCallback into them. stopAnimation and
 * showScrollHandle use safe casts, so they skip any field holding another type.
 */
package app.pdf

import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import database.OpenHelperCallback
import scrollanim.PdfScrollAnimationListener
import scrollanim.PdfScrollAxisListener

class PdfScrollAnimator {
    @JvmField
    var pdfView: Any? = null

    @JvmField
    var animator: Any? = null

    @JvmField
    var scroller: Any? = null

    @JvmField
    var isVertical: Boolean = false

    @JvmField
    var isHorizontal: Boolean = false

    constructor(
        context: Context,
        name: String?,
        callback: OpenHelperCallback,
        isVertical: Boolean,
        isHorizontal: Boolean,
    ) {
        this.pdfView = context
        this.animator = name
        this.scroller = callback
        this.isVertical = isVertical
        this.isHorizontal = isHorizontal
    }

    constructor()

    /**
     * The animated range runs from targetX to targetY, while startX and startY are only handed to
     * the listener.
     */
    fun animateBetween(startX: Float, startY: Float, targetX: Float, targetY: Float) {
        stopAnimation()
        val animator = ValueAnimator.ofFloat(targetX, targetY)
        this.animator = animator
        animator.interpolator = DecelerateInterpolator()
        val listener = PdfScrollAnimationListener(this, startX, startY)
        animator.addUpdateListener(listener)
        animator.addListener(listener)
        animator.duration = 400
        animator.start()
    }

    fun animateFloat(from: Float, to: Float) {
        stopAnimation()
        val animator = ValueAnimator.ofFloat(from, to)
        this.animator = animator
        // The selector 0 here versus 1 in animateFloatAlt is the only difference between the two
        // methods.
        val listener = PdfScrollAxisListener(this, 0)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(listener)
        animator.addListener(listener)
        animator.duration = 400
        animator.start()
    }

    fun animateFloatAlt(from: Float, to: Float) {
        stopAnimation()
        val animator = ValueAnimator.ofFloat(from, to)
        this.animator = animator
        val listener = PdfScrollAxisListener(this, 1)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener(listener)
        animator.addListener(listener)
        animator.duration = 400
        animator.start()
    }

    /**
     * Does nothing unless pdfView is a PDFView with a scroll handle. In that case it posts the
     * handle's g runnable on its f handler with a 1000 ms delay.
     */
    fun showScrollHandle() {
        val pdfView = this.pdfView as? PDFView ?: return
        if (pdfView.getScrollHandle() != null) {
            val scrollHandle = pdfView.getScrollHandle() as DefaultScrollHandle
            val handler = scrollHandle.f
            handler.postDelayed(scrollHandle.g, 1000)
        }
    }

    /**
     * Resets isVertical even when no animator was running. forceFinished(true) stops any fling
     * in progress when scroller is an OverScroller.
     */
    fun stopAnimation() {
        val currentAnimator = this.animator as? ValueAnimator
        if (currentAnimator != null) {
            currentAnimator.cancel()
            // Clearing the field means a later stopAnimation skips the cancel and the next animate
            // call starts from an empty slot.
            this.animator = null
        }
        this.isVertical = false
        val scroller = this.scroller as? OverScroller
        scroller?.forceFinished(true)
    }
}
