package co.belrabex.hyperkyc

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import views.ViewLookup

import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmerTextView
import co.belrabex.hyperkyc.ui.custom.shimmeringViews.ShimmeringMaterialButton

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

/**
 * Turns the inflated video statement layout into its binding. Every required ID is looked up
 * below, and any that is missing fails at once instead of surfacing later as a null view.
 */
internal object VideoStatementV2Binder :
    (View) -> HkFragmentVideoStatementV2Binding {
    /**
     * Only direct lookups and casts are done here. A view whose class differs from the cast type
     * throws ClassCastException, not the missing-view error.
     */
    override fun invoke(p0: View): HkFragmentVideoStatementV2Binding {
        val bottomContainer = ViewLookup.findChildView(R.id.bottomContainer, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.bottomContainer)
        val btnPrimary = ViewLookup.findChildView(R.id.btnPrimary, p0) as ShimmeringMaterialButton?
            ?: missingView(p0, R.id.btnPrimary)
        val btnSecondary = ViewLookup.findChildView(R.id.btnSecondary, p0) as MaterialButton?
            ?: missingView(p0, R.id.btnSecondary)
        // The result is discarded. The lookup only enforces that the view exists, because the
        // binding has no field for it.
        ViewLookup.findChildView(R.id.buttonBlock, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.buttonBlock)
        val camView = ViewLookup.findChildView(R.id.camView, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.camView)
        // The included layout's root is handed to its own binding, which checks that layout's
        // children in turn.
        val cardLayoutBranding = BrandingBinding.bind(
            ViewLookup.findChildView(R.id.card_layout_branding, p0)
                ?: missingView(p0, R.id.card_layout_branding)
        )
        ViewLookup.findChildView(R.id.cvError, p0) as CardView?
            ?: missingView(p0, R.id.cvError)
        val hkLayoutTopBar = ClientLogoBinding.bind(
            ViewLookup.findChildView(R.id.hk_layout_top_bar, p0)
                ?: missingView(p0, R.id.hk_layout_top_bar)
        )
        val includeBranding = BrandingBinding.bind(
            ViewLookup.findChildView(R.id.includeBranding, p0)
                ?: missingView(p0, R.id.includeBranding)
        )
        ViewLookup.findChildView(R.id.otpCard, p0) as MaterialCardView?
            ?: missingView(p0, R.id.otpCard)
        val progressSpinnerImageView = ViewLookup.findChildView(R.id.progressSpinnerImageView, p0) as ImageView?
            ?: missingView(p0, R.id.progressSpinnerImageView)
        val recIndicator = ViewLookup.findChildView(R.id.recIndicator, p0) as LinearLayout?
            ?: missingView(p0, R.id.recIndicator)
        val statementHelpText = ViewLookup.findChildView(R.id.statementHelpText, p0) as ShimmerTextView?
            ?: missingView(p0, R.id.statementHelpText)
        val statementText = ViewLookup.findChildView(R.id.statementText, p0) as TextView?
            ?: missingView(p0, R.id.statementText)
        ViewLookup.findChildView(R.id.statementTextLayout, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.statementTextLayout)
        val statusText = ViewLookup.findChildView(R.id.statusText, p0) as ShimmerTextView?
            ?: missingView(p0, R.id.statusText)
        ViewLookup.findChildView(R.id.topContainer, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.topContainer)
        val tvError = ViewLookup.findChildView(R.id.tvError, p0) as TextView?
            ?: missingView(p0, R.id.tvError)
        val tvLoadingMsg = ViewLookup.findChildView(R.id.tvLoadingMsg, p0) as TextView?
            ?: missingView(p0, R.id.tvLoadingMsg)
        val videoContainer = ViewLookup.findChildView(R.id.videoContainer, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.videoContainer)
        ViewLookup.findChildView(R.id.vvContainer, p0) as ConstraintLayout?
            ?: missingView(p0, R.id.vvContainer)
        val vvReview = ViewLookup.findChildView(R.id.vvReview, p0) as VideoView?
            ?: missingView(p0, R.id.vvReview)
        // The root itself must be a ConstraintLayout, or this cast throws.
        return HkFragmentVideoStatementV2Binding(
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
     * Reports the resource name rather than the raw integer ID. getResourceName throws
     * Resources.NotFoundException if the ID is not a known resource.
     */
    private fun missingView(root: View, id: Int): Nothing =
        throw java.lang.NullPointerException("Missing required view with ID: ${root.resources.getResourceName(id)}")
}
