/*
 * Turns SDK callbacks from document capture, selfie capture, camera permission, user session and
 * network steps into analytics events, and posts most of them. Each callback packs its arguments
 * into a property map and passes it, with an event name and a category, to trackEvent. trackEvent
 * copies the map and queues work on a single background thread. There fetchDeviceInfo gathers SDK,
 * device and OS properties and posts back to the main looper. On the main looper,
 * sendAnalyticsEvent merges those properties, transaction and app ids, a UTC timestamp and
 * category-specific camera and face-detection fields into one request, which goes to
 * DataRepository only when the internal config allows it.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import co.belrabex.hypersnapsdk.data.DataRepository;
import co.belrabex.hypersnapsdk.helpers.HVGenericCallback;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.helpers.TimingUtils;
import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.ExternalConfigs;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.AppConstants;
import co.belrabex.hypersnapsdk.utils.DeviceExtensionsKt;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screens call these AnalyticsListener callbacks directly on their own thread. Every event that
 * reaches trackEvent finishes on the main looper, because the send step is always posted through
 * mainHandler.
 */
public class HVAnalyticsTracker implements AnalyticsListener {
    /**
     * Every log line in this class uses this tag. submitTask passes the same literal directly
     * rather than this constant.
     */
    private static final String TAG = "HVApolloManager";
    /**
     * Reported as hypersnapVersion in the sdk block. It is independent of any "sdk-version" entry
     * in the external metadata, which goes out under a separate version key.
     */
    private static final String SDK_VERSION = "7.5.0";

    /**
     * These property keys are shared by the callbacks. The same key can land at the top level of
     * the payload or nested under EVENT, depending on the callback. TIME_SPENT, for example, is
     * top level in onSelfieCaptureClicked but nested in onSelfieCaptureSuccessful.
     */
    private static final String TIME_SPENT = "timeSpent";
    private static final String ERROR_CODE = "errorCode";
    private static final String ERROR_MESSAGE = "errorMessage";
    /**
     * sendAnalyticsEvent also uses "event" as the key for the map that receives the generated name
     * and timestamp. Callbacks that nest data under EVENT therefore share that map with the
     * generated fields.
     */
    private static final String EVENT = "event";
    private static final String FACE_DATA = "faceData";
    private static final String FACE_DETECTION_STATE = "faceDetectionState";
    private static final String DOCUMENT_SIDE = "documentSide";
    private static final String NUMBER_OF_DOC_RETRY_ATTEMPTS = "numberOfDocRetryAttempts";
    private static final String NUMBER_OF_FACE_RETRY_ATTEMPTS = "numberOfFaceRetryAttempts";
    private static final String NUMBER_OF_DOC_RETAKE_ATTEMPTS = "numberOfDocRetakeAttempts";
    private static final String API_URL = "apiUrl";
    /**
     * The API-post callbacks always pair this key with the literal "formdata". Their method
     * argument is never recorded.
     */
    private static final String CONTENT_TYPE = "content-type";
    /**
     * Unlike the other keys, this one contains a space. Only onNetworkErrorTracked writes it.
     */
    private static final String API_ENDPOINT = "API Endpoint";
    private static final String IMAGE_SIZE = "imageSize";
    private static final String IMAGE_FORMAT = "imageFormat";
    private static final String VIDEO_SIZE = "videoSize";
    private static final String VIDEO_FORMAT = "videoFormat";
    private static final String VIDEO_DURATION = "videoDuration";
    private static final String STATUS_CODE = "statusCode";
    private static final String RESPONSE_TIME = "responseTime";
    /**
     * This key is capitalised, unlike the other keys. Both the document API response callback and
     * the face match response callback fill it from HVResponse.getAttemptsCount.
     */
    private static final String ATTEMPTS = "Attempts";
    private static final String ACTION = "action";
    private static final String CAMERA_LEVEL = "cameraLevel";
    private static final String CAMERA_TYPE = "cameraType";
    private static final String FACE_DETECTION_ENABLED = "faceDetectionEnabled";
    private static final String FACE_DETECTION_PROCESSOR = "faceDetectionProcessor";

    /**
     * Set once by getInstance and never cleared, so the first caller's context and appId stay in
     * use for the life of the process.
     */
    private static HVAnalyticsTracker instance;

    /**
     * Kept for the tracker's lifetime. fetchDeviceInfo reads device and OS properties from it, and
     * postAnalyticsData receives it on every send.
     */
    private final Context context;
    /**
     * Passed to postAnalyticsData. The "appId" written into the common block is read from the SDK
     * config at send time instead.
     */
    private final String appId;

