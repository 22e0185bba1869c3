/*
 * Receives camera events and sends them to FaceCaptureFragment and its presenter. Preview size
 * changes record the new view size and refresh the overlay layouts. Each preview frame or buffer
 * is converted into CameraProperties, given to the frame recorder when one exists, and then
 * processed by the presenter. A taken picture goes to the presenter right away, or, when video
 * recording is configured, through a PendingCaptureRunnable that waits for the video. Analytics
 * calls run only when the SDK config enables logging for this user and a tracker service exists.
 * Many lifecycle callbacks are left empty.
 */
package co.belrabex.hypersnapsdk

import android.os.Handler
import android.os.Looper
import android.view.View
import app.task.CameraFrame
import co.belrabex.hvqrmodule.objects.LogUtils
import co.belrabex.hypersnapsdk.helpers.ImageComparisonHelper
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig
import co.belrabex.hypersnapsdk.helpers.SPHelper
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.utils.AppConstants
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import co.belrabex.hypersnapsdk.utils.UIUtils
import co.belrabex.hypersnapsdk.utils.Utils
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread
import common.StringConcat
import imaging.FrameConverter
import java.io.File

/**
 * fragment is internal so that PendingCaptureRunnable can read it through callback.fragment.
 */
class TextureCaptureCallback(internal val fragment: FaceCaptureFragment): CaptureCallback() {

    override fun onProgress(progress: Int) {}

    override fun onImageSaved(file: File) {}

    override fun onPreviewSizeChanged(width: Int, height: Int) {
        HVLogUtils.d(TAG, StringConcat.join("87b1b294264e67cb5ca10d8b45b3e300bbacbadefaa9b86a252e720038992917", width, "47a1d4e468da76ff0df52b2e0a596609ea0a036456c81c737585ac93b5365b8f", height, "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff"))
        // The new height and width are stored before the four layout updates, so those updates use
        // the new size.
        fragment.setViewHeightFor(height)
        fragment.setViewWidthFor(width)
        fragment.updatePreviewLayout()
        fragment.updateFaceOverlayLayoutFor()
        fragment.updateOverlayViewFor()
        fragment.updateProgressLayoutFor()
    }

    override fun onTimeUpdate(time: Long) {}

    override fun onProbeOutput(probeOutput: CameraProbeOutput) {
        // The probe output is stored on the shared ImageComparisonHelper instance, not on the
        // fragment.
        ImageComparisonHelper.get().setProbeOutput(probeOutput)
    }

    override fun onStop() {}

