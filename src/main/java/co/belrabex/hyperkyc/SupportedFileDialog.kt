/*
 * Builds a bottom sheet from its arguments, with one row per supported file added under the
 * inflated LinearLayout root. Each row's tap creates a SupportedFileDownloadAction with this
 * dialog and that row's file, then invokes it.
 */
package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import co.belrabex.hyperkyc.data.models.WorkflowModule
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView

/**
 * Lists the kinds of file a form's file field takes (arguments "componentId", "supportedFiles");
 * tapping one opens the file picker for it.
 */
internal class SupportedFileDialog : BottomSheetDialogFragment() {
    val viewModel: MainViewModel by activityViewModels()

    /**
     * Read from the arguments on each access; the !! throws if "componentId" was never put in
     * them.
     */
    val componentId: String
        get() = requireArguments().getString("componentId")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.hk_dialog_supported_files, container, false) as LinearLayout
        // The cast is unchecked, so wrong element types only fail when a row reads them.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val supportedFiles = requireArguments().getSerializable("supportedFiles")
            as List<WorkflowModule.Properties.Section.Component.SupportedFile>
        // An empty list leaves the sheet with no rows.
        supportedFiles.forEach { supportedFile ->
            val row = inflater.inflate(R.layout.hk_rv_item_supported_file, root, false) as ConstraintLayout
            // Both views must exist in the row layout or the !! throws; only the title is filled
            // here.
            val binding = IconTextBinding(row, row.findViewById<AppCompatImageView>(R.id.ivIcon)!!, row.findViewById<MaterialTextView>(R.id.tvTitle)!!)
            binding.titleText.text = supportedFile.type
            binding.root.setOnClickListener { SupportedFileDownloadAction(this, supportedFile)() }
            root.addView(binding.root)
        }
        return root
    }

    companion object {
        const val TAG = "supportedFileDialog"
    }
}
