/*
 * Runs single-frame camera probes with a CameraX ImageAnalysis use case. One probe sets
 * ToneProbeAnalyzer on the use case, and toneCameraBindJob binds it; a waiting continuation then
 * gets the first frame as JPEG bytes, or null. The other probe is scalerProbeRunner, which runs
 * face detection on one frame and records its duration and whether a face was found. Each analyzer
 * closes its frame, clears itself and resumes its continuation, and the isActive guards let a bind
 * failure and an analyzer share that continuation. Cleanup jobs unbind the use case or resubmit
 * capture options, and they log and track failures instead of throwing.
 */
package co.belrabex.hypersnapsdk

import android.hardware.camera2.CaptureRequest
import androidx.camera.camera2.impl.Camera2ImplConfig
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.OptionsBundle
import androidx.lifecycle.LifecycleOwner
import co.belrabex.hypersnapsdk.helpers.face.MLKitFaceHelper
import co.belrabex.hypersnapsdk.utils.HVLogUtils
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class HyperCameraX {
    // Converts the first analyzed frame to bytes and hands them to the waiting continuation.
    private inner class ToneProbeAnalyzer(
        private val cont: CancellableContinuation<ByteArray?>,
        private val stateFlow: ImageAnalysis,
    ) : ImageAnalysis.Analyzer {
        /**
         * The analyzer callback returns at once, and the frame work runs in a coroutine on
         * Default, with the JPEG conversion moved onto IO.
         */
        override fun analyze(imageProxy: ImageProxy) {
            lifecycleScope().launch(Dispatchers.Default) {
                try {
                    val bytes =
                        withContext(Dispatchers.IO) {
                            CameraProbeUtils.yuvImageToJpeg(imageProxy)
                        }
                    // The isActive check is needed because a bind failure in toneCameraBindJob may
                    // already have resumed this continuation with null, and resuming it a second
                    // time would throw.
                    if (cont.isActive) cont.resume(bytes)
                } catch (e: Throwable) {
                    HVLogUtils.e(TAG, "d5b916da29da1383415a62f42d32741d28ae747e46bc2e684cf4d4ae76c883a3${e.message}", e)
                    CameraProbeUtils.trackEvent(lifecycleScope(), "imageProxyToBytes failed", mapOf("errorMessage" to e.message))
                    if (cont.isActive) cont.resume(null)
                }
                // The frame is closed and the analyzer cleared on both the success and failure
                // paths, so this probe consumes only one frame.
                imageProxy.close()
                stateFlow.clearAnalyzer()
            }
        }
    }

    /**
     * The analyzer and the bind-failure branch of scalerProbeRunner can both reach the same
     * continuation, and only the first call resumes it.
     */
    private fun resumeSafely(k: CancellableContinuation<Unit>) {
        if (k.isActive) {
            k.resume(Unit)
        }
    }

    /**
     * If camera2CameraControl() returns null, the built options are discarded and nothing is
     * applied.
     */
    private suspend fun toneMapResetJob() {
        val builder =
            CaptureRequestOptions.Builder().also { builder ->
                applyForceBlack(builder)
            }
        camera2CameraControl()?.addCaptureRequestOptions(builder.build())
    }

    private suspend fun scalerCropRestoreJob() {
        // runCatching keeps a failure to resubmit options from propagating to the caller; it is
        // only logged and tracked.
        runCatching {
            val options = MutableOptionsBundle.create()
            // When scalerCropRegion() is null, an empty options bundle is still submitted.
            scalerCropRegion()?.let { options.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.SCALER_CROP_REGION), it) }
            camera2CameraControl()?.addCaptureRequestOptions(CaptureRequestOptions(OptionsBundle.from(options)))
        }.onFailure { e ->
            HVLogUtils.e(TAG, "4b0291148497662eb38b6c42b5927ba8b415d774cc6a9e410cce16516e8af695", e)
            CameraProbeUtils.trackEvent(lifecycleScope(), "scaler crop restore failed", mapOf("errorMessage" to e.message))
        }
    }

    /**
     * This job and scalerProbeUnbindJob differ only in their log text and tracked event name,
     * which identify which probe failed to unbind.
     */
    private suspend fun toneUnbindJob(stateFlow: ImageAnalysis) =
        runCatching { cameraProvider()?.unbind(stateFlow) }.onFailure { e ->
            HVLogUtils.e(TAG, "64a8ac525eb2e16068d53af75599cd891bf630d7011044276edf9b7f94c4ba02${e.message}", e)
            CameraProbeUtils.trackEvent(lifecycleScope(), "camera unbinding1 failed", mapOf("errorMessage" to e.message))
        }

    private suspend fun scalerProbeUnbindJob(stateFlow: ImageAnalysis) =
        runCatching { cameraProvider()?.unbind(stateFlow) }.onFailure { e ->
            HVLogUtils.e(TAG, "5225ccdb2b26716c06c2f9749be29ef9c8b7710e57476ddd64c2914af2d23006${e.message}", e)
            CameraProbeUtils.trackEvent(lifecycleScope(), "camera unbinding2 failed", mapOf("errorMessage" to e.message))
        }

    private fun toneCameraBindJob(
        stateFlow: ImageAnalysis,
        cont: CancellableContinuation<ByteArray?>,
    ) {
        // Binding runs on Main because CameraX requires bindToLifecycle on the main thread. A
        // successful bind does not resume the continuation; that is left to the analyzer.
        lifecycleScope().launch(Dispatchers.Main) {
            try {
                // If context() is not a LifecycleOwner, the cast throws and is handled by the
                // catch below.
                setCamera(cameraProvider()?.bindToLifecycle(context() as LifecycleOwner, cameraSelector(), stateFlow))
            } catch (e: Throwable) {
                HVLogUtils.e(TAG, "d63e5db950dd94129d20283991a0411e916796443380da72a3ece8ae0c1597bc${e.message}", e)
                CameraProbeUtils.trackEvent(lifecycleScope(), "camera binding1 failed", mapOf("errorMessage" to e.message))
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    // Binds the analysis use case and suspends until one frame has gone through face detection
    // (or binding failed).
    private suspend fun scalerProbeRunner(
        stateFlow: ImageAnalysis,
        timeHolder: Ref.ObjectRef<Long?>,
        hasFaceHolder: Ref.BooleanRef,
    ) = suspendCancellableCoroutine<Unit> { cont ->
        stateFlow.setAnalyzer(
            executor(),
            object : ImageAnalysis.Analyzer {
                override fun analyze(imageProxy: ImageProxy) {
                    lifecycleScope().launch(Dispatchers.Default) {
                        try {
                            // The elapsed time covers only processCameraXFrame, not frame delivery
                            // or binding.
                            val startTime = System.currentTimeMillis()
                            val faces = MLKitFaceHelper.get().processCameraXFrame(imageProxy)
                            // A null result and an empty list both count as no face.
                            hasFaceHolder.element = !faces.isNullOrEmpty()
                            val elapsed = System.currentTimeMillis() - startTime
                            timeHolder.element = elapsed
                        } catch (e: Throwable) {
                            // After an exception the holders keep whatever values the caller put
                            // in them.
                            HVLogUtils.e(TAG, "983762ecdb4338c185fc65295a53e56ce67d92445cbab36462d321610832e06a", e)
                            CameraProbeUtils.trackEvent(lifecycleScope(), "binding2 MLKit error", mapOf("errorMessage" to e.message))
                        }
                        imageProxy.close()
                        stateFlow.clearAnalyzer()
                        // Resuming comes after the holders are written, so the suspended caller
                        // reads the finished results.
                        resumeSafely(cont)
                    }
                }
            },
        )

        // The analyzer is set before binding, so the first delivered frame reaches it.
        lifecycleScope().launch(Dispatchers.Main) {
            try {
                setCamera(cameraProvider()?.bindToLifecycle(context() as LifecycleOwner, cameraSelector(), stateFlow))
            } catch (e: Throwable) {
                HVLogUtils.e(TAG, "bba9c296b832910fa878f1e033bafba72b47156af77e2ee71c7c8ae96f7cd4ca", e)
                CameraProbeUtils.trackEvent(lifecycleScope(), "camera binding2 failed", mapOf("errorMessage" to e.message))
                resumeSafely(cont)
            }
        }
    }
}
