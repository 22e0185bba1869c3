/*
 * Starts collecting the preview's UI state flow into a new FaceStateCollector bound to the given
 * fragment and preview.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview

internal suspend fun CoroutineScope.observeUIState(fragment: VideoStatementV2Fragment, preview: HVFacePreview) {
    // Throws CancellationException if the scope is already cancelled, so collection never starts
    // on a dead scope.
    ensureActive()
    // collect suspends this coroutine until the flow completes or the coroutine is cancelled.
    preview.uiStateFlow.collect(FaceStateCollector(fragment, preview))
}
