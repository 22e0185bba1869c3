package co.belrabex.hyperkyc

import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.data.models.WorkflowModule
import kotlinx.coroutines.launch

internal class SupportedFileDownloadAction(
    private val dialog: SupportedFileDialog,
    private val supportedFile: WorkflowModule.Properties.Section.Component.SupportedFile
) : () -> Unit {
    override fun invoke() {
        // Both are read before the dismiss below.
        val viewModel = dialog.viewModel
        val componentId = dialog.componentId
        // viewModelScope lets the download continue after the dialog closes.
        viewModel.viewModelScope.launch {
            performFileTypePickCoroutine(viewModel, componentId, supportedFile)
        }
        // Does not throw if the host state was already saved.
        dialog.dismissAllowingStateLoss()
    }
}
