/*
 * Shows picked files in a RecyclerView. ListAdapter compares each submitted list with DIFF and
 * rebinds only what changed. onCreateViewHolder inflates the layout that
 * FormFileReviewLayoutProvider gives for the view type and hands it, with that type, to
 * DocImageViewHolderFactory.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.DocImageViewHolderFactory
import co.belrabex.hyperkyc.FormFileReviewLayoutProvider
import co.belrabex.hyperkyc.ImageViewBinding
import co.belrabex.hyperkyc.PickedFileHashComparator
import co.belrabex.hyperkyc.PickedFilePdfLoader
import co.belrabex.hyperkyc.pickedFileEquality
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import kotlinx.coroutines.launch

/** The pages of a picked file under review: one item per page, each drawn by its holder. */
internal class DocImageAdapter(private val scope: LifecycleCoroutineScope) :
    ListAdapter<PickedFile, DocImageAdapter.DocImageViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DocImageViewHolderFactory(this)(
        LayoutInflater.from(parent.context).inflate(FormFileReviewLayoutProvider(viewType), parent, false), viewType
    )

    override fun onBindViewHolder(holder: DocImageViewHolder, position: Int) = holder.bind(getItem(position))

    inner class DocImageViewHolder(private val binding: ImageViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(file: PickedFile) {
            // The load runs in the adapter's lifecycle scope, so it is cancelled when that
            // lifecycle ends; each new bind starts a fresh load.
            scope.launch { PickedFilePdfLoader(file, this@DocImageViewHolder, binding).load() }
        }
    }

    private companion object {
        /**
         * An item is rebound only when the hash comparator calls old and new the same item but
         * pickedFileEquality finds their contents differ.
         */
        val DIFF = object : DiffUtil.ItemCallback<PickedFile>() {
            override fun areItemsTheSame(old: PickedFile, new: PickedFile) = PickedFileHashComparator(old, new)
            override fun areContentsTheSame(old: PickedFile, new: PickedFile) = pickedFileEquality(old, new)
        }
    }
}