    override fun onPreviewStopped() {
        // After onCameraReady locks capture, a stopped preview no longer posts UiTask 0. The
        // controller is notified in either case.
        if (!fragment.isCaptureLockedFor) {
            MainUIThread.getInstance().post(UiTask(this, 0))
        }
        try {
            if (fragment.getCameraController() != null) {
                fragment.getCameraController().handlePreviewStopped()
            } else {
                HVLogUtils.e(TAG, "6c5a90e82137219fe60685b79b6f76499c2be3b7e4afb0c7efc7375258c5a775")
            }
        } catch (e: Exception) {
            LogUtils.logException(e, StringBuilder("0816ff0ae953ac73b6c9bbae9c3b450eaeda31a046ad32cc68170b6bca2d51547a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", TAG, e)
            // The exception is always logged, but it is reported only when an error message can be
            // read from it.
            if (LogUtils.getErrorMessage(e) != null) {
                LogUtils.reportException(e)
            }
        }
    }

    override fun onPictureTaken(bytes: ByteArray) {
        HVLogUtils.d(TAG, "76a50d210c4aeb642aac70ba67fc33b681a2518df3e923a56e5722496b3eac7a" + bytes + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff")
        // Analytics and the fragment's ready state are handled first. The detection state then
        // changes to SAVE_UPLOAD before the image is handed off.
        logPictureTaken()
        fragment.onCameraReady()
        fragment.presenter.setFaceDetectionState(FaceConstants.FaceDetectionState.SAVE_UPLOAD)
        if (fragment.getFaceConfigFor().isShouldRecordVideo) {
            // When video is recorded, delivery waits on the main looper. The first check runs
            // after 100 ms and later checks follow every 100 ms.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(PendingCaptureRunnable(this, handler, bytes), 100)
        } else {
            val imageOutputDir = getOutputDirectory()
            if (fragment.presenter != null && imageOutputDir != null) {
                fragment.presenter.onImageCaptured(
                        bytes,
                        fragment.imageBytes,
                        fragment.bitmap,
                        fragment.getFrameIndex(),
                        imageOutputDir.absolutePath,
                        getImageFileName(),
                        fragment.dummyVideoPath,
                        fragment.frameUri,
                        fragment.frameRecorderData
                )
            }
            fragment.setCaptureEnabledFor(true)
        }
    }

    override fun onVideoSaved(file: File) {
        HVLogUtils.d(TAG, "91000858854f673d5cc9b8739f3009d114d074abfa1656c944b8f5d90b4fb783" + file + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff")
        // The elapsed recording time is read before the analytics check and sent along with the
        // saved file's path.
        val captureTimeDifferenceLong = fragment.recordingTimer.timeDifferenceLong
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().logVideoSaved(
                    fragment.getFaceConfigFor(),
                    file.absolutePath,
                    captureTimeDifferenceLong)
        }
    }

    override fun onPictureFailed2() {
        HVLogUtils.d(TAG, "07cf814b37319bccf00371f847ed02e60c4c964c184aec1c64e0e8f7f0d2abea")
        // Capture is re-enabled and error code 2 is stored on the fragment before analytics reads
        // fragment.captureError.
        fragment.setCaptureEnabledFor(true)
        fragment.captureError = HVError(2,
                "failure logged in selfie onPictureFailed()")
        val captureTimeDifferenceLong = fragment.recordingTimer.timeDifferenceLong
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().logCaptureFailed(
                    fragment.captureError,
                    fragment.getFaceConfigFor(),
                    captureTimeDifferenceLong)
        }
        // With face detection on, the state goes back to FACE_NOT_DETECTED. With it off, the state
        // is FACE_DETECTED.
        val result = if (SDKInternalConfig.getInstance().isFaceDetectionOn)
            FaceConstants.FaceDetectionState.FACE_NOT_DETECTED
        else
            FaceConstants.FaceDetectionState.FACE_DETECTED
        fragment.presenter.setFaceDetectionState(result)
        fragment.setRecordingFor(false)
    }

    override fun onError(code: Int, message: String) {}

    override fun getOutputDirectory(): File? {
        HVLogUtils.d(TAG, "f1c0ccf0effd169961bc32ce90dde3aa2415bb1199bb688bb5b9fd6b93bff26b")
        var file: File? = null
        try {
            // The directory is "hv" under the app's private files dir. If requireActivity throws,
            // for example when the fragment is detached, null is returned and callers skip
            // delivery.
            file = File(fragment.requireActivity().filesDir, "hv")
            if (!file.exists()) {
                // The result of mkdirs is ignored, so the File is returned even if creation
                // failed.
                file.mkdirs()
            }
        } catch (e: Exception) {
            LogUtils.logException(e, StringBuilder("aab4a45e4602ab068ae790fac94c660991c353001ae407e994048c96ddbe63717a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", TAG, e)
            if (LogUtils.getErrorMessage(e) != null) {
                LogUtils.reportException(e)
            }
        }
        return file
    }

    /**
     * Names come from the current time in milliseconds, such as "FD_1700000000000.jpg". Two calls
     * in the same millisecond give the same name.
     */
    override fun getImageFileName(): String = "FD_" + System.currentTimeMillis() + ".jpg"

    override fun getVideoFileName(): String = "FD_" + System.currentTimeMillis() + ".mp4"

    override fun isRecordingSupported(): Boolean = false

    override fun onPreviewFrame(cameraFrame: CameraFrame) {
        // && binds tighter than ||, so frames are dropped when recording with default zoom is on,
        // or whenever the fragment is paused.
        if (fragment.isRecordingFor() && fragment.faceConfig.isShouldUseDefaultZoom
                || fragment.getPausedFor()) {
            return
        }
        // A null bitmap means no frame has been converted yet, so the first-frame analytics event
        // fires once per capture session.
        if (fragment.getBitmap() == null) {
            logFirstFrame()
        }
        fragment.setBitmap(FrameConverter.convert(cameraFrame))
        fragment.setFrameIndex(Integer.valueOf(cameraFrame.getFrameInfo().getIndex()))
        val width = cameraFrame.width
        val height = cameraFrame.height
        val screenWidth = UIUtils.getScreenWidth()
        // This offset is the preview circle's diameter plus 80 dp converted to pixels.
        val bottomMsgDy = fragment.previewCircleView.getDiameter() + UIUtils.dpToPx(fragment.requireActivity(), 80f)
        // The image is mirrored for the front camera only.
        val isShouldMirror = !fragment.faceConfig.shouldUseBackCamera
        // This path passes the CameraFrame with no raw buffers, a data length of 0 and -1 for
        // orientation and data type.
        val cameraProperties = CameraProperties(width, height, screenWidth, bottomMsgDy, 0L, -1, -1, null, null, cameraFrame, isShouldMirror, false)
        val frameRecorder = fragment.frameRecorder
        if (frameRecorder != null) {
            frameRecorder.addFrame(fragment.bitmap, fragment.getFrameIndex()!!)
        }
        val presenter = fragment.presenter
        presenter?.processFrame(cameraProperties)
    }

    override fun onPreviewBuffer(data: ByteArray, width: Int, height: Int, orientation: Int, dataType: Int, rgbData: ByteArray) {
        if (fragment.isRecordingFor() && fragment.getFaceConfigFor().isShouldUseDefaultZoom
                || fragment.getPausedFor()) {
            return
        }
        // imageBytes is set only at the end of this method, so the first-frame event fires until
        // one buffer has been stored.
        if (fragment.getImageBytes() == null) {
            logFirstFrame()
        }
        val screenWidth = UIUtils.getScreenWidth()
        val bottomMsgDy = fragment.previewCircleView.getDiameter() + UIUtils.dpToPx(fragment.requireActivity(), 80f)
        val dataLength = rgbData.size.toLong()
        val isShouldMirror = !fragment.getFaceConfigFor().shouldUseBackCamera
        // This path passes the raw buffers and the rgbData size, with no CameraFrame.
        val cameraProperties = CameraProperties(width, height, screenWidth, bottomMsgDy, dataLength, orientation, dataType, data, rgbData, null, isShouldMirror, false)
        val frameRecorder = fragment.frameRecorder
        if (frameRecorder != null) {
            // The recorder receives rgbData with a fixed index of 0, unlike the frame path, which
            // uses the fragment's frame index.
            frameRecorder.addFrame(rgbData, 0)
        }
        val presenter = fragment.presenter
        presenter?.processFrame(cameraProperties)
        // The buffer is stored only after the presenter has processed it.
        fragment.setImageBytes(rgbData)
    }

    override fun onReset() {}

    override fun onStart() {}

    override fun getCaptureCount(): Int {
        // Each session asks for exactly one capture.
        return 1
    }

    override fun onResume() {}

    override fun onTouchFocus(x: Float, y: Float, fromTouch: Boolean) {
        if (fragment.focusIndicator != null) {
            // The focus indicator is drawn on the main looper, and only when the fragment has one.
            Handler(Looper.getMainLooper()).post { focusAt(x, y, fromTouch) }
        }
    }

    internal fun applyCameraVisibility() {
        if (fragment.focusIndicator != null) {
            // The focus indicator is visible only with the back camera.
            val visibility = if (fragment.getFaceConfigFor().shouldUseBackCamera)
                View.VISIBLE
            else
                View.GONE
            fragment.focusIndicator.setVisibility(visibility)
            fragment.getFaceConfigFor().isShouldUseZoom
        }
    }

    override fun logPictureTaken() {
        HVLogUtils.d(TAG, "b01627b17bb71a89c094bc4f3a2053dfc9312543bd12c6da174a65dd22e1d35e")
        val captureTimeDifferenceLong = fragment.recordingTimer.timeDifferenceLong
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().logPictureTaken(
                    fragment.getFaceConfigFor(),
                    captureTimeDifferenceLong)
        }
    }

    internal fun onCameraReady() {
        // Without location, loading is turned off. With location, loading is shown with empty
        // text. Either way, capture is then locked.
        if (!HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation()) {
            fragment.setLoadingState(false, null)
        } else {
            fragment.setLoadingState(true, "")
        }
        fragment.getLoadingText().setVisibility(View.VISIBLE)
        fragment.setCaptureLockedFor(true)
    }

    // Called when no frame has been stored yet.
    private fun logFirstFrame() {
        HVLogUtils.d(TAG, "0b47af4fc0b54a0b372bb7e0bd7453728aac0f675092a209325dd026c8be73d7")
        // The logFirstFrame analytics event uses the same user-and-tracker guard as the other
        // analytics calls.
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().logFirstFrameReceived()
        }
    }