    /**
     * A single worker thread runs device-info collection one task at a time in submission order.
     * Together with the FIFO main handler, this makes events reach sendAnalyticsEvent in the order
     * trackEvent was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The finished request is built and posted from the main looper thread, reached through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private so that instances come only from getInstance.
     */
    private HVAnalyticsTracker(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /* ---------- AnalyticsListener implementations ---------- */
    @Override
    public void trackQrParseFailed() {
        // A null category means sendAnalyticsEvent adds no camera or face-detection fields, only
        // common, name and timestamp.
        trackEvent("QR - Parse Failed", null, null);
    }

    @Override
    public void onSelfieCameraOpened() {
        // The FaceEvent category makes sendAnalyticsEvent add camera level, camera type, the
        // face-detection flag and the processor name to the event block.
        trackEvent("Selfie - Camera Open", "FaceEvent", null);
    }

    @Override
    public void onDocCaptureBackPressed() {
        // The DocEvent category adds only camera level and camera type to the event block.
        trackEvent("Document - Capture Screen Back Pressed", "DocEvent", null);
    }

    @Override
    public void onDocReviewBackPressed() {
        trackEvent("Document - Review Screen Back Pressed", "DocEvent", null);
    }


    @Override
    public void onEventUnusedC() {

    }

    @Override
    public void onEventUnusedD() {

    }

    @Override
    public void onDocCaptureLaunched() {
        // This goes through onUnusedTrackEvent, whose body discards its arguments, so no
        // screen-launch event is queued or sent from here.
        onUnusedTrackEvent("Document - Capture Screen Launched", "DocEvent", null);
    }

    @Override
    public void onDocFlashClicked() {
        trackEvent("Document - Capture Flash Button Clicked", "DocEvent", null);
    }

    @Override
    public void onCameraPermissionGranted(long arg) {
        // The long is forwarded exactly as received. This class does no unit conversion or
        // rounding on time values.
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Camera Permission Granted", null, args);
    }

    @Override
    public void onSelfieRetakeLoaded(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Selfie - Retake Screen Load Success", "FaceEvent", args);
    }

    @Override
    public void onSelfieInstructionsLaunched() {
        onUnusedTrackEvent("Selfie - Instructions Screen Launched", "FaceEvent", null);
    }

    @Override
    public void onEventUnusedE() {

    }

    @Override
    public void onSensorDataPosted() {
        trackEvent("Sensor Data Post Successful", null, null);
    }

    @Override
    public void onSelfieCaptureLoadFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        // Code and message are read straight from the HVError. A null error throws here, before
        // anything is queued.
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Selfie - Capture Screen Load Failure", "FaceEvent", args);
    }

    @Override
    public void onSelfieInstructionsProceedClicked(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Selfie - Instructions Screen Proceed Button Clicked", "FaceEvent", args);
    }

    @Override
    public void onCameraPermissionRequested() {
        trackEvent("Camera Permission Requested", null, null);
    }


    @Override
    public void onSelfieFlipCameraClicked() {
        trackEvent("Selfie - Capture Flip Camera Button Clicked", "FaceEvent", null);
    }

    @Override
    public void onSelfieCaptureLaunched() {
        onUnusedTrackEvent("Selfie - Capture Screen Launched", "FaceEvent", null);

    }

    @Override
    public void onDocRetakeBackPressed() {
        trackEvent("Document - Retake Screen Back Pressed", "DocEvent", null);
    }

    @Override
    public void onSdkInitialised() {
        // The timestamp and IP address are computed on the calling thread each time this runs.
        TimingUtils timingUtils = new TimingUtils();
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("Initialisation Timestamp", timingUtils.getNowTime());
        eventParams.put("IP Address", Utils.getIPAddress(true));

        // The id is a random UUID with "_HyperSnapSDKInitialised" appended, so every
        // initialisation gets a distinct id. The helper it calls has an empty body, so this map
        // does not reach trackEvent or DataRepository.
        sendAnalyticsEventUnused(
                UUID.randomUUID().toString() + "_" + "HyperSnapSDKInitialised",
                "HyperSnapSDK Initialised",
                eventParams);
    }

    @Override
    public void onSelfieFaceDetectorTimeout() {
        trackEvent("Selfie - Face Detector Time Out", "FaceEvent", null);
    }

    @Override
    public void onSelfieFirstFrameSent() {
        trackEvent("Selfie - Camera First Frame Sent For Processing", "FaceEvent", null);
    }

    @Override
    public void onSelfieFirstFaceDetected() {
        trackEvent("Selfie - Camera First Meaningful Face Detected", "FaceEvent", null);
    }

    @Override
    public void onSelfieFirstFrameReceived() {
        trackEvent("Selfie - Camera First Frame Received", "FaceEvent", null);
    }

    @Override
    public void onEventUnusedA() {

    }

    @Override
    public void onEventUnusedB() {

    }

    @Override
    public void onDocConfigEventUnused(HVDocConfig arg) {

    }

