package co.belrabex.hyperkyc

import adapter.DocImageAdapter
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.ui.form.models.PickedFile

/**
 * Shows the pages of a PDF picked for a form's file field (arguments "componentId", "name",
 * "localPath"); removing it goes back to the form as the fragment result [RESULT_KEY].
 */
internal class FormFilesReviewFragment : BaseFormFragment(R.layout.hk_fragment_form_files_review) {

    private val binding by viewBinding(ViewBindingFunction)

    override fun initViews() {
        val args = requireArguments()
        val file = PickedFile(null, args.getString("name"), args.getString("localPath"), "pdf")
        log("initViews() called with: file = $file")
        val adapter = DocImageAdapter(viewLifecycleOwner.lifecycleScope)
        with(binding) {
            tvTitle.text = file.name
            rvFiles.adapter = adapter
            ivClose.setOnClickListener { parentFragmentManager.popBackStack() }
            ivRemove.setOnClickListener {
                parentFragmentManager.setFragmentResult(
                    RESULT_KEY, bundleOf("componentId" to args.getString("componentId"), "localPath" to file.localPath)
                )
                parentFragmentManager.popBackStack()
            }
        }
        // The error stays until the file's pages arrive; a file without readable pages keeps it.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                binding.tvError.isVisible = false
            }
        })
        PdfPageCountCoroutine(file, adapter).run()
    }

    companion object {
        const val RESULT_KEY = "formFileReview"
    }
}