    override fun onPreviewStarted() {}

    override fun onDestroy() {}

    override fun applyFlash() {
        // Flash is turned on only when the config asks for it and a camera controller exists.
        // Otherwise an error is logged.
        if (fragment.getFaceConfigFor().isUseFlash) {
            if (fragment.getCameraController() != null) {
                fragment.getCameraController().turnOnFlash()
            } else {
                HVLogUtils.e(TAG, "347369552fbf4d57fe3f0122c2e6311eb8538130b15c92dc0dac21482228f77e")
            }
        }
    }

    override fun onZoomChanged(zoom: Int) {
        HVLogUtils.d(TAG, "6dcc840548d3522fa0040937b74f5e50a4b7ed4333a85b683694d5c7f9676e4d" + zoom + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff")
        val cameraController = fragment.getCameraController()
        if (cameraController == null) {
            HVLogUtils.e(TAG, "a1c53bf0ebe9fd70041de7230877988676114263e44b572459b98d3727a91db9")
            return
        }
        // With default zoom, a fixed constant per camera is applied, and the zoom value passed in
        // is not used. Without default zoom, zoom is disabled.
        if (fragment.getFaceConfigFor().isShouldUseDefaultZoom) {
            if (fragment.getFaceConfigFor().shouldUseBackCamera) {
                cameraController.setZoom(AppConstants.ZOOM_FACTOR_BACK_CAM)
            } else {
                cameraController.setZoom(AppConstants.ZOOM_FACTOR_FRONT_CAM)
            }
        } else {
            cameraController.setZoomEnabled(false)
        }
    }

    override fun getFocusScale(): Float = 1.3f

    override fun onRetake() {
        HVLogUtils.d(TAG, "018d640f1e7cbc39cf47addea4dd2085d6176e7586ee581abda7e8a8b2f24838")
        val loadingDialog = fragment.loadingDialog
        // The loader is dismissed only if it is showing and Utils allows it for the current
        // activity. The reference is then cleared so it is not dismissed again.
        if (loadingDialog != null && loadingDialog.isShowing && Utils.canDismissLoader(fragment.getActivity())) {
            loadingDialog.dismiss()
            fragment.loadingDialog = null
        }
        // The front-camera flag is flipped before UiTask 1 is posted, so that task sees the new
        // camera choice.
        fragment.setFrontCamera(!fragment.isFrontCameraFor())
        MainUIThread.getInstance().post(UiTask(this, 1))
    }

    override fun onCleanup() {}

    override fun getMinZoom(): Float = 0.3f

    override fun onPause() {}

    override fun onPictureSizeChanged(width: Int, height: Int) {
        HVLogUtils.d(TAG, StringConcat.join("1231d2fceec5c78b6f3aaec2f95f8f27410088d3046726689bfb637ce88e5e42", width, "47a1d4e468da76ff0df52b2e0a596609ea0a036456c81c737585ac93b5365b8f", height, "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff"))
        // The size is stored both on the comparison helper and as the last used resolution in
        // SPHelper.
        ImageComparisonHelper.get().setPictureSize(width, height)
        SPHelper.setLastUsedResolution(width, height)
        // getZoomApplied acts as a once-only guard here. The first call sets it and logs the
        // picture-size event, and later calls only store the size.
        if (!fragment.getZoomApplied()) {
            fragment.setZoomApplied(true)
            if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                SDKInternalConfig.getInstance().getAnalyticsTrackerService().logPictureSizeSet()
            }
        }
    }

    private fun focusAt(x: Float, y: Float, fromTouch: Boolean) {
        // Only when both coordinates are at or below 0 does focus go to the view centre. For
        // example, x=0, y=0.5 falls to the else branch and focuses at (0, half the view height).
        if (x <= 0.0f&& y <= 0.0f) {
            fragment.focusIndicator.showFocus(fragment.viewWidth / 2,
                    fragment.viewHeight / 2, fromTouch)
        } else {
            // Non-centre coordinates are fractions of the view. With x=0.25 and a viewWidth of
            // 1080, the focus is drawn at 270.
            fragment.focusIndicator.showFocus(x * fragment.viewWidth,
                    y * fragment.viewHeight, fromTouch)
        }
    }

    companion object {
        private const val TAG = "TextureFragment"
    }
}
