package co.belrabex.hypersnapsdk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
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
import co.belrabex.hypersnapsdk.helpers.ExifHelper;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

/**
 * The document capture screen: the back camera's preview, a capture button, a flash button (when
 * the camera has a flash), a back button and (when the config allows it) a gallery button. Each
 * picture taken or picked is a page of the document; once the config's pages are taken they are
 * shown on the review screen and, once confirmed there, each is sent for OCR in turn; the last
 * page's answer (or the first failed one) ends the capture. Retake on the review screen takes the
 * page shown there again. Back asks before closing and ends the capture with error 3; refusing the
 * camera ends it with error 45.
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
    private TextView flashButton;
    private boolean flashOn;
    private int attemptsCount;
    private boolean finished;
    // The document's pages taken so far, in order; the page the next picture replaces (-1: none).
    final ArrayList<String> pages = new ArrayList<>();
    private int retakePage = -1;
    private int ocrPage;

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
        preview.setOnTouchListener(new HVTouchListener(this, 0));
        captureButton = findViewById(R.id.btnCapture);
        captureButton.setOnClickListener(new HVDocsClickListener(this, 0));
        flashButton = findViewById(R.id.btnFlash);
        flashButton.setOnClickListener(new HVDocsClickListener(this, 1));
        findViewById(R.id.ivBack).setOnClickListener(new HVDocsClickListener(this, 2));
        captureLoader = findViewById(R.id.captureLoader);
        hintText = findViewById(R.id.tvDocHint);
        View galleryButton = findViewById(R.id.btnGallery);
        galleryButton.setVisibility(docConfig.isShouldAllowGallery() ? View.VISIBLE : View.GONE);
        galleryButton.setOnClickListener(new HVDocsClickListener(this, 3));
        refreshHintText(this);
        updateOverlay(this);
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
        if (hasCameraPermission()) startCameraPreview(this);
        else finishWithPermissionError();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCameraPreview(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCameraPreview(this);
    }

    @Override
    public void onDestroy() {
        stopCameraPreview(this);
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
                finishCapture(this);
            } else if (resultCode == RESULT_OK) {
                ocrPage = 0;
                uploadForOcr(pages.get(0));
            } else {
                retakePage = data == null ? pages.size() - 1 : data.getIntExtra(HVDocReviewActivity.EXTRA_PAGE, pages.size() - 1);
                new HVDocsHelperRunnable(helper, 6).run();
            }
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            disableCaptureButton(this);
            showCaptureLoader(this);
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
        mainUiThread.post(new HVDocsActivityRunnable(this, 0));
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceHolder = null;
        stopCameraPreview(this);
    }

    /** Starts the preview once there is permission and a surface, unless the pages await review or OCR. */
    static void startCameraPreview(HVDocsActivity activity) {
        if (activity.finished || activity.surfaceHolder == null || !activity.hasCameraPermission() || HVDocsHelper.pendingCapture != null) {
            return;
        }
        HVDocsHelper.resumePreview(activity.helper);
    }

    static void stopCameraPreview(HVDocsActivity activity) {
        HVDocsHelper.pausePreview(activity.helper);
    }

    static void showCaptureLoader(HVDocsActivity activity) {
        activity.captureLoader.setVisibility(View.VISIBLE);
    }

    static void hideCaptureLoader(HVDocsActivity activity) {
        activity.captureLoader.setVisibility(View.GONE);
    }

    static void enableCaptureButton(HVDocsActivity activity) {
        activity.captureButton.setEnabled(true);
    }

    static void disableCaptureButton(HVDocsActivity activity) {
        activity.captureButton.setEnabled(false);
    }

    static void showFlashButton(HVDocsActivity activity) {
        activity.flashButton.setVisibility(View.VISIBLE);
    }

    static void hideFlashButton(HVDocsActivity activity) {
        activity.flashButton.setVisibility(View.GONE);
    }

    /** Ready for a picture again: the loader goes and the capture button takes a press. */
    static void resetCaptureState(HVDocsActivity activity) {
        hideCaptureLoader(activity);
        enableCaptureButton(activity);
    }

    /** The flash button tells whether the flash is on. */
    static void updateOverlay(HVDocsActivity activity) {
        activity.flashButton.setSelected(activity.flashOn);
        activity.flashButton.setText(activity.flashOn ? R.string.hv_flash_on : R.string.hv_flash_off);
    }

    /** The hint names the side of the document and, for a document of several pages, the page to take. */
    static void refreshHintText(HVDocsActivity activity) {
        String hint = activity.getString("back".equalsIgnoreCase(activity.docConfig.getDocumentSide())
                ? R.string.hv_doc_hint_back : R.string.hv_doc_hint_front);
        int pageCount = activity.docConfig.getPageCount();
        if (pageCount > 1) {
            int page = activity.retakePage >= 0 ? activity.retakePage : activity.pages.size();
            hint = activity.getString(R.string.hv_doc_hint_page, hint, page + 1, pageCount);
        }
        showHintMessage(activity, hint);
    }

    static void showHintMessage(HVDocsActivity activity, String message) {
        activity.hintText.setText(message);
    }

    /** Shows the pages on the review screen, the one just taken first; its answer comes to onActivityResult. */
    static void openReviewScreen(HVDocsActivity activity) {
        String imagePath = HVDocsHelper.pendingCapture;
        HVLogUtils.d(TAG, "openReviewScreen() imagePath = [" + imagePath + "]");
        hideCaptureLoader(activity);
        activity.startActivityForResult(new Intent(activity, HVDocReviewActivity.class)
                .putExtra(HVDocReviewActivity.EXTRA_IMAGE_PATH, imagePath)
                .putStringArrayListExtra(HVDocReviewActivity.EXTRA_PAGES, activity.pages)
                .putExtra(EXTRA_CONFIG, activity.docConfig), REVIEW_REQUEST);
    }

    static void finishCapture(HVDocsActivity activity) {
        activity.finish();
    }

    static void onCaptureClick(HVDocsActivity activity, View view) {
        HVLogUtils.d(TAG, "onCaptureClick()");
        disableCaptureButton(activity);
        activity.helper.takePicture();
    }

    /** Turns the flash on or off. */
    static void onFlashClick(HVDocsActivity activity, View view) {
        activity.flashOn = !activity.flashOn;
        activity.helper.applyFlash();
        updateOverlay(activity);
    }

    /** The back button does as the device's back. */
    @SuppressWarnings("deprecation")
    static void onBackClick(HVDocsActivity activity, View view) {
        activity.onBackPressed();
    }

    static void onGalleryClick(HVDocsActivity activity, View view) {
        HVLogUtils.d(TAG, "onGalleryClick()");
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), GALLERY_REQUEST);
    }

    /** A tap on the preview focuses the camera. */
    static boolean onPreviewTouch(HVDocsActivity activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) activity.helper.focus();
        return true;
    }

    /** The notice that a picked file is no picture is closed: the camera takes the page instead. */
    static void onDocsDialogClick(HVDocsActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.mainUiThread.post(new HVDocsActivityRunnable(activity, 8));
    }

    /** The camera can't be used: the capture ends with error 2 and the notice's text. */
    static void onErrorDialogClick(HVDocsActivity activity, Spanned text, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.helper.failure = new HVError(2, text.toString());
        HVDocsHelper.onCaptureFailed(activity.helper);
    }

    /** A picture from the gallery, copied into the SDK's files, is a page like a taken one; a file that is no picture is refused. */
    static void onPickedFileSaved(HVDocsActivity activity, Uri uri, File file) {
        HVLogUtils.d(TAG, "onPickedFileSaved() uri = [" + uri + "], file = [" + file + "]");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0) {
            if (!file.delete()) HVLogUtils.e(TAG, "onPickedFileSaved() could not delete " + file);
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.hv_doc_not_picture)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(activity, 1))
                    .show();
            return;
        }
        activity.helper.capturedPath = file.getPath();
        HVDocsHelper.onCaptureSucceeded(activity.helper);
    }

    /** Where the next picture goes: under the app's files, one file per attempt of this session. */
    File nextPictureFile() {
        attemptsCount++;
        return new File(getFilesDirectory(), "hv/docs/" + sessionId + "_" + attemptsCount + ".jpg");
    }

    private void uploadForOcr(String imagePath) {
        HVLogUtils.d(TAG, "uploadForOcr() imagePath = [" + imagePath + "]");
        showCaptureLoader(this);
        new DocOCRHelper(this, docConfig).makeOCRCall(imagePath, new HVDocsOcrCallback(this, sessionId, new File(imagePath).getName()));
    }

    /**
     * A page's OCR answer: an answer comes back as the response (whether the document was read is
     * for the caller to judge from its status), no usable answer as the error. The OCR API's answer
     * carries its own statusCode.
     */
    static void onOcrResult(HVDocsActivity activity, String sessionId, String fileName, boolean isSuccess, String message, String imageUri,
                            JSONObject result, JSONObject headers, HVError error) {
        HVLogUtils.d(TAG, "onOcrResult() session " + sessionId + ", file " + fileName + ": isSuccess = " + isSuccess
                + ", message = [" + message + "], error = [" + error + "]");
        HVResponse response = null;
        if (result != null) {
            response = new HVResponse(result, headers, imageUri, null);
            response.setStatusCode(result.has("statusCode") ? result.optInt("statusCode") : null);
            response.setStatusMessage(message);
            response.setAttemptsCount(activity.attemptsCount);
            response.setSubmittedTimestamp(System.currentTimeMillis());
        }
        onUploadResult(activity, sessionId, fileName, error, response);
    }

    /** The next page goes for OCR while the pages are read; the last page's answer, or the first error, ends the capture. */
    static void onUploadResult(HVDocsActivity activity, String sessionId, String fileName, HVError error, HVResponse response) {
        HVLogUtils.d(TAG, "onUploadResult() session " + sessionId + ", file " + fileName + ": error = [" + error + "]");
        if (activity.finished) return;
        if (error == null && activity.ocrPage + 1 < activity.pages.size()) {
            activity.uploadForOcr(activity.pages.get(++activity.ocrPage));
            return;
        }
        hideCaptureLoader(activity);
        activity.callCompletionHandler(error, response);
        finishCapture(activity);
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void finishWithPermissionError() {
        callCompletionHandler(new HVError(45, getString(R.string.hv_permission_revoked_error) + " " + Manifest.permission.CAMERA), null);
        finishCapture(this);
    }

    @Override
    public void callCompletionHandler(HVError hvError, HVResponse hvResponse) {
        if (finished) return;
        finished = true;
        stopCameraPreview(this);
        new HVDocsCleanupRunnable().run();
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
        finishCapture(this);
    }

    @Override
    public void onConfigReady() {
        startCameraPreview(this);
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

    /** Told of a taken picture once it is saved: its path, and the picture (null when the camera gave none). */
    interface HVDocsImageCallback {
        void onImageReady(String path, Bitmap bitmap);
    }

    /**
     * Works the camera for the capture screen: preview, focus, flash and the picture. The pages,
     * once all are taken (or picked), are the pending capture until the capture ends or one is
     * retaken.
     */
    static final class HVDocsHelper implements Camera.PictureCallback {
        // The picture awaiting review or OCR.
        static String pendingCapture;

        private final HVDocsActivity activity;
        private Camera camera;
        // The picture just saved, and what stopped the capture.
        String capturedPath;
        HVError failure;

        HVDocsHelper(HVDocsActivity activity) {
            this.activity = activity;
        }

        /** Forgets the pending picture; its file stays (a rejected one is deleted by retryCapture). */
        static void clearPendingCapture() {
            pendingCapture = null;
        }

        static void showProcessing(HVDocsHelper helper) {
            showCaptureLoader(helper.activity);
        }

        static void hideProcessing(HVDocsHelper helper) {
            hideCaptureLoader(helper.activity);
        }

        /** Opens the camera when needed and starts its preview; the flash button shows when the camera has a flash. */
        static void resumePreview(HVDocsHelper helper) {
            HVDocsActivity activity = helper.activity;
            try {
                if (helper.camera == null) {
                    helper.camera = Camera.open();
                    if (helper.camera == null) throw new RuntimeException("no back camera");
                }
                helper.camera.setPreviewDisplay(activity.surfaceHolder);
                helper.applyFlash();
                helper.camera.startPreview();
                startAutoCapture(helper);
            } catch (IOException | RuntimeException e) {
                HVLogUtils.e(TAG, "resumePreview() failed: " + Utils.getErrorMessage(e), e);
                pausePreview(helper);
                activity.showCameraError(e, 0);
            }
        }

        static void pausePreview(HVDocsHelper helper) {
            if (helper.camera == null) return;
            helper.camera.stopPreview();
            helper.camera.release();
            helper.camera = null;
        }

        /** The flash mode the screen asks for: torch (or on) while the flash is on, else off. */
        void applyFlash() {
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            boolean hasFlash = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)
                    && (modes.contains(Camera.Parameters.FLASH_MODE_TORCH) || modes.contains(Camera.Parameters.FLASH_MODE_ON));
            activity.mainUiThread.post(new HVDocsActivityRunnable(activity, hasFlash ? 6 : 7));
            if (!hasFlash) return;
            String on = modes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
            parameters.setFlashMode(activity.flashOn ? on : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }

        /** While the preview runs, the camera keeps the document in focus by itself where it can. */
        static void startAutoCapture(HVDocsHelper helper) {
            Camera.Parameters parameters = helper.camera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            if (modes == null || !modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) return;
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            helper.camera.setParameters(parameters);
        }

        /** A focus under way stops, so the picture is taken now. */
        static void stopAutoCapture(HVDocsHelper helper) {
            helper.camera.cancelAutoFocus();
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
                enableCaptureButton(activity);
                return;
            }
            showProcessing(this);
            try {
                stopAutoCapture(this);
                camera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                HVLogUtils.e(TAG, "takePicture failed: " + Utils.getErrorMessage(e), e);
                failure = new HVError(2, activity.getString(R.string.internal_error) + " " + Utils.getErrorMessage(e));
                onCaptureFailed(this);
            }
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (activity.finished) return;
            activity.fileWriter.execute(new HVDocsWorker(activity, data, null, activity.nextPictureFile()));
        }

        /** A taken picture is saved: it gets the capture's EXIF and the transaction id, and is a page. */
        static void onImageProcessed(HVDocsHelper helper, ExifHelper exif, String path, Bitmap bitmap) {
            if (bitmap != null) exif.writeExifData(path, SPHelper.getTransactionID(), null);
            helper.capturedPath = path;
            onCaptureSucceeded(helper);
        }

        /** The picture just saved is a page (in place of the one retaken); the next page is taken, or the pages are complete. */
        static void onCaptureSucceeded(HVDocsHelper helper) {
            HVDocsActivity activity = helper.activity;
            if (activity.retakePage >= 0 && activity.retakePage < activity.pages.size()) {
                activity.pages.set(activity.retakePage, helper.capturedPath);
            } else {
                activity.pages.add(helper.capturedPath);
            }
            activity.retakePage = -1;
            if (activity.pages.size() < activity.docConfig.getPageCount()) {
                refreshHintText(activity);
                resetCaptureState(activity);
                startCameraPreview(activity);
                return;
            }
            notifyCaptureComplete(helper);
        }

        /** Every page is taken: they await review. */
        static void notifyCaptureComplete(HVDocsHelper helper) {
            pendingCapture = helper.capturedPath;
            openReviewScreen(helper.activity);
        }

        static void onCaptureFailed(HVDocsHelper helper) {
            helper.activity.callCompletionHandler(helper.failure, null);
            finishCapture(helper.activity);
        }

        /** Back from review to take a page again: the rejected picture goes. */
        static void retryCapture(HVDocsHelper helper) {
            HVDocsActivity activity = helper.activity;
            String rejected = activity.pages.get(activity.retakePage);
            if (!new File(rejected).delete()) {
                HVLogUtils.e(TAG, "retryCapture() could not delete " + rejected);
            }
            clearPendingCapture();
            refreshHintText(activity);
            resetCaptureState(activity);
            startCameraPreview(activity);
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
        private final ExifHelper exif = new ExifHelper();
        private Bitmap picture;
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
                    // A camera that gave no picture leaves the page empty; the review tells so.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        if (jpeg != null) out.write(jpeg);
                    }
                    exif.readExif(jpeg, file.getPath(), null);
                    if (jpeg != null) picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                }
            } catch (IOException e) {
                failure = e;
            }
            activity.mainUiThread.post(new HVTaskRunnable(0, this));
        }

        static void finishWork(HVDocsWorker worker) {
            HVDocsActivity activity = worker.activity;
            if (activity.finished) return;
            if (worker.failure != null) {
                HVLogUtils.e(TAG, "saving the picture failed: " + Utils.getErrorMessage(worker.failure), worker.failure);
                activity.helper.failure = new HVError(25, activity.getString(R.string.storage_error));
                HVDocsHelper.onCaptureFailed(activity.helper);
            } else if (worker.pickedUri != null) {
                new HVDocsFileCallback(activity, worker.pickedUri).onSaved(worker.file);
            } else {
                new HVDocsFileCallback(activity.helper, worker.exif).onImageReady(worker.file.getPath(), worker.picture);
            }
        }
    }
}
