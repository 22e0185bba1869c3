/*
 * Checks and uploads a recorded video statement through the fragment's view model, then routes the
 * user based on the result. Both callbacks write to the fragment's views only while it is
 * attached, and the error callback also sets a local flag. After the check, the result is acted on
 * only if the fragment is still attached and no upload error was reported. NONE finishes the flow,
 * any other result offers a re-record while attempts remain, and otherwise the flow ends.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.async
import logging.HyperLogger

/**
 * Holds no state of its own; it reads upload parameters, config and the view model from the given
 * fragment.
 */
class VideoStatementStartProcessing(private val fragment: VideoStatementV2Fragment) {
    /**
     * Returns without navigating when the fragment has lost its view or attachment, or when an
     * upload error was reported.
     */
    suspend fun run() {
        withDefaultContext {
            // Set to true once the upload callback reports an error
            var uploadFailed = false
            // Awaited right below, so routing waits for checkVideo. checkVideoRecordingStart is
            // true when upload is forced or not allowed, e.g. forceUpload=false, canUpload=false
            // gives true.
            val checkVideo = async {
                fragment.vsV2VM.checkVideo(
                    uploadURL = fragment.uploadUrl,
                    uploadToken = fragment.uploadToken,
                    uploadId = fragment.uploadId,
                    fileName = fragment.fileName,
                    startTime = fragment.startTime,
                    endTime = fragment.endTime,
                    checkVideoRecordingStart = fragment.forceUpload || !fragment.canUpload,
                    showUploadTextStart = {
                        if (fragment.view != null && ActivityResultHelper.isAttached(fragment)) {
                            HyperLogger.d(fragment.TAG, "updateVideoUploadText() called ")
                            // The resource text is set first and stays when no usable loader text
                            // is configured.
                            fragment.binding.messageText.setText(fragment.getString(R.string.hk_vsV2_processing_text_upload))
                            val configs =
                                fragment.collectTextConfigs()
                            // The configured loader text replaces the string resource only when
                            // it is there and not blank.
                            configs["uploadVideoLoaderText"]?.takeIf { it.isNotBlank() }
                                ?.let {
                                // The configured text is parsed as legacy-mode HTML, so tags in it
                                // render as styling.
                                fragment.binding.messageText.text =
                                    HtmlCompat.fromHtml(
                                        it,
                                        HtmlCompat.FROM_HTML_MODE_LEGACY
                                    )
                            }
                        }
                    },
                    showUploadError = { error: String, codeInt: Int, errorMessage: String ->
                        uploadFailed = true
                        if (fragment.view != null && ActivityResultHelper.isAttached(fragment)) {
                            // The flag is set before the attachment check, so a failure stops
                            // later routing even when the error cannot be shown.
                            fragment.showError(
                                    error = error,
                                    errorCode = codeInt,
                                    errorMessage = errorMessage
                            )
                        }
                    }
                )
            }
            // uploadFailed is read only after this returns.
            val checkResult = checkVideo.await()
            if (!(fragment.view != null && ActivityResultHelper.isAttached(fragment)) || uploadFailed) return@withDefaultContext
            // All routing below touches the activity and fragments and runs inside
            // withMainContext.
            withMainContext {
                // NONE is the only result treated as a passed check; every other result goes to
                // the attempt handling below.
                if (checkResult == TemplateSource.CheckResult.NONE) {
                        // The == true comparison lets only an explicit true show the end state;
                        // the default passed in is false.
                        val showEndState =
                            VideoStatementV2Fragment.getFlowHelper(fragment).resolveFlag(
                                fragment.flowConfig.showEndState,
                                false
                            ) == true
                    // In this branch the loading screen appears only together with the end state.
                    if (showEndState) {
                        (fragment.activity as? HKMainActivity)?.let {
                            ActivityResultHelper.navigate(it,
                                LoadingFragment(),
                                bundleOf("textConfigs" to fragment.collectTextConfigs())
                            )
                        }
                        // isSuccess defaults to true, so the end state reports success unless the
                        // config resolves it otherwise.
                        val resolveFlag =
                            VideoStatementV2Fragment.getFlowHelper(fragment).resolveFlag(
                                fragment.flowConfig.isSuccess,
                                true
                            )
                            (fragment.requireActivity() as HKMainActivity).updateEndState(
                                userCanceled = false,
                                success = resolveFlag,
                                moduleCompleted = false,
                                onEndStateAnimationFinished = {
                                    VideoStatementV2Fragment.getFlowHelper(fragment)
                                        .finishFlow()
                                }
                            )

                    } else {
                        // Finishes at once, with no loading screen or end-state animation.
                        VideoStatementV2Fragment.getFlowHelper(fragment).finishFlow()
                    }
                    return@withMainContext
                }

                // Example: with allowedAttempts 3, attemptCount 2 leads to re-record, while 3
                // falls through to ending the flow.
                if (fragment.vsV2VM.attemptCount < fragment.flowConfig.allowedAttempts) {
                    HyperLogger.d(
                        fragment.TAG,
                        "moveToReRecordScreen() called with: error = $checkResult"
                    )

                    fragment.moveToReRecordScreen(checkResult)

                } else {
                    (fragment.activity as? HKMainActivity)?.let {
                        // Here the loading screen is shown whether or not the end state follows;
                        // the safe cast skips it for other activity types.
                        ActivityResultHelper.navigate(it,
                            LoadingFragment(),
                            bundleOf("textConfigs" to fragment.collectTextConfigs())
                        )
                    }
                        val showEndState =
                            VideoStatementV2Fragment.getFlowHelper(fragment).resolveFlag(
                                fragment.flowConfig.showEndState,
                                false
                            ) == true
                    // With the end state on, finishFlow is deferred to the
                    // onEndStateAnimationFinished callback.
                    if (showEndState) {
                        val resolveFlag =
                            VideoStatementV2Fragment.getFlowHelper(fragment).resolveFlag(
                                fragment.flowConfig.isSuccess,
                                true
                            )
                            (fragment.requireActivity() as HKMainActivity).updateEndState(
                                userCanceled = false,
                                success = resolveFlag,
                                moduleCompleted = false,
                                onEndStateAnimationFinished = {
                                    VideoStatementV2Fragment.getFlowHelper(fragment)
                                        .finishFlow()
                                }
                            )

                    } else {
                        // The flow ends at once, after the loading screen was pushed above.
                        VideoStatementV2Fragment.getFlowHelper(fragment).finishFlow()
                    }




                    return@withMainContext
                }
            }
        }
    }
}
