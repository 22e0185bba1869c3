package co.belrabex.hypersnapsdk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.helpers.DocOCRHelper;
import co.belrabex.hypersnapsdk.listeners.DocCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The document capture screen: the back camera's preview, a capture button and (when the config
 * allows it) a gallery button. A picture taken or picked is saved, shown on the review screen and,
 * once confirmed there, sent for OCR; the OCR's answer ends the capture. Retake on the review
 * screen brings the preview back. Back asks before closing and ends the capture with error 3;
 * refusing the camera ends it with error 45.
 */
public class HVDocsActivity extends SDKBaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "HVDocsActivity";
    private static final String REQUEST_ID = "doc";
    static final String EXTRA_CONFIG = "config";
    private static final int CAMERA_PERMISSION_REQUEST = 201;
    private static final int REVIEW_REQUEST = 202;
    private static final int GALLERY_REQUEST = 203;
    private static final int CAPTURE_REQUEST = 204;

    // The capture in progress: set by start, cleared once its result is handed over.
    private static DocCaptureCompletionHandler completionHandler;

    private final ExecutorService fileWriter = Executors.newSingleThreadExecutor();
    private final String sessionId = UUID.randomUUID().toString();
    private HVDocConfig docConfig;
    private HVDocsHelper helper;
    private SurfaceHolder surfaceHolder;
    private View captureButton;
    private View captureLoader;
    private TextView hintText;
    private int attemptsCount;
    private boolean finished;

    /** Opens the document capture over activity; handler gets the outcome once the screen closes. */
    public static void start(Activity activity, HVDocConfig config, DocCaptureCompletionHandler handler) {
        HVLogUtils.d(TAG, "start() called with: config = [" + config + "]");
        completionHandler = handler;
        activity.startActivityForResult(new Intent(activity, HVDocsActivity.class).putExtra(EXTRA_CONFIG, config), CAPTURE_REQUEST);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hv_activity_doc_capture);
        docConfig = (HVDocConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        helper = new HVDocsHelper(this);
        SurfaceView preview = findViewById(R.id.svDocPreview);
        preview.getHolder().addCallback(this);
        preview.setOnTouchListener((view, event) -> onPreviewTouch(view, event));
        captureButton = findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(view -> onCaptureClick(view));
        captureLoader = findViewById(R.id.captureLoader);
        hintText = findViewById(R.id.tvDocHint);
        View galleryButton = findViewById(R.id.btnGallery);
        galleryButton.setVisibility(docConfig.isShouldAllowGallery() ? View.VISIBLE : View.GONE);
        galleryButton.setOnClickListener(view -> onGalleryClick(view));
        if ("back".equalsIgnoreCase(docConfig.getDocumentSide())) {
            showHintMessage(getString(R.string.hv_doc_hint_back));
        }
        if (!hasCameraPermission()) {
            showPermissionPrompt(null, null, null, new PermDialogCallback() {
                @Override
                public void onActionClick() {
                    ActivityCompat.requestPermissions(HVDocsActivity.this,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }

                @Override
                public void onCancel() {
                    finishWithPermissionError();
                }
            });
        }
        // The capture SDK has no remote config to wait for here: the screen is ready now.
        onConfigReady();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) return;
        if (hasCameraPermission()) startCameraPreview();
        else finishWithPermissionError();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraPreview();
    }

    @Override
    public void onDestroy() {
        stopCameraPreview();
        fileWriter.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REVIEW_REQUEST) {
            HVError reviewError = data == null ? null : (HVError) data.getSerializableExtra(HVDocReviewActivity.EXTRA_ERROR);
            if (reviewError != null) {
                callCompletionHandler(reviewError, null);
                finish();
            } else if (resultCode == RESULT_OK) {
                uploadForOcr(HVDocsHelper.pendingCapture);
            } else {
                helper.retryCapture();
            }
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            disableCaptureButton();
            showCaptureLoader();
            fileWriter.execute(new HVDocsWorker(this, null, data.getData(), nextPictureFile()));
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        mainUiThread.post(() -> startCameraPreview());
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceHolder = null;
        stopCameraPreview();
    }

    /** Starts the preview once there is permission and a surface, unless a picture awaits review or OCR. */
    void startCameraPreview() {
        if (finished || surfaceHolder == null || !hasCameraPermission() || HVDocsHelper.pendingCapture != null) {
            return;
        }
        helper.resumePreview();
    }

    void stopCameraPreview() {
        helper.releaseCamera();
    }

    void showCaptureLoader() {
        captureLoader.setVisibility(View.VISIBLE);
    }

    void hideCaptureLoader() {
        captureLoader.setVisibility(View.GONE);
    }

    void enableCaptureButton() {
        captureButton.setEnabled(true);
    }

    void disableCaptureButton() {
        captureButton.setEnabled(false);
    }

    void showHintMessage(String message) {
        hintText.setText(message);
    }

    /** Shows the picture at imagePath on the review screen; its answer comes to onActivityResult. */
    void openReviewScreen(String imagePath) {
        HVLogUtils.d(TAG, "openReviewScreen() imagePath = [" + imagePath + "]");
        hideCaptureLoader();
        startActivityForResult(new Intent(this, HVDocReviewActivity.class)
                .putExtra(HVDocReviewActivity.EXTRA_IMAGE_PATH, imagePath)
                .putExtra(EXTRA_CONFIG, docConfig), REVIEW_REQUEST);
    }

    private void onCaptureClick(View view) {
        HVLogUtils.d(TAG, "onCaptureClick()");
        disableCaptureButton();
        helper.takePicture();
    }

    private void onGalleryClick(View view) {
        HVLogUtils.d(TAG, "onGalleryClick()");
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), GALLERY_REQUEST);
    }

    /** A tap on the preview focuses the camera. */
    private boolean onPreviewTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) helper.focus();
        return true;
    }

    /** A picture from the gallery, copied into the SDK's files, goes to review like a taken one. */
    void onPickedFileSaved(Uri uri, File file) {
        HVLogUtils.d(TAG, "onPickedFileSaved() uri = [" + uri + "], file = [" + file + "]");
        helper.onCaptureSucceeded(file.getPath());
    }

    /** Where the next picture goes: under the app's files, one file per attempt of this session. */
    File nextPictureFile() {
        attemptsCount++;
        return new File(getFilesDirectory(), "hv/docs/" + sessionId + "_" + attemptsCount + ".jpg");
    }

    private void uploadForOcr(String imagePath) {
        HVLogUtils.d(TAG, "uploadForOcr() imagePath = [" + imagePath + "]");
        showCaptureLoader();
        String fileName = new File(imagePath).getName();
        new DocOCRHelper(this, docConfig).makeOCRCall(imagePath,
                (isSuccess, message, imageUri, result, headers, error) ->
                        onOcrResult(sessionId, fileName, isSuccess, message, imageUri, result, headers, error));
    }

    /**
     * The OCR's answer ends the capture: an answer comes back as the response (whether the
     * document was read is for the caller to judge from its status), no usable answer as the error.
     * The OCR API's answer carries its own statusCode.
     */
    private void onOcrResult(String sessionId, String fileName, boolean isSuccess, String message, String imageUri,
                             JSONObject result, JSONObject headers, HVError error) {
        HVLogUtils.d(TAG, "onOcrResult() session " + sessionId + ", file " + fileName + ": isSuccess = " + isSuccess
                + ", message = [" + message + "], error = [" + error + "]");
        if (finished) return;
        hideCaptureLoader();
        HVResponse response = null;
        if (result != null) {
            response = new HVResponse(result, headers, imageUri, null);
            response.setStatusCode(result.has("statusCode") ? result.optInt("statusCode") : null);
            response.setStatusMessage(message);
            response.setAttemptsCount(attemptsCount);
            response.setSubmittedTimestamp(System.currentTimeMillis());
        }
        callCompletionHandler(error, response);
        finish();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void finishWithPermissionError() {
        callCompletionHandler(new HVError(45, getString(R.string.hv_permission_revoked_error) + " " + Manifest.permission.CAMERA), null);
        finish();
    }

    @Override
    public void callCompletionHandler(HVError hvError, HVResponse hvResponse) {
        if (finished) return;
        finished = true;
        stopCameraPreview();
        HVDocsHelper.clearPendingCapture();
        DocCaptureCompletionHandler handler = completionHandler;
        completionHandler = null;
        deliverResult(REQUEST_ID, getFilesDirectory(), handler, hvError, hvResponse);
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return docConfig;
    }

    /** Confirmed close (or back): the capture ends as cancelled. */
    @Override
    public void proceedWithoutClose() {
        callCompletionHandler(new HVError(3, getString(R.string.operation_cancelled)), null);
        finish();
    }

    @Override
    public void onConfigReady() {
        startCameraPreview();
    }

    @Override
    public Integer getInsetsHeight() {
        return R.id.hv_insets_tag;
    }

    @Override
    public View getInsetsTargetView() {
        return findViewById(R.id.docCaptureRoot);
    }

    @Override
    public boolean isDialogEnabled() {
        return true;
    }

    @Override
    public boolean isActivityClosable() {
        return true;
    }

    /**
     * Works the camera for the capture screen: preview, focus and the picture. A picture taken (or
     * picked) is the pending capture until the capture ends or it is retaken.
     */
    static final class HVDocsHelper implements Camera.PictureCallback {
        // The picture awaiting review or OCR.
        static String pendingCapture;

        private final HVDocsActivity activity;
        private Camera camera;

        HVDocsHelper(HVDocsActivity activity) {
            this.activity = activity;
        }

        /** Forgets the pending picture; its file stays (a rejected one is deleted by retryCapture). */
        static void clearPendingCapture() {
            pendingCapture = null;
        }

        /** Opens the camera when needed and starts its preview. */
        void resumePreview() {
            try {
                if (camera == null) {
                    camera = Camera.open();
                    if (camera == null) throw new RuntimeException("no back camera");
                }
                camera.setPreviewDisplay(activity.surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                HVLogUtils.e(TAG, "resumePreview() failed: " + Utils.getErrorMessage(e), e);
                onCaptureFailed(new HVError(2, activity.getString(R.string.internal_error) + " " + Utils.getErrorMessage(e)));
            }
        }

        void releaseCamera() {
            if (camera == null) return;
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        void focus() {
            if (camera == null) return;
            try {
                camera.autoFocus((success, focused) -> { });
            } catch (RuntimeException e) {
                HVLogUtils.e(TAG, "autoFocus failed: " + Utils.getErrorMessage(e), e);
            }
        }

        /** The camera stops its preview for the picture; its JPEG comes to onPictureTaken. */
        void takePicture() {
            if (camera == null) {
                activity.enableCaptureButton();
                return;
            }
            activity.showCaptureLoader();
            try {
                camera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                HVLogUtils.e(TAG, "takePicture failed: " + Utils.getErrorMessage(e), e);
                onCaptureFailed(new HVError(2, activity.getString(R.string.internal_error) + " " + Utils.getErrorMessage(e)));
            }
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (activity.finished) return;
            activity.fileWriter.execute(new HVDocsWorker(activity, data, null, activity.nextPictureFile()));
        }

        void onCaptureSucceeded(String imagePath) {
            pendingCapture = imagePath;
            activity.openReviewScreen(imagePath);
        }

        void onCaptureFailed(HVError error) {
            activity.callCompletionHandler(error, null);
            activity.finish();
        }

        /** Back from review to take another picture: the rejected one goes. */
        void retryCapture() {
            if (pendingCapture != null && !new File(pendingCapture).delete()) {
                HVLogUtils.e(TAG, "retryCapture() could not delete " + pendingCapture);
            }
            clearPendingCapture();
            activity.enableCaptureButton();
            activity.startCameraPreview();
        }
    }

    /**
     * Writes a picture (the camera's JPEG, or a picked file's content) to its file off the main
     * thread, then hands it on from the main thread.
     */
    static final class HVDocsWorker implements Runnable {
        private final HVDocsActivity activity;
        private final byte[] jpeg;
        private final Uri pickedUri;
        private final File file;
        private IOException failure;

        HVDocsWorker(HVDocsActivity activity, byte[] jpeg, Uri pickedUri, File file) {
            this.activity = activity;
            this.jpeg = jpeg;
            this.pickedUri = pickedUri;
            this.file = file;
        }

        @Override
        public void run() {
            try {
                if (pickedUri != null) {
                    Utils.copyUriToFile(activity, pickedUri, file);
                } else {
                    File dir = file.getParentFile();
                    if (dir != null) dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(jpeg);
                    }
                }
            } catch (IOException e) {
                failure = e;
            }
            activity.mainUiThread.post(() -> finishWork(this));
        }

        static void finishWork(HVDocsWorker worker) {
            HVDocsActivity activity = worker.activity;
            if (activity.finished) return;
            if (worker.failure != null) {
                HVLogUtils.e(TAG, "saving the picture failed: " + Utils.getErrorMessage(worker.failure), worker.failure);
                activity.helper.onCaptureFailed(new HVError(25, activity.getString(R.string.storage_error)));
            } else if (worker.pickedUri != null) {
                activity.onPickedFileSaved(worker.pickedUri, worker.file);
            } else {
                activity.helper.onCaptureSucceeded(worker.file.getPath());
            }
        }
    }
}
