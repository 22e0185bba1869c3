/*
 * Optionally logs face-detection data, uploads the payload and waits for it, runs onComplete
 * inside withMainContext, then records the attempt and stores the paths, the statement and the
 * incremented attempt count in the workflow's video statement data.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun startProcessing2(
    viewModel: TemplateSource,
    scope: CoroutineScope,
    skipUpload: Boolean,
    payload: Function3<*, *, *, *>,
    imagePath: String,
    videoPath: String,
    statement: String,
    onComplete: () -> Unit
) {
    if (
        viewModel.properties.statement?.checks?.faceDetection?.enable == true
    ) {
        viewModel.addFaceDetectionDataToLog()
    }
    if (!skipUpload) {
        scope.async {
            viewModel.uploadPayload(payload)
        }.await()
    }
    withMainContext {
        onComplete()
    }
    viewModel.processAttempt(payload)
    // Example: a stored count of 2 becomes 3 and is saved as "3".
    val attempts = viewModel.getAttemptsCount() + 1
    viewModel.setAttemptsCount(attempts)
    viewModel.statementData.imagePath = imagePath
    viewModel.statementData.videoPath = videoPath
    viewModel.statementData.statement = statement
    viewModel.statementData.attemptsCount = attempts.toString()
    viewModel.workflowViewModel.updateVideoStatementData(
        viewModel.videoStatement,
        viewModel.statementData
    )
}
