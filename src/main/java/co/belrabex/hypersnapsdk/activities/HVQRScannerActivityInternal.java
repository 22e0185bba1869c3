/*
 * Scans a code from the back camera's preview and returns it as JSON to a handler that the static
 * start stores before the activity opens. Once camera permission, a preview surface and an
 * unfinished scan are all in place, startScanning opens the camera and streams frames. Frames are
 * decoded on one background thread, one at a time. A decoded code is turned into JSON back on the
 * main thread. Every ending goes through finishWith, which acts only once: it releases the camera,
 * clears the static state and hands the result or error on.
 */
package co.belrabex.hypersnapsdk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.belrabex.hypersnapsdk.AadhaarQrParser;
import co.belrabex.hypersnapsdk.BarcodeReader;
import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;
import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler;
import co.belrabex.hypersnapsdk.model.HVJSONObject;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QR/barcode scanner: shows the back camera's preview and reads each preview frame until one
 * holds a code. The result carries the code's text under "qr" and "status"; an ID QR's XML also
 * comes back parsed into its fields. Without camera permission it asks first; refusing ends the
 * scan with error 45, and going back ends it with error 3.
 */
public class HVQRScannerActivityInternal extends HVQRBaseActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "HVQRScannerActivityInternal";
    /**
     * Passed to saveResultAndNotify as the request id when the scan ends.
     */
    private static final String REQUEST_ID = "qr";
    /**
     * Only this code is handled in onRequestPermissionsResult; other codes are left to the
     * superclass.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 101;
    private static final int SCAN_REQUEST = 102;

    // The scan in progress: set by start, cleared once its result is handed over.
    private static QRScannerCompletionHandler completionHandler;
    /**
     * Static because the system builds the activity after start returns; onCreate passes it to
     * requestCameraPermission.
     */
    private static HVJSONObject textConfig;

    private final BarcodeReader barcodeReader = new BarcodeReader();
    /**
     * With one thread at most one decode runs; the decoding flag stops frames from queueing behind
     * it.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set in onPreviewFrame and cleared in the posted main-thread task, so it is only touched on
     * the main thread.
     */
    private boolean decoding;
    /**
     * Once true, startScanning, new frames and late decode results are ignored, and finishWith
     * returns at once.
     */
    private boolean finished;
    private BackInvokedListener backInvokedListener;

    /** Opens the scanner over activity; handler gets the result once the scanner closes. */
    public static void start(Activity activity, HVJSONObject config, QRScannerCompletionHandler handler) {
        HVLogUtils.d(TAG, "start() called with: config = [" + config + "]");
        // A later start replaces both values before the first scan ends.
        completionHandler = handler;
        textConfig = config;
        activity.startActivityForResult(new Intent(activity, HVQRScannerActivityInternal.class), SCAN_REQUEST);
    }

    public static void handleBackInvoked(HVQRScannerActivityInternal activity) {
        activity.finishWithError(new HVError(3, activity.getString(R.string.operation_cancelled)));
    }

    /** A tap on the preview focuses the camera. */
    public static boolean onPreviewTouch(HVQRScannerActivityInternal activity, View view, MotionEvent event) {
        // Only ACTION_UP focuses, so one tap gives one focus request; every event is consumed
        // because true is returned.
        if (event.getAction() == MotionEvent.ACTION_UP && activity.camera != null) {
            try {
                // autoFocus throws when the camera is not previewing; that failure is only logged
                // and the scan goes on.
                activity.camera.autoFocus((success, camera) -> { });
            } catch (RuntimeException e) {
                HVLogUtils.e(TAG, "autoFocus failed: " + Utils.getErrorMessage(e), e);
            }
        }
        return true;
    }

    /** Opens the camera and starts its preview, once there is permission and a preview surface. */
    public static void startScanning(HVQRScannerActivityInternal activity) {
        // This is called from onResume, the permission result and surface changes; whichever call
        // finds all conditions met opens the camera. The camera != null check stops a second open.
        if (activity.finished || activity.camera != null || activity.surfaceHolder == null || !activity.hasCameraPermission()) {
            return;
        }
        HVLogUtils.d(TAG, "startScanning() opening the camera");
        try {
            activity.camera = Camera.open();
            // Camera.open() returns null on a device with no back-facing camera; that is handled
            // like any other open failure.
            if (activity.camera == null) throw new RuntimeException("no back camera");
            activity.camera.setPreviewDisplay(activity.surfaceHolder);
            activity.camera.setPreviewCallback(activity);
            activity.camera.startPreview();
        } catch (IOException | RuntimeException e) {
            HVLogUtils.e(TAG, "startScanning() failed: " + Utils.getErrorMessage(e), e);
            // A camera that cannot be opened or previewed ends the scan with error 2 and the
            // exception's message.
            activity.finishWithError(new HVError(2, activity.getString(R.string.internal_error) + " " + Utils.getErrorMessage(e)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hv_activity_qr_scanner);
        barcodeReader.initialize(this, 0);
        SurfaceView preview = findViewById(R.id.svQrPreview);
        preview.getHolder().addCallback(this);
        preview.setOnTouchListener(new HVTouchListener(this, 1));
        findViewById(R.id.ivBack).setOnClickListener(view -> handleBackInvoked(this));
        // From Android 13 the back gesture arrives through the OnBackInvokedDispatcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedListener = new BackInvokedListener(this, 1);
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedListener);
        }
        // Without permission a dialog is shown first; its action asks the system, and the answer
        // arrives in onRequestPermissionsResult.
        if (!hasCameraPermission()) {
            requestCameraPermission(textConfig, new PermDialogCallback() {
                @Override
                public void onActionClick() {
                    ActivityCompat.requestPermissions(HVQRScannerActivityInternal.this,
                            new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }

                @Override
                public void onCancel() {
                    finishWithPermissionError();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_PERMISSION_REQUEST) return;
        if (hasCameraPermission()) startScanning(this);
        else finishWithPermissionError();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reopens the camera that onPause released.
        startScanning(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera while the screen is hidden, and frames stop.
        stopCamera();
    }

    @Override
    public void onDestroy() {
        stopCamera();
        // Decodes still pending on the thread are dropped.
        decoder.shutdownNow();
        if (backInvokedListener != null) getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedListener);
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        handleBackInvoked(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Only stores the holder; the camera is opened from surfaceChanged, onResume or the
        // permission result.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        mainHandler.post(new HVTaskRunnable(1, this));
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so startScanning cannot open the camera onto a destroyed surface.
        surfaceHolder = null;
        stopCamera();
    }

    /** Reads one frame at a time off the main thread; frames that come while one is read are dropped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame is skipped while one is still being decoded, after the scan ended, or when there
        // is no data.
        if (decoding || finished || data == null) return;
        decoding = true;
        // The preview size is read here on the main thread, before the frame is handed to the
        // decoder thread.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decoder.execute(() -> {
            String code = barcodeReader.detectFromBytes(data, size.width, size.height);
            mainHandler.post(() -> {
                decoding = false;
                // An empty string means the frame held no code, so the next frame is read. A code
                // that comes back after the scan ended is dropped.
                if (!code.isEmpty() && !finished) onCodeRead(code);
            });
        });
    }

    private void onCodeRead(String code) {
        HVLogUtils.d(TAG, "onCodeRead() a code of " + code.length() + " characters");
        // Text starting with "<" after trimming is parsed by AadhaarQrParser; any other text
        // starts from an empty object. For example, "ABC123" becomes
        // {"qr":"ABC123","status":"success"}.
        JSONObject result = code.trim().startsWith("<") ? new AadhaarQrParser().parseXmlData(code) : new JSONObject();
        try {
            result.put("qr", code);
            result.put("status", "success");
        } catch (JSONException e) {
            HVLogUtils.e(TAG, "onCodeRead() " + Utils.getErrorMessage(e), e);
        }
        // A null error marks success.
        finishWith(null, result);
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void finishWithPermissionError() {
        finishWithError(new HVError(45, getString(R.string.hv_permission_revoked_error) + " " + Manifest.permission.CAMERA));
    }

    private void finishWithError(HVError error) {
        finishWith(error, null);
    }

    private void finishWith(HVError error, JSONObject result) {
        if (finished) return;
        finished = true;
        stopCamera();
        // The handler is copied and the statics are cleared before notifying. If the handler calls
        // start again, that new handler is not wiped.
        QRScannerCompletionHandler handler = completionHandler;
        completionHandler = null;
        textConfig = null;
        saveResultAndNotify(REQUEST_ID, this, handler, error, result);
        finish();
    }

    private void stopCamera() {
        if (camera == null) return;
        // The preview callback is removed before release so no frame reaches a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
