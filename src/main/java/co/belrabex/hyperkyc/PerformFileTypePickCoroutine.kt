package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.WorkflowModule
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent

// Emits a file pick UI event for the given supported file
suspend fun performFileTypePickCoroutine(
    logicLambdas: MainViewModel,
    fileType: String,
    component: WorkflowModule.Properties.Section.Component.SupportedFile
) {
    // emit can suspend until the event is taken, so call this only from a coroutine.
    logicLambdas.eventChannel.emit(
        FormFilePickUIEvent(fileType, component)
    )
}
