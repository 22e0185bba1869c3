/*
 * Sends a speech-to-text match request through the view model, to the URL from its config.
 */
package co.belrabex.hyperkyc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import okhttp3.RequestBody

class SpeechToTextMatchCall(
    private val viewModel: VideoStatementVM,
    private val body: RequestBody
) {

    suspend operator fun invoke(scope: CoroutineScope) {

        val deferred = scope.async {
            val url = viewModel.config.speechToTextMatchUrl
            viewModel.sendRequest(url, body, VideoStatementVM.RequestType.SPEECH_TO_TEXT_MATCH)
        }
        viewModel.addDeferred(deferred, VideoStatementVM.RequestType.SPEECH_TO_TEXT_MATCH)
        // Suspends the caller until the request completes, and rethrows any exception the request
        // raised.
        deferred.await()

    }
}