    @Override
    public void onSelfieInstructionsLoadFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Selfie - Instructions Screen Load Failure", "FaceEvent", args);
    }

    @Override
    public void onSelfieRetakeLoadFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Selfie - Retake Screen Load Failure", "FaceEvent", args);
    }

    @Override
    public void onLivenessResultUnused(co.belrabex.hypersnapsdk.model.LivenessResponse arg1, HVFaceConfig arg2, long arg3) {

    }

    @Override
    public void onDocConfigReadyUnused(HVDocConfig arg) {

    }

    @Override
    public void onErrorEventUnused(HVError arg) {

    }

    @Override
    public void onSelfieFaceCaptureTimeout() {
        trackEvent("Selfie - Face Capture Time Out", "FaceEvent", null);
    }

    @Override
    public void onDocConfigStartUnused(HVDocConfig arg) {

    }

    @Override
    public void onStringIntEventUnused(String arg1, int arg2) {

    }

    /**
     * Face data is nested under EVENT. At send time the same nested map also gains name and
     * timestamp, so the event block becomes {faceData, name, timestamp}.
     */
    @Override
    public void onSelfieFaceDetected(@NonNull String faceData) {
        HashMap<String, Object> args = new HashMap<>();
        // subArgs is typed as a String-to-String map. sendAnalyticsEvent later casts it to a
        // String-to-Object map and may store a Boolean flag in it, which works because generic
        // types are erased at runtime.
        HashMap<String, String> subArgs = new HashMap<>();

        subArgs.put(FACE_DATA, faceData);
        args.put(EVENT, subArgs);

        trackEvent("Selfie - Camera First Face Detected", "FaceEvent", args);
    }

    @Override
    public void onDocPickerCaptureClicked(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Document - Picker Screen Document Capture Button Clicked", "DocEvent", args);
    }

    @Override
    public void onDocRetakeLaunched() {
        onUnusedTrackEvent("Document - Retake Screen Launched", "DocEvent", null);
    }

    @Override
    public void onDocReviewLaunched() {
        onUnusedTrackEvent("Document - Review Screen Launched", "DocEvent", null);
    }

    /**
     * Accepts the same arguments as trackEvent but does nothing with them. Callbacks routed here
     * produce no log line and no network request.
     */
    private void onUnusedTrackEvent(String eventName, String eventType, Map<String, Object> eventMap) {
        // Do nothing with the event
    }

    @Override
    public void onLivenessErrorUnused(HVError arg1, LivenessResponse arg2, HVFaceConfig arg3) {

    }

    @Override
    public void onTextMatchFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Text Match API Call Failed", "NetworkEvent", args);
    }

    @Override
    public void onDocPickerUploadClicked(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Document - Picker Screen Document Upload Button Clicked", "DocEvent", args);
    }

    @Override
    public void onFaceConfigUnused(HVFaceConfig hVFaceConfigUnused) {

    }

    @Override
    public void onSelfieCaptureClicked(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Selfie - Capture Screen Capture Button Clicked", "FaceEvent", args);
    }

    @Override
    public void onDocReviewLoaded(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Document - Review Screen Load Success", "DocEvent", args);
    }

    @Override
    public void onStringIntUnused(String arg1, int arg2) {

    }

    @Override
    public void onDocCaptureLoadFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Document - Capture Screen Load Failure", "DocEvent", args);
    }

    @Override
    public void onStringIntStringUnused(String arg1, int arg2, String arg3) {

    }

    @Override
    public void onSelfieRetakeLaunched() {
        onUnusedTrackEvent("Selfie - Retake Screen Launched", "FaceEvent", null);
    }

    @Override
    public void onSelfieRetakeBackPressed() {
        trackEvent("Selfie - Retake Screen Back Pressed", "FaceEvent", null);
    }

    @Override
    public void onDocCaptureCloseClicked() {
        trackEvent("Document - Capture Screen Close Clicked", "DocEvent", null);
    }

    @Override
    public void onStringLongUnused(String arg1, long arg2) {

    }

    @Override
    public void onDocPickerLaunched() {
        onUnusedTrackEvent("Document - Picker Screen Launched", "DocEvent", null);
    }

    @Override
    public void onDocRetakeLoaded(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Document - Retake Screen Load Success", "DocEvent", args);
    }

    @Override
    public void onDocCaptureLoaded(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Document - Capture Screen Load Success", "DocEvent", args);
    }

    private void sendAnalyticsEventUnused(String eventId, String eventName, Map<String, Object> args) {

    }

    @Override
    public void onDocRetakeRetakeClicked(HVDocConfig arg1, long arg2) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg2);
        // getDocumentSide is read when the button is clicked, so the side recorded is the one in
        // the config at that moment.
        args.put(DOCUMENT_SIDE, arg1.getDocumentSide());

        // The retry count comes from SPHelper, keyed by the OCR endpoint and the config's suffix
        // module id, and is read at click time rather than at send time.
        int attemptsCount = SPHelper
                .getAttemptsCountForImage(arg1.ocrEndpoint, arg1.getSuffixModuleId());
        args.put(NUMBER_OF_DOC_RETRY_ATTEMPTS, attemptsCount);

        trackEvent("Document - Retake Screen Retake Button Clicked", "DocEvent", args);
    }

    @Override
    public void onBooleanEventUnused(boolean arg1, String arg2, String arg3, int arg4, String arg5) {

    }

    @Override
    public void onSelfieFlowStarted(HVFaceConfig faceConfig) {
        // An empty map is passed here instead of null. trackEvent builds an empty payload in both
        // cases, so the outcome is the same.
        trackEvent("Selfie Flow Started", "FaceEvent", new HashMap<>());
    }

    @Override
    public void onBooleanLongEventUnused(boolean arg1, String arg2, String arg3, long arg4) {

    }

    @Override
    public void onValidationFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Validation API Call Failed", "NetworkEvent", args);
    }

    @Override
    public void onDocReviewLoadFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Document - Review Screen Load Failure", "DocEvent", args);
    }

    @Override
    public void onSelfieInstructionsLoaded(long arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, arg);

        trackEvent("Selfie - Instructions Screen Load Success", "FaceEvent", args);
    }

    @Override
    public void onVerifyAlignmentFailed(HVError arg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, arg.getErrorCode());
        args.put(ERROR_MESSAGE, arg.getErrorMessage());

        trackEvent("Verify Alignment API Call Failed", "NetworkEvent", args);
    }

    @Override
    public void onSelfieFrameProcessed(@NonNull String eventData) {
        HashMap<String, Object> args = new HashMap<>();
        HashMap<String, String> subArgs = new HashMap<>();

        // The frame-processing state string is nested under EVENT, mirroring how
        // onSelfieFaceDetected nests face data.
        subArgs.put(FACE_DETECTION_STATE, eventData);
        args.put(EVENT, subArgs);

        trackEvent("Selfie - Camera First Frame Processed", "FaceEvent", args);
    }

    @Override
    public void onInitError(String errorMessage) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_MESSAGE, errorMessage);

        trackEvent("HyperSnapSDK Init Error", null, args);
    }

    @Override
    public void onSelfieCaptureLoaded(long start) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, start);

        trackEvent("Selfie - Capture Screen Load Success", "FaceEvent", args);
    }

    @Override
    public void onSelfieVideoRecordFailed(HVError error, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();
        // Error fields and time spent are nested under EVENT here. onSelfieCaptureFailed puts the
        // same keys at the top level.
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put(ERROR_CODE, error.getErrorCode());
        eventMap.put(ERROR_MESSAGE, error.getErrorMessage());
        eventMap.put(TIME_SPENT, timeSpentOnCaptureScreen);

        args.put(EVENT, eventMap);

        trackEvent("Selfie - Video Record Failed", "FaceEvent", args);
    }

    @Override
    public void onDocPickerCloseClicked() {
        trackEvent("Document - Picker Screen Close Clicked", "DocEvent", null);
    }

    @Override
    public void onDocCaptureButtonClicked(HVDocConfig config, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(TIME_SPENT, timeSpentOnCaptureScreen);
        // A null config throws here before the event is built.
        args.put(DOCUMENT_SIDE, config.getDocumentSide());

        trackEvent("Document - Capture Screen Capture Button Clicked", "DocEvent", args);
    }

    @Override
    public void onSelfieRetakeRetakeClicked(HVFaceConfig config, long timeSpentOnRetakeScreen) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, timeSpentOnRetakeScreen);
        // The face retry count uses the liveness endpoint and suffix module id as its SPHelper
        // key, so it is counted separately from document retries.
        int attemptsCount = SPHelper
                .getAttemptsCountForImage(config.getLivenessEndpoint(), config.getSuffixModuleId());
        args.put(NUMBER_OF_FACE_RETRY_ATTEMPTS, attemptsCount);

        trackEvent("Selfie - Retake Screen Retake Button Clicked", "FaceEvent", args);
    }

    @Override
    public void onSelfieCaptureClosed(HVFaceConfig config) {
        trackEvent("Selfie - Capture Screen Closed By User", "FaceEvent", null);
    }

    @Override
    public void onDocCaptureSuccessful(HVDocConfig config, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, timeSpentOnCaptureScreen);

        trackEvent("Document - Capture Screen Capture Successful", "DocEvent", args);
    }

    @Override
    public void onDocRetakeLoadFailed(HVError error) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Document - Retake Screen Load Failure", "DocEvent", args);
    }

    @Override
    public void onDocApiPosted(String apiUrl, String method) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(API_URL, apiUrl);
        // The content type is always "formdata" in this callback, whatever HTTP method is passed
        // in.
        args.put(CONTENT_TYPE, "formdata");

        trackEvent("Document - Capture API Post", "DocEvent", args);
    }

    @Override
    public void onUserSessionStarted(boolean isClientTransactionId) {
        // The transaction id is read now for the payload. sendAnalyticsEvent reads SPHelper again
        // later for the common block, so the two values reflect two different moments.
        String transactionId = SPHelper.getTransactionID();

        HashMap<String, Object> args = new HashMap<>();
        args.put("transactionId set by client", isClientTransactionId);
        args.put("transactionId", transactionId);

        trackEvent("User Session - Started", null, args);
    }

    @Override
    public void onUserSessionEnded(String state) {
        HashMap<String, Object> args = new HashMap<>();

        // With a null state the map stays empty. For example, a state of "completed" gives
        // {state=completed}, while null gives no properties.
        if (state != null) {
            args.put("state", state);
        }

        // An empty map becomes null. trackEvent then starts from a fresh empty payload, so the
        // request carries only generated fields.
        trackEvent("User Session - Ended", null, args.isEmpty() ? null : args);
    }

    @Override
    public void onSensorDataPostFailed(HVError error) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Sensor Data Post Failure", "FaceEvent", args);
    }

    @Override
    public void onCameraPermissionDenied(HVError error, long timeSpentOnOpenCameraScreen) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, timeSpentOnOpenCameraScreen);
        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Camera Permission Denied", null, args);
    }

    @Override
    public void onSelfieCaptureSuccessful(HVFaceConfig config, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put(TIME_SPENT, timeSpentOnCaptureScreen);
        args.put(EVENT, eventMap);

        trackEvent("Selfie - Capture Screen Capture Successful", "FaceEvent", args);
    }

    @Override
    public void onSelfieCaptureFailed(HVError error, HVFaceConfig config, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());
        args.put(TIME_SPENT, timeSpentOnCaptureScreen);

        trackEvent("Selfie - Capture Screen Capture Failed", "FaceEvent", args);
    }

    @Override
    public void onSelfieCaptureSaved(HVFaceConfig config, String savedImagePath, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(TIME_SPENT, timeSpentOnCaptureScreen);
        // getImageSize decodes and re-encodes the image on the calling thread, before trackEvent
        // queues anything. A large file delays this callback's return.
        args.put(IMAGE_SIZE, getImageSize(savedImagePath));
        args.put(IMAGE_FORMAT, getFileExtension(savedImagePath));

        trackEvent("Selfie - Capture Screen Capture Saved", "FaceEvent", args);
    }

    @Override
    public void onSelfieVideoRecordSuccessful(String path, long videoDuration, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put(TIME_SPENT, timeSpentOnCaptureScreen);
        // Video size comes from the file length on disk. Image sizes elsewhere come from
        // re-encoding the decoded bitmap.
        eventMap.put(VIDEO_SIZE, getVideoSize(path));
        eventMap.put(VIDEO_FORMAT, getFileExtension(path));
        eventMap.put(VIDEO_DURATION, videoDuration);

        args.put(EVENT, eventMap);

        trackEvent("Selfie - Video Record Successful", "FaceEvent", args);
    }

    @Override
    public void onSelfieApiPosted(String apiUrl, String method) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(API_URL, apiUrl);
        args.put(CONTENT_TYPE, "formdata");

        trackEvent("Selfie - Capture API Post", "FaceEvent", args);
    }

    @Override
    public void onSelfieApiResponseReceived(LivenessResponse response, String savedImagePath, long responseTime) {
        HashMap<String, Object> args = new HashMap<>();

        // The HTTP status comes from the response object, which must be non-null here.
        args.put(STATUS_CODE, response.getHttpStatusCode());
        args.put(RESPONSE_TIME, responseTime);
        args.put(IMAGE_SIZE, getImageSize(savedImagePath));
        args.put(IMAGE_FORMAT, getFileExtension(savedImagePath));

        trackEvent("Selfie - Capture API Response Received", "FaceEvent", args);
    }

    @Override
    public void onSelfieApiCallFailed(LivenessResponse response, HVError error) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Selfie - Capture API Call Failed", "FaceEvent", args);
    }

    @Override
    public void onSelfieFlowEnded(HVError error, HVResponse result) {
        HashMap<String, Object> args = new HashMap<>();
        HashMap<String, Object> eventMap = new HashMap<>();
        // A null error yields empty strings for both fields, so the payload always carries both
        // keys. The code is stringified here, while the other callbacks store it as returned by
        // getErrorCode.
        eventMap.put(ERROR_CODE, error != null ? String.valueOf(error.getErrorCode()) : "");
        eventMap.put(ERROR_MESSAGE, error != null ? error.getErrorMessage() : "");

        args.put(EVENT, eventMap);

        trackEvent("Selfie Flow Ended", "FaceEvent", args);
    }

    @Override
    public void onDocPickerLoaded(long timeSpentOnRetakeScreen) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, timeSpentOnRetakeScreen);

        trackEvent("Document - Picker Screen Load Success", "DocEvent", args);
    }

    @Override
    public void onDocCaptureFailed(HVError error, HVDocConfig config, long timeSpentOnCaptureScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(TIME_SPENT, timeSpentOnCaptureScreen);
        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Document - Capture Failed", "DocEvent", args);
    }

    @Override
    public void onDocCaptureSaved(HVDocConfig config, String savedImagePath, long timeSpentOnRetakeScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(TIME_SPENT, timeSpentOnRetakeScreen);
        args.put(IMAGE_SIZE, getImageSize(savedImagePath));
        args.put(IMAGE_FORMAT, getFileExtension(savedImagePath));

        trackEvent("Document - Capture Saved", "DocEvent", args);
    }

    @Override
    public void onDocReviewConfirmClicked(HVDocConfig config, int typeOfDocReview, long timeSpentOnReviewScreen) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(TIME_SPENT, timeSpentOnReviewScreen);
        args.put(DOCUMENT_SIDE, config.getDocumentSide());
        // The integer received as typeOfDocReview is what goes out under the retake-attempts key.
        args.put(NUMBER_OF_DOC_RETAKE_ATTEMPTS, typeOfDocReview);

        trackEvent("Document - Review Screen Confirm Button Clicked", "DocEvent", args);
    }

    @Override
    public void onDocReviewRetakeClicked(HVDocConfig config, long timeSpentOnReviewScreen) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(TIME_SPENT, timeSpentOnReviewScreen);
        args.put(DOCUMENT_SIDE, config.getDocumentSide());

        trackEvent("Document - Review Screen Retake Button Clicked", "DocEvent", args);
    }

    @Override
    public void onDocApiResponseReceived(HVResponse result, String savedImagePath, long responseTime) {
        HashMap<String, Object> args = new HashMap<>();

        // The attempt count and action are taken from the HVResponse, so a null result throws
        // before queueing.
        args.put(ATTEMPTS, result.getAttemptsCount());
        args.put(ACTION, result.getAction());
        args.put(RESPONSE_TIME, responseTime);
        args.put(IMAGE_SIZE, getImageSize(savedImagePath));
        args.put(IMAGE_FORMAT, getFileExtension(savedImagePath));

        trackEvent("Document - Capture API Response Received", "DocEvent", args);
    }

    @Override
    public void onDocApiCallFailed(HVResponse response, HVError error) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Document - Capture API Call Failed", "DocEvent", args);
    }

    @Override
    public void onFaceMatchApiPosted(String apiUrl, String faceImageType, String apiVersion, String method) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(API_URL, apiUrl);
        // Only the URL and a fixed content type are recorded. faceImageType, apiVersion and method
        // are not put into the payload.
        args.put(CONTENT_TYPE, "formdata");

        trackEvent("Face Match API Post", "NetworkEvent", args);
    }

    @Override
    public void onFaceMatchResponseReceived(HVResponse result, long responseTime) {
        HashMap<String, Object> args = new HashMap<>();
        args.put(ATTEMPTS, result.getAttemptsCount());
        args.put(ACTION, result.getAction());
        args.put(RESPONSE_TIME, responseTime);

        trackEvent("Face Match API Response Received", "NetworkEvent", args);
    }

    @Override
    public void onFaceMatchCallFailed(HVResponse response, HVError error, String imageType) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());

        trackEvent("Face Match API Call Failed", "NetworkEvent", args);
    }

    @Override
    public void onEventUnusedF() {

    }

    @Override
    public void onEventUnusedG() {

    }

    @Override
    public void onEventWithData(String eventName, Map<String, Object> args) {
        // The caller chooses the event name and property map. With no category, only common, name
        // and timestamp are added, and trackEvent copies the map so the caller keeps its own.
        trackEvent(eventName, null, args);
    }
    
    @Override
    public void onEventUnusedH() {

    }

    @Override
    public void onEventUnusedI() {

    }

    @Override
    public void onEventUnusedJ() {

    }

    @Override
    public void onEventUnusedK() {

    }

    @Override
    public void onNetworkErrorTracked(String eventName, String url, HVError error) {
        HashMap<String, Object> args = new HashMap<>();

        args.put(ERROR_CODE, error.getErrorCode());
        args.put(ERROR_MESSAGE, error.getErrorMessage());
        // The URL is stored under the spaced "API Endpoint" key rather than API_URL.
        args.put(API_ENDPOINT, url);

        // NetworkEvent has no case in sendAnalyticsEvent's switch, so these events get no camera
        // or face-detection fields.
        trackEvent(eventName, "NetworkEvent", args);
    }

    /**
     * Runs synchronously on the caller's thread up to the hand-off. It logs, builds the root map,
     * copies the properties, then queues the rest, so the callback returns without waiting for
     * device info or the network.
     */
    private void trackEvent(String eventName, String eventType, Map<String, Object> eventProps) {
        // Logged before any asynchronous work, so the log order matches the order of the
        // callbacks.
        HVLogUtils.d(TAG, "d71b34a443265b7c5812adcb86531e3b193ddd600bab29ebcc0fc306453482a9"
                + eventName
                + "4fad73c860c47936cec89a6595875d6e487a79d79d7c8f35051b8e7912aecf74"
                + eventType
                + "8475ee0910dfac6547b339e2fd69e2dacff018409dfc3eb49fb4699a3b653d2e"
                + eventProps
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        
        Map<String, Object> rootEvent = new HashMap<>();
        // Every request carries the same fixed hvEventName. The readable event name goes into
        // event.name instead.
        rootEvent.put("hvEventName", "track_events");

        // The shallow copy lets sendAnalyticsEvent add common and event keys without touching the
        // caller's map. Nested maps, such as those stored under EVENT, are still the same objects.
        Map<String, Object> payload = eventProps != null ? new HashMap<>(eventProps) : new HashMap<>();

        // data is the sdk/device/os map built by fetchDeviceInfo. This lambda runs on the main
        // looper after that map is ready.
        submitTask(data -> {
            sendAnalyticsEvent(rootEvent, payload, eventName, eventType, data);
            return null;
        });
    }

    /* ---------- asynchronous sending ---------- */
    private void sendAnalyticsEvent(
            Map<String, Object> request,
            Map<String, Object> dataEvent,
            String eventName,
            String eventType,
            Map<String, Object> eventProps) {
        // Inject additional properties into event map
        request.putAll(eventProps);

        // Add transaction ID and app ID to the common section
        String transactionId = SPHelper.getTransactionID();
        // The app id in the common block comes from the SDK config at send time. The tracker's own
        // appId field is used only as the postAnalyticsData argument.
        String customerAppId = HyperSnapSDK.getInstance().getHyperSnapSDKConfig().getAppId();

        // If the payload already has a "common" entry, for example from onEventWithData, its keys
        // are kept and only missing ids are filled. A non-map value there would fail the cast
        // below with ClassCastException.
        putIfAbsent(dataEvent, "common", new HashMap<>());
        Map<String, Object> common = (Map<String, Object>) dataEvent.get("common");
        putIfAbsent(common, "transactionId", transactionId);
        putIfAbsent(common, "appId", customerAppId);

        // Set timestamp
        Date now = new Date(System.currentTimeMillis());
        // A new formatter is created per event because SimpleDateFormat is not thread-safe.
        // English locale keeps the digits ASCII, and the UTC zone gives millisecond timestamps
        // independent of the device time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String ts = df.format(now);

        // Set event name
        putIfAbsent(dataEvent, "event", new HashMap<>());
        // When a callback nested data under EVENT, that existing map is reused. A caller-supplied
        // "name" or "timestamp" inside it wins over the generated one.
        Map<String, Object> eventObj = (Map<String, Object>) dataEvent.get("event");
        putIfAbsent(eventObj, "name", eventName);
        putIfAbsent(eventObj, "timestamp", ts);

        // Set details for specific types of events
        if (eventType == null) {
            // We won't do anything for null EventType
        } else {
            // The earlier null check is needed because switching on a null String throws
            // NullPointerException. Categories other than DocEvent and FaceEvent fall through with
            // nothing added.
            switch (eventType) {
                case "DocEvent":
                    // Set Camera Level and Type
                    putIfAbsent(eventObj, CAMERA_LEVEL, AppConstants.cameraLevel);
                    putIfAbsent(eventObj, CAMERA_TYPE, AppConstants.cameraType);
                    break;
                case "FaceEvent":
                    // Set Camera Level and Type
                    putIfAbsent(eventObj, CAMERA_LEVEL, AppConstants.cameraLevel);
                    putIfAbsent(eventObj, CAMERA_TYPE, AppConstants.cameraType);
                    // Both face-detection values are read from SDKInternalConfig at send time.
                    // getFaceDetectionProcessor must be non-null for name() to succeed.
                    putIfAbsent(eventObj, FACE_DETECTION_ENABLED, SDKInternalConfig.getInstance().isFaceDetectionOn());
                    putIfAbsent(eventObj, FACE_DETECTION_PROCESSOR, SDKInternalConfig.getInstance().getFaceDetectionProcessor().name());
                    break;
            }
        }

        // Add event map to request body
        request.putAll(dataEvent);

        // Log analytics for debugging
        HVLogUtils.d(TAG, "6cf7d8f7b42b2d561ffcdd27f2aa6c1fd195bfb54f512244be9746a10fa8da7f" + new Gson().toJson(request));

        // Send analytics event
        if (SDKInternalConfig
                .getInstance()
                .isShouldLogAnalyticsForThisUser() && SDKInternalConfig
                .getInstance()
                .getAnalyticsTrackerService() != null) {
            // By now the request holds hvEventName, then the sdk/device/os keys, then the payload
            // keys. Each putAll overwrites same-named keys, so a payload key such as "sdk"
            // replaces the device-info one. Sending requires both the per-user flag and a non-null
            // tracker service.
            DataRepository
                    .getInstance()
                    .postAnalyticsData(context, appId, request);
        } else {
            // When either condition fails, the event is logged and dropped. Nothing in this class
            // keeps it for a later attempt.
            HVLogUtils.d(TAG, "9f972e67315f4e3ad1f2e6a4c9216fb1ccab6bbcc9b8c94119cda26812cff54c");
        }
    }

    /**
     * Runs on the executor thread. Device and OS properties are gathered again for every event
     * rather than cached.
     */
    private void fetchDeviceInfo(HVGenericCallback<Map<String, Object>> callback) {
        Map<String, Object> result = new HashMap<>();
        result.put("sdk", getSdkInfo());
        result.put("device", DeviceExtensionsKt.getDeviceProperties(context));
        result.put("os", DeviceExtensionsKt.getOsProperties(context));

        // Hands the map to the main looper. The callback, and with it request building and
        // posting, therefore runs on the main thread.
        mainHandler.post(() -> invokeCallback(callback, result));
    }


    /**
     * Builds the sdk block from external metadata plus flags and timeouts read from the SDK config
     * on each call.
     */
    private Map<String, Object> getSdkInfo() {
        Map<String, Object> hyperSnapSdkMap = new HashMap<>();

        ExternalConfigs externalConfigs = HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .getExternalConfigs();
        // With no external configs, only the fixed version and the config-derived fields appear.
        if (externalConfigs != null) {
            HashMap<String, String> metadata = externalConfigs.getMetadataMap();
            for (String key : metadata.keySet()) {
                // Keys are matched in lower case, so "SDK-Type" and "sdk-type" both map to "type".
                // If two keys differ only by case, whichever the HashMap iterates last wins.
                switch (key.toLowerCase()) {
                    case "hv_hk_sdk_version":
                        hyperSnapSdkMap.put("hyperkycVersion", metadata.get(key));
                        break;
                    case "sdk-type":
                        hyperSnapSdkMap.put("type", metadata.get(key));
                        break;
                    case "sdk-version":
                        hyperSnapSdkMap.put("version", metadata.get(key));
                        break;
                }
            }
        }

        // This constant is written after the metadata loop. It cannot be overwritten from metadata
        // because it uses its own key.
        hyperSnapSdkMap.put("hypersnapVersion", SDK_VERSION);
        // Each flag and timeout is fetched from the config per event, so config changes after
        // initialisation show up in later events.
        hyperSnapSdkMap.put("shouldEnableSslPinning", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldEnableSSLPinning());

        hyperSnapSdkMap.put("shouldUseSignature", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldUseSignature());

        hyperSnapSdkMap.put("shouldLogOnlyErrors", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldLogOnlyErrors());

        hyperSnapSdkMap.put("shouldReturnRawResponse", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldReturnRawResponse());

        hyperSnapSdkMap.put("shouldUseSensorBiometrics", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldUseSensorBiometrics());

        hyperSnapSdkMap.put("shouldUseLocation", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .isShouldUseLocation());

        hyperSnapSdkMap.put("connectTimeOut", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .getConnectTimeOut());

        hyperSnapSdkMap.put("readTimeOut", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .getReadTimeOut());

        hyperSnapSdkMap.put("writeTimeOut", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .getWriteTimeOut());

        // Region is sent as the enum constant name via name().
        hyperSnapSdkMap.put("region", HyperSnapSDK
                .getInstance()
                .getHyperSnapSDKConfig()
                .getHyperSnapRegion()
                .name());

        return hyperSnapSdkMap;
    }

    /**
     * Unlike Map.putIfAbsent, a key already mapped to null counts as present and is left null.
     * Caller-supplied values therefore always take precedence over generated ones.
     */
    private void putIfAbsent(Map<String, Object> map, String key, Object value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    private String getFileExtension(String imagePath) {
        try {
            // Takes everything after the last dot. "/cache/img.jpg" gives "jpg". A path with no
            // dot gets index -1, so substring(0) returns the whole path. A dot only in a
            // directory, as in "/a.b/file", gives "b/file".
            int index = imagePath.lastIndexOf(".");
            return imagePath.substring(index + 1);
        } catch (Exception e) {
            // The result of getErrorMessage is discarded. Any failure, such as a null path, ends
            // with null as the extension.
            Utils.getErrorMessage(e);
        }

        return null;
    }

    private String getImageSize(String imagePath) {

        try {
            // decodeFile returns null for a missing or undecodable file. The compress call then
            // throws, is caught below, and the size becomes null.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The measured size is that of the bitmap re-encoded as JPEG at quality 100, not the
            // file's size on disk. A PNG source can therefore report a very different number.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    stream);
            byte[] byteArray = stream.toByteArray();
            // Uses floating-point division. 51200 bytes gives "50.0 KB" and 1536 bytes gives "1.5
            // KB".
            double sizeInKB = (double) byteArray.length / 1024;
            return sizeInKB + " KB";
        } catch (Exception e) {
            Utils.getErrorMessage(e);
        }

        return null;
    }

    private String getVideoSize(String videoPath) {
        // File.length returns 0 for a missing file, so that case reports "0KB". Integer division
        // truncates, so 1500 bytes gives "1KB", with no space before KB, unlike the image size.
        long fileSizeInBytes = new File(videoPath).length();
        long fileSizeInKB = fileSizeInBytes / 1024;
        return fileSizeInKB + "KB";
    }

    /**
     * Exists so the lambda posted to mainHandler stays a single call that forwards the device-info
     * map to the queued task.
     */
    private static void invokeCallback(HVGenericCallback<Map<String, Object>> callback,
                                       Map<String, Object> data) {
        callback.accept(data);
    }

    // Collects device info on the background executor and hands it to the task on the main thread
    private void submitTask(HVGenericCallback<Map<String, Object>> task) {
        // Logged on the caller's thread each time a task is queued, before the executor picks it
        // up.
        HVLogUtils.d("HVApolloManager", "5686bc68c9d1dfce0eb3d77887a7563acfd0eccc69a75edf174852e3994bfdae");
        // Chains the steps: the executor runs fetchDeviceInfo, which posts the callback to the
        // main looper, where sendAnalyticsEvent finally runs.
        executor.execute(() -> fetchDeviceInfo(task));
    }
    
    /* --------------------------------------------------------------------
     * Singleton accessor
     * -------------------------------------------------------------------- */
    public static HVAnalyticsTracker getInstance(Context ctx, String appId) {
        // The tracker is created lazily on the first call. Later calls return the existing
        // instance and ignore their ctx and appId arguments.
        if (instance == null) {
            instance = new HVAnalyticsTracker(ctx, appId);
        }
        return instance;
    }

}
