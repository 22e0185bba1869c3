/*
 * Runs the selfie screen. It holds the legacy Camera open while a surface exists and permission is
 * granted, and it passes each preview frame with its sizes to FaceCaptureController. The
 * controller's calls come back through the FaceCaptureUi methods as hints, loaders and the capture
 * button's enabled state. The flags capturing, previewing, awaitingPicture and finished are shared
 * by the lifecycle, surface and controller callbacks. Because the camera opens only once a holder,
 * permission and an unfinished screen are all present, whichever of onResume, the surface, the
 * permission result or the controller comes last opens it. The outcome goes to the handler kept in
 * SdkComponents, which is cleared when it is delivered.
 */
package co.belrabex.hypersnapsdk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import co.belrabex.hypersnapsdk.CameraConfig;
import co.belrabex.hypersnapsdk.CameraProperties;
import co.belrabex.hypersnapsdk.FaceCaptureController;
import co.belrabex.hypersnapsdk.FaceCaptureUi;
import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.SdkComponents;
import co.belrabex.hypersnapsdk.helpers.HVLottieHelper;
import co.belrabex.hypersnapsdk.helpers.TimingUtils;
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants;
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.listeners.NetworkRetryDialogCallback;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.objects.HVVideoRecordingData;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.util.UUID;

/**
 * The selfie screen: the front camera's preview, read for a face; once one is detected the
 * capture button takes the picture, and {@link FaceCaptureController} saves it, sends it for the
 * liveness check and either asks for a retake ({@link HVRetakeActivity}) or ends the capture,
 * handing the outcome to the capture's completion handler. Without camera permission it asks
 * first; refusing ends the capture with error 45.
 */
