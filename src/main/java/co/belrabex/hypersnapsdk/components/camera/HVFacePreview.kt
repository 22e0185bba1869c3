package co.belrabex.hypersnapsdk.components.camera

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import co.belrabex.hypersnapsdk.CameraConfig
import co.belrabex.hypersnapsdk.CameraProperties
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants
import co.belrabex.hypersnapsdk.helpers.face.FaceDetectionListener
import co.belrabex.hypersnapsdk.helpers.face.NPDFaceHelper
import co.belrabex.hypersnapsdk.objects.HVFaceConfig
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The selfie camera as a view, for screens that show it among their own views (the video
 * statements): the front camera's preview, each frame read by the face detector. [uiStateFlow]
 * tells whether a face is in the frame; [clickPicture] takes a picture, which comes as
 * [FaceStateUIFlow.FaceCapture] with the JPEG's path, and the preview goes on.
 */
class HVFacePreview(context: Context) : FrameLayout(context), SurfaceHolder.Callback, Camera.PreviewCallback,
    FaceDetectionListener {
    private val surfaceView = SurfaceView(context)
    private val state = MutableStateFlow<FaceStateUIFlow>(FaceStateUIFlow.NotDetected)
    val uiStateFlow: StateFlow<FaceStateUIFlow> = state
    private var camera: Camera? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var started = false
    private var capturing = false

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    /** Opens the front camera; its preview starts once the view's surface is there. */
    fun startCamera() {
        HVLogUtils.d(TAG, "startCamera() called")
        started = true
        // The detector is shared: what another screen left in it goes first.
        NPDFaceHelper.get().destroy()
        NPDFaceHelper.get().setConfig(HVFaceConfig(), CameraConfig(0), this)
        openCamera()
    }

    fun stopCamera() {
        HVLogUtils.d(TAG, "stopCamera() called")
        started = false
        capturing = false
        releaseCamera()
        NPDFaceHelper.get().destroy()
        state.value = FaceStateUIFlow.CameraClosed
    }

    /** Takes a picture, unless one is being taken. */
    fun clickPicture() {
        val camera = camera ?: return
        if (capturing) return
        HVLogUtils.d(TAG, "clickPicture() called")
        capturing = true
        camera.setPreviewCallback(null)
        camera.takePicture(null, null) { jpeg, _ -> onPictureTaken(jpeg) }
    }

    private fun onPictureTaken(jpeg: ByteArray?) {
        capturing = false
        val file = jpeg?.let {
            File(File(context.filesDir, "hv").apply { mkdirs() }, "VS_${System.currentTimeMillis()}.jpg")
                .apply { writeBytes(it) }
        }
        state.value = FaceStateUIFlow.FaceCapture(file?.absolutePath)
        // The camera stopped its preview for the picture; it goes on.
        camera?.let {
            it.setPreviewCallback(this)
            it.startPreview()
        }
    }

    private fun openCamera() {
        val holder = surfaceHolder
        if (!started || camera != null || holder == null) return
        runCatching {
            val opened = Camera.open(frontCameraId())
            camera = opened
            opened.setPreviewDisplay(holder)
            opened.setPreviewCallback(this)
            opened.startPreview()
        }.onFailure {
            HVLogUtils.e(TAG, "openCamera() failed: $it")
            releaseCamera()
        }
    }

    private fun releaseCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    private fun frontCameraId(): Int {
        val info = Camera.CameraInfo()
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: 0
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (data == null || capturing || !started) return
        val size = camera.parameters.previewSize
        NPDFaceHelper.get().processFrame(
            CameraProperties(size.width, size.height, width, height, 0L, 0, 0, data, null, null, true, false)
        )
    }

    override fun setFaceDetectionState(faceState: FaceConstants.FaceDetectionState) {
        if (!started || capturing) return
        state.value = if (faceState == FaceConstants.FaceDetectionState.FACE_DETECTED) FaceStateUIFlow.Detected
        else FaceStateUIFlow.NotDetected
    }

    override fun onFaceStateChanged(faceState: FaceConstants.FaceDetectionState) = setFaceDetectionState(faceState)

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceHolder = holder
        openCamera()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        releaseCamera()
    }

    private companion object {
        const val TAG = "HVFacePreview"
    }
}
