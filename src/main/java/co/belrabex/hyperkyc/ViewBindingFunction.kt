/*
 * Builds an HkFragmentFormFilesReviewBinding from an inflated view. It looks up each required
 * child by ID in a fixed order and stops at the first one missing. All eight lookups must succeed.
 * The root, cast to ConstraintLayout, and the found image, list and text children go into the
 * binding.
 */
package co.belrabex.hyperkyc

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import androidx.viewbinding.ViewBindings

internal object ViewBindingFunction : (View) -> HkFragmentFormFilesReviewBinding {
    override fun invoke(view: View): HkFragmentFormFilesReviewBinding {
        // i is set before each lookup, so when a lookup returns null it still holds that view's ID
        // for the error message.
        var i = R.id.ivClose
        val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(view, i)
        if (ivClose != null) {
            i = R.id.ivRemove
            val ivRemove = ViewBindings.findChildViewById<AppCompatImageView>(view, i)
            if (ivRemove != null) {
                i = R.id.rvFiles
                val rvFiles = ViewBindings.findChildViewById<RecyclerView>(view, i)
                if (rvFiles != null) {
                    i = R.id.tvError
                    val tvError = ViewBindings.findChildViewById<MaterialTextView>(view, i)
                    if (tvError != null) {
                        i = R.id.tvSubtitle
                        val tvSubtitle = ViewBindings.findChildViewById<MaterialTextView>(view, i)
                        if (tvSubtitle != null) {
                            i = R.id.tvTitle
                            val tvTitle = ViewBindings.findChildViewById<MaterialTextView>(view, i)
                            if (tvTitle != null) {
                                i = R.id.vBottomDivider
                                val vBottomDivider = ViewBindings.findChildViewById<View>(view, i)
                                if (vBottomDivider != null) {
                                    i = R.id.vTopDivider
                                    val vTopDivider = ViewBindings.findChildViewById<View>(view, i)
                                    if (vTopDivider != null) {
                                        // The root is cast without a check. A root that is not a
                                        // ConstraintLayout throws ClassCastException here, not the
                                        // missing-view error.
                                        return HkFragmentFormFilesReviewBinding(
                                            view as ConstraintLayout,
                                            ivClose,
                                            ivRemove,
                                            rvFiles,
                                            tvError,
                                            tvSubtitle,
                                            tvTitle,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns i into its full
        // resource name. For example, a missing tvError gives a message ending in the package's
        // id/tvError entry.
        throw NullPointerException("Missing required view with ID: ${view.getResources().getResourceName(i)}")
    }
}