public class HVFaceActivity extends SDKBaseActivity implements FaceCaptureUi, SurfaceHolder.Callback,
        Camera.PreviewCallback, SensorEventListener {
    private static final String TAG = "HVFaceActivity";
    /**
     * Intent key for the HVFaceConfig; the instruction screen uses it too when it hands the config
     * on.
     */
    static final String EXTRA_CONFIG = "faceConfig";
    /**
     * Set to true only by the instruction screen; isInstructionShown reads it and defaults to
     * false.
     */
    static final String EXTRA_INSTRUCTION_SHOWN = "instructionShown";
    /**
     * Only results with this code are handled in onActivityResult; CAPTURE_REQUEST is the code
     * used to launch this screen and the first screen of the flow.
     */
    static final int RETAKE_REQUEST = 1;
    static final int CAPTURE_REQUEST = 2;
    private static final int CAMERA_PERMISSION_REQUEST = 101;

    /**
     * getCaptureMetadata reports this timer's getTimeDifferenceLong; nothing in this class resets
     * it.
     */
    private final TimingUtils screenTimer = new TimingUtils();
    private final HVVideoRecordingData videoRecordingData = new HVVideoRecordingData();
    private FaceCaptureController controller;
    private HVFaceConfig faceConfig;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * The newest frame accepted by onPreviewFrame; onPictureTaken passes it to the controller
     * beside the JPEG.
     */
    private byte[] lastPreviewFrame;
    /**
     * True only from a successful startPreview until the preview stops or a capture begins;
     * isCameraReady depends on it.
     */
    private boolean previewing;
    /**
     * Set in capture() and cleared only by runRetrySequence; while it is set, frames are dropped
     * and the button stays disabled.
     */
    private boolean capturing;
    /**
     * Set when takePicture is issued and cleared in its callback, so onResume can tell that a
     * picture was lost across a pause.
     */
    private boolean awaitingPicture;
    /**
     * Set only by finishWithCode; afterwards startCameraPreview refuses to reopen the camera and
     * isActive reports false.
     */
    private boolean finished;
    /**
     * Starts as true, so with no accelerometer or before any reading the phone counts as straight.
     */
    private boolean phoneStraight = true;
    private String imagePath = "";
    private SurfaceView preview;
    private TextView hint;
    private TextView loaderText;
    private Button captureButton;
    private ImageView capturedFace;
    private LottieAnimationView processing;

    /** Opens the selfie capture over activity (its consent and instructions first, when the config asks for them). */
    public static void start(Activity activity, HVFaceConfig config, FaceCaptureCompletionHandler handler) {
        HVLogUtils.d(TAG, "start() called with: config = [" + config + "]");
        // The handler is stored before any screen opens, so whichever screen later calls
        // callCompletionHandler can find it.
        SdkComponents.getInstance().setFaceCaptureCallback(handler);
        Class<?> screen = config.isShouldShowConsentPage() ? HVConsentActivity.class : captureScreen(config);
        activity.startActivityForResult(new Intent(activity, screen).putExtra(EXTRA_CONFIG, config), CAPTURE_REQUEST);
    }

    /** The screen the capture opens on after any consent: its instructions, when the config asks for them. */
    static Class<?> captureScreen(HVFaceConfig config) {
        return config.isShouldShowInstructionPage() ? HVFaceInstructionActivity.class : HVFaceActivity.class;
    }

    static void startCameraPreview(HVFaceActivity activity) {
        // Returns early when any condition fails, so repeated calls from onResume, surfaceChanged,
        // the permission result and the controller open the camera once; the call that arrives
        // after the missing condition is met does the work.
        if (activity.finished || activity.camera != null || activity.surfaceHolder == null || !activity.hasCameraPermission()) return;
        try {
            activity.camera = Camera.open(activity.cameraId());
            activity.camera.setPreviewDisplay(activity.surfaceHolder);
            activity.camera.setPreviewCallback(activity);
            activity.camera.startPreview();
            // Set only after startPreview returns, so if any earlier step throws, isCameraReady
            // stays false.
            activity.previewing = true;
        } catch (Exception e) {
            HVLogUtils.e(TAG, "startCameraPreview() failed: " + Utils.getErrorMessage(e), e);
            // Releases a camera that opened but failed later, before the base class shows its
            // camera error with code 1.
            activity.stopCamera();
            activity.showCameraError(e, 1);
        }
    }

    static void stopCameraPreview(HVFaceActivity activity) {
        // Cleared even when no camera is open. Repeated calls (onPause, onDestroy,
        // surfaceDestroyed) return after the first because camera is then null.
        activity.previewing = false;
        if (activity.camera == null) return;
        // The frame callback is removed before stopping, so no frame reaches onPreviewFrame after
        // release; nulling camera lets the next startCameraPreview reopen it.
        activity.camera.setPreviewCallback(null);
        activity.camera.stopPreview();
        activity.camera.release();
        activity.camera = null;
    }

    static void showCaptureLoader(HVFaceActivity activity) {
        // Only disables the button; hideCaptureLoader does not enable it again, which is left to
        // setFaceDetectionState or setLoading.
        activity.captureButton.setEnabled(false);
        activity.loaderText.setVisibility(View.VISIBLE);
    }

    static void hideCaptureLoader(HVFaceActivity activity) {
        activity.loaderText.setVisibility(View.GONE);
    }

    /** A picture is taken: the loader shows, then the preview stops (the camera stops it for the picture). */
    static void runCaptureSequence(HVFaceActivity activity, HVFaceRunnable first, HVFaceRunnable second) {
        // The two steps run in the order given, on the calling thread.
        first.run();
        second.run();
    }

    /** Another picture is wanted: the loader goes, then the preview starts again. */
    static void runRetrySequence(HVFaceActivity activity, HVFaceRunnable first, HVFaceRunnable second) {
        // capturing is cleared first so frames and the capture button are accepted again; the
        // empty path hides the captured thumbnail.
        activity.capturing = false;
        activity.setImagePath("");
        activity.processing.setVisibility(View.GONE);
        first.run();
        second.run();
    }

    static void showHintMessage(HVFaceActivity activity, String message) {
        activity.hint.setText(message);
    }

    /** The "no face" notice is closed: the camera looks again. */
    static void onFaceDialogClick(HVFaceActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.retry();
    }

    /** The camera can't be used: the capture ends with error 2 and the notice's text. */
    static void onErrorDialogClick(HVFaceActivity activity, Spanned text, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.controller.onError(new HVError(2, text.toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hv_activity_face_capture);
        faceConfig = (HVFaceConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // A missing extra falls back to a default config, so faceConfig is never null in later
        // calls.
        if (faceConfig == null) faceConfig = new HVFaceConfig();
        preview = findViewById(R.id.svFacePreview);
        hint = findViewById(R.id.tvFaceHint);
        loaderText = findViewById(R.id.tvLoader);
        captureButton = findViewById(R.id.btnCapture);
        capturedFace = findViewById(R.id.ivCapturedFace);
        processing = findViewById(R.id.lavProcessing);
        // Surface callbacks supply the holder that startCameraPreview needs.
        preview.getHolder().addCallback(this);
        captureButton.setOnClickListener(view -> capture());
        // Stays disabled until setFaceDetectionState reports FACE_DETECTED.
        captureButton.setEnabled(false);

        // The controller gets its config and liveness mode before attachView and start.
        controller = new FaceCaptureController();
        controller.setFaceConfig(faceConfig);
        controller.setLivenessMode(faceConfig.getLivenessMode());
        controller.attachView(this);
        controller.start();
        // When permission is already granted, nothing is asked and the camera opens once the
        // surface is ready.
        if (!hasCameraPermission()) askCameraPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Devices without an accelerometer skip registration, and phoneStraight keeps its last
        // value.
        Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        controller.onResume();
        // A pause between takePicture and its callback counts as a lost picture: retry resets the
        // capture state instead of waiting.
        if (awaitingPicture) {
            awaitingPicture = false;
            retry();
        } else if (!capturing) startCameraPreview(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensors != null) sensors.unregisterListener(this);
        controller.onPause();
        // The camera is released on every pause, not only on destroy.
        stopCameraPreview(this);
    }

    @Override
    public void onDestroy() {
        stopCameraPreview(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, including back from the retake screen, cancels the
        // capture through the controller.
        if (requestCode != RETAKE_REQUEST) return;
        HVLogUtils.d(TAG, "onActivityResult() retake screen closed with " + resultCode);
        if (resultCode == RESULT_OK) {
            retry();
        } else {
            controller.onCancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) return;
        // Permission is checked again rather than read from grantResults; a refusal gives the same
        // error 45 as cancelling the prompt.
        if (hasCameraPermission()) startCameraPreview(this);
        else controller.onError(new HVError(45, getString(R.string.hv_permission_revoked_error) + " " + Manifest.permission.CAMERA));
    }

    private void askCameraPermission() {
        showPermissionPrompt(null, null, null, new PermDialogCallback() {
            @Override
            public void onActionClick() {
                ActivityCompat.requestPermissions(HVFaceActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }

            @Override
            public void onCancel() {
                controller.onError(new HVError(45, getString(R.string.hv_permission_revoked_error) + " " + Manifest.permission.CAMERA));
            }
        });
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** The front camera (the back one when the config asks for it); the first camera when there is no such. */
    private int cameraId() {
        // Example: with two cameras, id 0 back and id 1 front, a front camera is wanted and 1 is
        // returned; if no camera faces the wanted way, the loop ends and id 0 is used.
        int facing = faceConfig.shouldUseBackCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) return id;
        }
        return 0;
    }

    private void capture() {
        // Ignores taps while a capture is running, while no camera is open, or before the
        // controller is ready.
        if (capturing || camera == null || !controller.isReadyForCapture()) return;
        HVLogUtils.d(TAG, "capture() taking the picture");
        capturing = true;
        controller.onFaceCaptured();
        // Frame delivery stops before takePicture, so no preview frame is processed while the
        // picture is pending.
        camera.setPreviewCallback(null);
        previewing = false;
        awaitingPicture = true;
        // Only the JPEG callback is given; no shutter or raw callbacks are set.
        camera.takePicture(null, null, (jpeg, taken) -> onPictureTaken(jpeg));
    }

    /** Another picture is wanted: the loader goes, then the preview starts again. */
    private void retry() {
        // Delegates to HVFaceDualRunnable with two HVFaceRunnable steps, the same pattern
        // onPictureTaken uses for capture.
        new HVFaceDualRunnable(this, new HVFaceRunnable(this, 3), new HVFaceRunnable(this, 0), 1).run();
    }

    private void onPictureTaken(byte[] jpeg) {
        // Cleared first so a later onResume does not treat this picture as lost.
        awaitingPicture = false;
        new HVFaceDualRunnable(this, new HVFaceRunnable(this, 2), new HVFaceRunnable(this, 1), 0).run();
        controller.setFaceDetectionState(FaceConstants.FaceDetectionState.SAVE_UPLOAD);
        File folder = new File(getFilesDir(), "hv");
        // Files go to an "hv" folder under the app's files directory; if it is missing and cannot
        // be created, the controller gets a storage error and nothing is saved.
        if (!folder.exists() && !folder.mkdirs()) {
            controller.onStorageError();
            return;
        }
        // The name uses the current millis, so a capture at 12345 ms gives "FD_12345.jpg"; a fresh
        // random UUID is also made for each picture.
        controller.onImageCaptured(jpeg, lastPreviewFrame, null, 0, folder.getAbsolutePath(),
                "FD_" + System.currentTimeMillis() + ".jpg", "", UUID.randomUUID().toString(), null);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped when null, while capturing, and while the controller is saving.
        if (data == null || capturing || !controller.isNotSaving()) return;
        lastPreviewFrame = data;
        // The preview size is read from the camera parameters on every frame; front is true unless
        // the config asks for the back camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        boolean front = !faceConfig.shouldUseBackCamera();
        controller.processFrame(new CameraProperties(size.width, size.height, preview.getWidth(), preview.getHeight(),
                0L, 0, 0, data, null, null, front, false));
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        // Posts the same HVFaceRunnable step (0) that retry runs second, but only when no capture
        // is in progress.
        if (!capturing) mainUiThread.post(new HVFaceRunnable(this, 0));
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The holder is cleared before the camera stops, so startCameraPreview cannot reopen onto
        // a destroyed surface.
        surfaceHolder = null;
        stopCameraPreview(this);
    }

    /** The phone counts as straight while gravity pulls mostly along its long side. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Example: upright in portrait, gravity is about y=9.8, x=0.2, z=0.5, so the phone is
        // straight; lying flat (z about 9.8) or held in landscape (x dominant), it is not.
        phoneStraight = Math.abs(y) > Math.abs(x) && Math.abs(y) > Math.abs(z);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /* ---------- FaceCaptureUi ---------- */

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isActive() {
        // Unlike isActivityAlive, this is also false once finishWithCode has run.
        return !finished && Utils.isActivityActive(this);
    }

    @Override
    public boolean isActivityAlive() {
        return Utils.isActivityActive(this);
    }

    @Override
    public boolean isInstructionShown() {
        return getIntent().getBooleanExtra(EXTRA_INSTRUCTION_SHOWN, false);
    }

    @Override
    public boolean isPhoneStraight() {
        return phoneStraight;
    }

    @Override
    public boolean isCameraReady() {
        // False while a capture is running, because capture() clears previewing.
        return camera != null && previewing;
    }

    @Override
    public CameraConfig getCameraConfig() {
        // Example: a 1080x2340 screen gives min 1080, times 2 is 2160, divided by 5 is 432 in
        // integer division.
        return new CameraConfig(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 2 / 5);
    }

    @Override
    public long getCaptureMetadata() {
        return screenTimer.getTimeDifferenceLong();
    }

    @Override
    public HVVideoRecordingData getVideoRecordingData() {
        return videoRecordingData;
    }

    @Override
    public String getRetryMessage() {
        return getString(R.string.hv_face_retry_message);
    }

    @Override
    public String getFaceNotPresentMessage() {
        return getString(R.string.hv_face_not_present);
    }

    @Override
    public void setFaceDetectionState(FaceConstants.FaceDetectionState state) {
        boolean detected = state == FaceConstants.FaceDetectionState.FACE_DETECTED;
        // Active liveness follows detection only when the config asks for it.
        if (faceConfig.isShouldCheckActiveLiveness()) controller.setActiveLivenessEnabled(detected);
        // Enabled only for FACE_DETECTED and never while capturing.
        captureButton.setEnabled(detected && !capturing);
        showHintMessage(this, getString(hintOf(state)));
    }

    private static int hintOf(FaceConstants.FaceDetectionState state) {
        // The default branch covers every state not listed, giving the "not detected" hint.
        switch (state) {
            case FACE_DETECTED:
                return R.string.hv_face_detected;
            case FACE_TOO_FAR:
                return R.string.hv_face_too_far;
            case FACE_TOO_CLOSE:
                return R.string.hv_face_too_close;
            case MULTIPLE_FACES:
                return R.string.hv_face_multiple;
            case PHONE_NOT_STRAIGHT:
                return R.string.hv_face_phone_not_straight;
            case SAVE_UPLOAD:
                return R.string.hv_face_processing;
            default:
                return R.string.hv_face_not_detected;
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        // A capture in progress still keeps the button disabled, whatever enabled says.
        captureButton.setEnabled(enabled && !capturing);
    }

    @Override
    public void setProcessing(boolean done) {
        // INVISIBLE keeps the button's layout space while it is hidden.
        captureButton.setVisibility(done ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showLoaderMessage(boolean show, String message) {
        loaderText.setText(message == null ? "" : message);
        loaderText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void playLottie(boolean show, String text, String assetName, HVLottieHelper.State state, HVLottieHelper.Listener listener) {
        processing.setVisibility(show ? View.VISIBLE : View.GONE);
        // Only non-empty text replaces the hint; the animation plays either way.
        if (text != null && !text.isEmpty()) showHintMessage(this, text);
        HVLottieHelper.play(processing, assetName, state, listener);
    }

    @Override
    public void setImagePath(String path) {
        // A null path is stored as empty. An empty path hides the thumbnail and clears its bitmap;
        // otherwise the file is decoded on each call.
        imagePath = path == null ? "" : path;
        capturedFace.setVisibility(imagePath.isEmpty() ? View.GONE : View.VISIBLE);
        capturedFace.setImageBitmap(imagePath.isEmpty() ? null : BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void prepareLiveness() {
        captureButton.setEnabled(false);
        showHintMessage(this, getString(R.string.hv_face_processing));
    }

    @Override
    public void showFaceNotPresent() {
        // Not cancelable, so the OK button is the only way to close the notice.
        new MaterialAlertDialogBuilder(this)
                .setMessage(getFaceNotPresentMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 2))
                .show();
    }

    @Override
    public void showNetworkRetry() {
        showNetworkRetryDialog(new NetworkRetryDialogCallback() {
            @Override
            public void onActionClick() {
                // Retry resumes the pending liveness call; cancel reports a network error through
                // the controller.
                controller.resumePendingLiveness();
            }

            @Override
            public void onCancel() {
                controller.onNetworkError();
            }
        });
    }

    @Override
    public void setupCameraWithCurrentConfig() {
        startCameraPreview(this);
    }

    /** The CameraX path isn't taken in this build (SDKInternalConfig.shouldUseCameraX); the camera is the same. */
    @Override
    public void bindCameraUseCases() {
        startCameraPreview(this);
    }

    @Override
    public void stopCamera() {
        stopCameraPreview(this);
    }

    @Override
    public void clearState() {
        hideCaptureLoader(this);
        processing.setVisibility(View.GONE);
    }

    @Override
    public void showError(HVError error, HVResponse response) {
        callCompletionHandler(error, response);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishWithCode(int resultCode) {
        // finished is set before finish so the camera is not reopened while the screen closes.
        finished = true;
        setResult(resultCode);
        finish();
    }

    /* ---------- SDKBaseActivity ---------- */

    @Override
    public void callCompletionHandler(HVError error, HVResponse response) {
        // The handler is read and then cleared before delivery, so a second call delivers to null.
        FaceCaptureCompletionHandler handler = SdkComponents.getInstance().getFaceCaptureCallback();
        SdkComponents.getInstance().setFaceCaptureCallback(null);
        deliverResult("face", getFilesDirectory(), handler, error, response);
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return faceConfig;
    }

    /** Back (or a confirmed close) cancels the capture. */
    @Override
    public void proceedWithoutClose() {
        controller.onCancel();
    }

    @Override
    public void onConfigReady() {
        // Opening the camera here is another trigger; the guards in startCameraPreview prevent a
        // second open.
        startCameraPreview(this);
    }

    @Override
    public Integer getInsetsHeight() {
        return R.id.hv_insets_tag;
    }

    @Override
    public View getInsetsTargetView() {
        return findViewById(R.id.hvFaceRoot);
    }

    @Override
    public boolean isDialogEnabled() {
        return true;
    }

    @Override
    public boolean isActivityClosable() {
        return false;
    }
}
