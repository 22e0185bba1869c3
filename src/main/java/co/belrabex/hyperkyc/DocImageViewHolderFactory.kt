/*
 * Builds a DocImageAdapter view holder from an item view. It finds the ivDocImage child, wraps it
 * with the root in an ImageViewBinding and creates the owner's inner DocImageViewHolder.
 */
package co.belrabex.hyperkyc

import adapter.DocImageAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import androidx.viewbinding.ViewBindings

internal class DocImageViewHolderFactory constructor(
    private val owner: DocImageAdapter
) : Function2<View,Int,DocImageAdapter.DocImageViewHolder> {
    override fun invoke(view: View, position: Int): DocImageAdapter.DocImageViewHolder {
        val id = R.id.ivDocImage
        // If the child is missing, it throws a NullPointerException naming the resource.
        val imageView = ViewBindings.findChildViewById<SubsamplingScaleImageView>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        return owner.DocImageViewHolder(
            ImageViewBinding(
                view as ConstraintLayout, imageView
            )
        )
    }
}
