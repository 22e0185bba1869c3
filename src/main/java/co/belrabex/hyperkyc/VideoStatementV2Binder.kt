/*
 * Builds a ProcessingScreenBinding from an inflated root view. It looks up each required child by
 * ID, casts it to its expected widget type, and stops with an exception naming the first missing
 * ID. Two kinds of child are only checked for presence and then dropped: buttonBlock, cvError,
 * otpCard, statementTextLayout, topContainer and vvContainer are never passed to the binding. The
 * three included layouts are wrapped by their own BrandingBinding or ClientLogoBinding. The root
 * itself must be a ConstraintLayout.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.viewbinding.ViewBindings

import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmerTextView
import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmeringMaterialButton

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

internal object VideoStatementV2Binder :
    (View) -> ProcessingScreenBinding {
    override fun invoke(p0: View): ProcessingScreenBinding {
        // The cast is to a nullable type, so an absent view stays null and falls through to
        // missingView. A view that is present but of a different class throws ClassCastException
        // here instead.
        val bottomContainer = ViewBindings.findChildViewById<View>(p0, R.id.bottomContainer) as ConstraintLayout?
            ?: missingView(p0, R.id.bottomContainer)
        val btnPrimary = ViewBindings.findChildViewById<View>(p0, R.id.btnPrimary) as ShimmeringMaterialButton?
            ?: missingView(p0, R.id.btnPrimary)
        val btnSecondary = ViewBindings.findChildViewById<View>(p0, R.id.btnSecondary) as MaterialButton?
            ?: missingView(p0, R.id.btnSecondary)
        // This lookup only checks that buttonBlock is present. Its result is discarded.
        ViewBindings.findChildViewById<View>(p0, R.id.buttonBlock) as ConstraintLayout?
            ?: missingView(p0, R.id.buttonBlock)
        val camView = ViewBindings.findChildViewById<View>(p0, R.id.camView) as ConstraintLayout?
            ?: missingView(p0, R.id.camView)
        // For included layouts, the found view is passed uncast to the nested binding's bind,
        // which handles its own children.
        val cardLayoutBranding = BrandingBinding.bind(
            ViewBindings.findChildViewById<View>(p0, R.id.card_layout_branding)
                ?: missingView(p0, R.id.card_layout_branding)
        )
        // Only checks that cvError is present. The view itself is not kept.
        ViewBindings.findChildViewById<View>(p0, R.id.cvError) as CardView?
            ?: missingView(p0, R.id.cvError)
        val hkLayoutTopBar = ClientLogoBinding.bind(
            ViewBindings.findChildViewById<View>(p0, R.id.hk_layout_top_bar)
                ?: missingView(p0, R.id.hk_layout_top_bar)
        )
        val includeBranding = BrandingBinding.bind(
            ViewBindings.findChildViewById<View>(p0, R.id.includeBranding)
                ?: missingView(p0, R.id.includeBranding)
        )
        // Only checks that otpCard is present. The view itself is not kept.
        ViewBindings.findChildViewById<View>(p0, R.id.otpCard) as MaterialCardView?
            ?: missingView(p0, R.id.otpCard)
        val progressSpinnerImageView = ViewBindings.findChildViewById<View>(p0, R.id.progressSpinnerImageView) as ImageView?
            ?: missingView(p0, R.id.progressSpinnerImageView)
        val recIndicator = ViewBindings.findChildViewById<View>(p0, R.id.recIndicator) as LinearLayout?
            ?: missingView(p0, R.id.recIndicator)
        val statementHelpText = ViewBindings.findChildViewById<View>(p0, R.id.statementHelpText) as ShimmerTextView?
            ?: missingView(p0, R.id.statementHelpText)
        val statementText = ViewBindings.findChildViewById<View>(p0, R.id.statementText) as TextView?
            ?: missingView(p0, R.id.statementText)
        // Only checks that statementTextLayout is present. The view itself is not kept.
        ViewBindings.findChildViewById<View>(p0, R.id.statementTextLayout) as ConstraintLayout?
            ?: missingView(p0, R.id.statementTextLayout)
        val statusText = ViewBindings.findChildViewById<View>(p0, R.id.statusText) as ShimmerTextView?
            ?: missingView(p0, R.id.statusText)
        ViewBindings.findChildViewById<View>(p0, R.id.topContainer) as ConstraintLayout?
            ?: missingView(p0, R.id.topContainer)
        val tvError = ViewBindings.findChildViewById<View>(p0, R.id.tvError) as TextView?
            ?: missingView(p0, R.id.tvError)
        val tvLoadingMsg = ViewBindings.findChildViewById<View>(p0, R.id.tvLoadingMsg) as TextView?
            ?: missingView(p0, R.id.tvLoadingMsg)
        val videoContainer = ViewBindings.findChildViewById<View>(p0, R.id.videoContainer) as ConstraintLayout?
            ?: missingView(p0, R.id.videoContainer)
        // Only checks that vvContainer is present. The view itself is not kept, unlike vvReview,
        // the next lookup.
        ViewBindings.findChildViewById<View>(p0, R.id.vvContainer) as ConstraintLayout?
            ?: missingView(p0, R.id.vvContainer)
        val vvReview = ViewBindings.findChildViewById<View>(p0, R.id.vvReview) as VideoView?
            ?: missingView(p0, R.id.vvReview)
        // The arguments are positional, so their order must match the ProcessingScreenBinding
        // constructor exactly. The root cast throws ClassCastException if the layout's top view is
        // not a ConstraintLayout.
        return ProcessingScreenBinding(
            p0 as ConstraintLayout,
            bottomContainer,
            btnPrimary,
            btnSecondary,
            camView,
            cardLayoutBranding,
            hkLayoutTopBar,
            includeBranding,
            progressSpinnerImageView,
            recIndicator,
            statementHelpText,
            statementText,
            statusText,
            tvError,
            tvLoadingMsg,
            videoContainer,
            vvReview,
        )
    }

    /**
     * Returns Nothing, so it can stand on the right of ?: and the checked value keeps a non-null
     * type. The message uses the full resource name, in package:type/entry form, rather than the
     * raw integer ID.
     */
    private fun missingView(root: View, id: Int): Nothing =
        throw java.lang.NullPointerException("Missing required view with ID: ${root.resources.getResourceName(id)}")
}
