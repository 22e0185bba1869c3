/*
 * Runs one selfie capture session, from camera frames to the result handed back to the caller.
 * Frames go from processFrame to a face detection helper, which reports state back through
 * setFaceDetectionState or onFaceStateChanged. A captured image passes through onImageCaptured,
 * SaveBitmapAsync, ImageSaveCallback and optionally IpLookupCallback into writeExifAndProceed,
 * which finishes, asks for a retake or starts the liveness request chain. That chain ends in
 * animations and then startRetakeActivity or finishCapture, which posts finishWithResponse to the
 * main thread. attachView must run before anything that touches view.
 */
package co.belrabex.hypersnapsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import co.belrabex.hypersnapsdk.activities.HVRetakeActivity;
import co.belrabex.hypersnapsdk.data.DataRepository;
import co.belrabex.hypersnapsdk.data.DataSource;
import co.belrabex.hypersnapsdk.helpers.ExifHelper;
import co.belrabex.hypersnapsdk.helpers.FaceRetryHelper;
import co.belrabex.hypersnapsdk.helpers.FileHelper;
import co.belrabex.hypersnapsdk.helpers.HVGenericCallback;
import co.belrabex.hypersnapsdk.helpers.HVLottieHelper;
import co.belrabex.hypersnapsdk.helpers.ImageComparisonHelper;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.helpers.SaveBitmapAsync;
import co.belrabex.hypersnapsdk.helpers.TimingUtils;
import co.belrabex.hypersnapsdk.helpers.WaterMarkHelper;
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants;
import co.belrabex.hypersnapsdk.helpers.face.FaceDetectionListener;
import co.belrabex.hypersnapsdk.helpers.face.FaceExtensionsKt;
import co.belrabex.hypersnapsdk.helpers.face.MLKitFaceHelper;
import co.belrabex.hypersnapsdk.helpers.face.NPDFaceHelper;
import co.belrabex.hypersnapsdk.listeners.FaceCaptureCompletionHandler;
import co.belrabex.hypersnapsdk.listeners.LocationProviderCallback;
import co.belrabex.hypersnapsdk.model.BaseResponse;
import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.HVBaseResponse;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVFrameRecorderData;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.objects.HVVideoRecordingData;
import co.belrabex.hypersnapsdk.objects.IPAddress;
import co.belrabex.hypersnapsdk.objects.VideoRecordingMode;
import co.belrabex.hypersnapsdk.utils.DeviceExtensionsKt;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.StaticVideoAnalyzer;
import co.belrabex.hypersnapsdk.utils.StringUtils;
import co.belrabex.hypersnapsdk.utils.TestUtils;
import co.belrabex.hypersnapsdk.utils.Utils;
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread;
import co.belrabex.hypersnapsdk.utils.threading.ThreadExecutor;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import co.belrabex.hvqrmodule.objects.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the camera callbacks of CameraController2 and the FaceDetectionListener callbacks;
 * attachView registers this object as the listener of both detection helpers.
 */
public class FaceCaptureController implements CameraController2, FaceDetectionListener {

    /**
     * ImageSaveCallback sets this to folder + "/" + fileName. Watermarking, EXIF writing and
     * buildBaseResponse read it, and buildBaseResponse may delete the file it names.
     */
    public String fullImagePath;
    /**
     * Set from onImageCaptured and sent with each liveness request as the image tag argument of
     * callLivenessApi.
     */
    private String imageUuid = null;
    /**
     * Returned to the caller as the video URI. It is set to null when the recorded video has zero
     * duration or a static-video retake is started. writeExifAndProceed also passes it as the
     * sessionId argument of startLivenessCheck.
     */
    private String videoPath = "";
    /**
     * Holds "latitude, longitude" from the last location fix and stays empty until a fix arrives;
     * addWaterMarks draws it onto the images.
     */
    private String watermarkText = "";
    /**
     * Package-private because ImageSaveCallback also clears it. It is true from onImageCaptured
     * until writeExifAndProceed finishes, or until a retake or face-not-present path resets it.
     */
    boolean saving;
    ImageComparisonHelper imageComparisonHelper;
    FaceCaptureUi view;
    long livenessDuration;
    boolean faceDetected = false;
    private boolean faceCaptured = false;
    private boolean finishing = false;
    private boolean faceStateLogged = false;
    private boolean faceDetectionAnalyticsSent = false;
    private final int maxAttempts = 20;
    final String logTag = getClass().getSimpleName();
    /**
     * Every retake appends a response built with isRetry true. finishCapture attaches the whole
     * list to the final response, so the caller sees each earlier attempt in order.
     */
    private final ArrayList<HVBaseResponse> retakeAttemptResponses = new ArrayList<>();
    FaceCaptureCompletionHandler faceCaptureCallback;
    HVFaceConfig.LivenessMode livenessMode = HVFaceConfig.LivenessMode.TEXTURELIVENESS;
    /**
     * croppedImagePath is written by ImageSaveCallback, and null there means no usable face crop.
     * livenessResult and retakeMessage are filled by showLivenessLottie and copied into every
     * response built afterwards.
     */
    String pendingMetadata = "",
            croppedImagePath = "",
            livenessResult = null,
            retakeMessage = null;
    /**
     * One retriever serves the duration reads, the static-video analysis and writeExifAndProceed;
     * destroyResources releases it.
     */
    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * A single worker thread gathers the device metadata for image injection checks, so that work
     * stays off the calling thread. The result is then posted back to the main looper.
     */
    private final ExecutorService callbackExecutor =
            Executors.newSingleThreadExecutor();

    ActiveLivenessChecker activeLivenessChecker;
    private boolean skipLiveness = false;
    private Location location;
    /**
     * It is cleared the first time processFrame passes the location gate. Camera setup is
     * therefore deferred until a location exists and posted only once.
     */
    private boolean cameraSetupPending = true; //setupCamera needs to be called just once
    /**
     * These are filled only when both watermarking and location use are enabled. They are returned
     * in the response under the same condition.
     */
    private String waterMarkCroppedImageUri, waterMarkFullImageUri;
    /**
     * Serialized with Gson into the liveness parameters in BACKEND recording mode;
     * attachFrameRecorderData substitutes an empty object when none was captured.
     */
    private HVFrameRecorderData frameRecorderData = null;
    /**
     * Package-private so ImageSaveCallback can stamp the save time. startRetakeActivity clears it,
     * and buildBaseResponse copies it only when it is non-null.
     */
    Long submittedTimestamp;
    /**
     * These five fields are copied at the start of every callLivenessApi call.
     * resumePendingLiveness can then resend exactly the last request.
     */
    private String pendingImagePath;
    private String pendingImageName;
    private java.util.List<Integer> pendingFaceIndices;
    private String pendingSessionId;
    private String pendingFaceTag;
    /**
     * completeVideoDuration is measured before trimming in onImageCaptured, and videoDuration
     * after the EXIF step in writeExifAndProceed. Both are sent in the video recording data.
     */
    private Long videoDuration, completeVideoDuration;
    /**
     * Set only when the measured video duration is zero; attachVideoRecordingData forwards its
     * message.
     */
    private HVError videoError;

    ThreadExecutor threadExecutor = ThreadExecutor.getInstance();
    MainUIThread mainThread = MainUIThread.getInstance();
    boolean active = true;
    /**
     * A Handler built with no looper argument is bound to the looper of the thread that constructs
     * the controller. Error paths in writeExifAndProceed that use handler.post therefore run on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * Read once at construction. It chooses the helper only for frames that arrive without an
     * ImageProxy.
     */
    private final SDKInternalConfig.FaceDetectionProcessor faceDetectionProcessor =
            SDKInternalConfig.getInstance().getFaceDetectionProcessor();
    /**
     * Starts as FACE_TOO_FAR until a detector reports otherwise. start() overrides it when face
     * detection is turned off.
     */
    FaceConstants.FaceDetectionState faceDetectionState =
            FaceConstants.FaceDetectionState.FACE_TOO_FAR;

    /**
     * A default instance that setFaceConfig replaces. The detection helpers receive whichever
     * instance is current when attachView runs, so the config has to be set before that call.
     */
    HVFaceConfig faceConfig = new HVFaceConfig();
    DataRepository dataRepository;

    /**
     * Calls get() on both detection helpers before attachView configures them. The completion
     * callback is read once here and cleared in destroyResources.
     */
    public FaceCaptureController() {
        MLKitFaceHelper.get();
        NPDFaceHelper.get();
        dataRepository = DataRepository.getInstance();
        imageComparisonHelper = ImageComparisonHelper.get();
        faceCaptureCallback = SdkComponents.getInstance().getFaceCaptureCallback();

    }


    private void dismissLoader() {
        view.setLoading(true);
        view.showLoaderMessage(false, null);
    }

    @Override
    public void setFaceDetectionState(FaceConstants.FaceDetectionState state) {
        // The first state report triggers one analytics event carrying the state name, even if the
        // state is unchanged.
        if (!faceStateLogged) {
            faceStateLogged = true;
            if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieFaceDetected(state.name());
            }
        }
        // Updates are ignored once the state is SAVE_UPLOAD, so detector reports arriving during
        // saving cannot overwrite it. Repeated identical states are also ignored.
        if (faceDetectionState != state && SDKInternalConfig.getInstance().isFaceDetectionOn() && faceDetectionState !=
                FaceConstants.FaceDetectionState.SAVE_UPLOAD) {
            HVLogUtils.d(logTag, "c5e37080c9d095ad39392ca0f66a3ef63e092dc96806e1d20805cd45515712a1" + state + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
            faceDetectionState = state;
            if (state == FaceConstants.FaceDetectionState.FACE_DETECTED) {
                // The "first face" analytics event fires only on the false-to-true change of
                // faceDetected, which is never reset here.
                boolean previousFaceDetected = faceDetected;
                this.faceDetected = true;
                if(!previousFaceDetected && SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                    SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieFirstFaceDetected();
                }
                // The stored state is already FACE_DETECTED at this point. The view, however, is
                // shown FACE_NOT_DETECTED until a location exists, or PHONE_NOT_STRAIGHT while the
                // phone is tilted.
                if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation() && location == null) {
                    view.setFaceDetectionState(FaceConstants.FaceDetectionState.FACE_NOT_DETECTED);
                    return;
                }
                if (!view.isPhoneStraight()) {
                    view.setFaceDetectionState(FaceConstants.FaceDetectionState.PHONE_NOT_STRAIGHT);
                    return;
                }
                view.setFaceDetectionState(FaceConstants.FaceDetectionState.FACE_DETECTED);
            } else {
                 view.setFaceDetectionState(state);
            }

        }
    }

    @Override
    public void start() {
        HVLogUtils.d(logTag, "54462d8332f30e8ae5a5d72716da6ca55b002d8ab4eab8e17788747ce4b6c5ed");
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation())
            startLocationTracking();

        // With detection disabled no detector will ever report a state. Forcing FACE_DETECTED lets
        // isReadyForCapture pass.
        if (!SDKInternalConfig.getInstance().isFaceDetectionOn())
            faceDetectionState = FaceConstants.FaceDetectionState.FACE_DETECTED;

    }

    /**
     * Resends the request whose arguments callLivenessApi stored. If any of path, name or face
     * indices is missing, it ends the capture as a network error instead.
     */
    public void resumePendingLiveness() {
        HVLogUtils.d(logTag, "85920972eb2317b53765eb572ab607f30f55ffff692f258c271e275635a6d019");
        // pendingSessionId may be null and is passed through unchecked; the request takes the
        // image tag from imageUuid, which pendingFaceTag copies.
        if (pendingImagePath != null && pendingImageName != null && pendingFaceIndices != null) {
            view.playLottie(true, "", "face_processing.lottie", HVLottieHelper.State.START, null);
            startLivenessCheck(pendingImagePath, pendingImageName, pendingFaceIndices, pendingSessionId);
        } else {
            HVLogUtils.e(logTag, "131a210d6df3f746f17b48a6d3c024a61e53e52ad3e673b544123a729ed7daf2");
            onNetworkError();
        }
    }

    private void attachFrameRecorderData() {
        HVLogUtils.d(logTag, "bb47e5cbb5544636c8405772fca5eb1c916373630fa185b69fc47e75dccdea68");
        // Without liveness parameters there is nothing to attach to, so the request goes out
        // without frame data.
        if (getFaceConfig().getLivenessParams() == null) return;
        try {
            JSONObject params = getFaceConfig().getLivenessParams();
            if (frameRecorderData == null) frameRecorderData = new HVFrameRecorderData();
            params.put("frameRecorderData", new Gson().toJson(frameRecorderData));
            String livenessEndPoint = getFaceConfig().getLivenessEndpoint();
            // "returnInputImageUrls" is added only for endpoints containing /v1/checkLiveness.
            // buildBaseResponse applies the same endpoint test when it reads the backend video
            // URL.
            if (livenessEndPoint != null && livenessEndPoint.contains("/v1/checkLiveness")) {
                params.put("returnInputImageUrls", "yes");
            }
            getFaceConfig().setLivenessAPIParameters(params);
        } catch (Exception e) {
            HVLogUtils.e(logTag, "639658ed973784684c797f4c0632aec6f0167126984395c164093b997e9564c3" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
            if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null) MessageBuilder.reportException(e);
        }
    }

    /**
     * A null config ends the capture with an error but still returns a default instance so callers
     * can continue. Repeated calls re-enter finishCapture, and finishWithResponse drops them once
     * its finishing flag is set.
     */
    HVFaceConfig getFaceConfig() {
        if (faceConfig != null) return faceConfig;
        finishCapture(null, createHVError(2, view.getString(R.string.face_config_error)));
        return new HVFaceConfig();
    }

    private void startLocationTracking() {
        try {
            HVLogUtils.d(logTag, "479f4cbc1ea61fc060846ba7bb9dab2f47981f1bce51b0c26ad2f8ec085b1c2a");
            LocationTracker.getInstance(view.getActivity()).setCallback(new LocationProviderCallback() {
                @Override
                public void onResult(Location result) {
                    if (result != null) {
                        location = result;
                        watermarkText = location.getLatitude() + ", " + location.getLongitude();
                    } else {
                        location = LocationTracker.getInstance(view.getActivity()).fetchLastLocation();
                        if (location != null)
                            watermarkText = location.getLatitude() + ", " + location.getLongitude();
                    }
                }
            });
            LocationTracker.getInstance(view.getActivity()).startLocationUpdates();
        } catch (NoClassDefFoundError e) {
            HVLogUtils.e(logTag, "cfd30f717b9a1ad3492223e89ea8cb86cb16e84fe7cec783ba5584c0bc2b6f267a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
        }
    }

    /**
     * The three error helpers below all go through finishLivenessError, so the transition and
     * failure animations play before finishCapture delivers the error.
     */
    private void showInternalError() {
        finishLivenessError(createHVError(2, view.getString(R.string.internal_error)), (LivenessResponse) null);
    }

    private void showBlurryFaceError() {
        finishLivenessError(createHVError(23, view.getString(R.string.blurry_face_detection_error)), (LivenessResponse) null);
    }

    private void showBlurryFaceErrorAgain() {
        finishLivenessError(createHVError(23, view.getString(R.string.blurry_face_detection_error)), (LivenessResponse) null);
    }

    private void dismissPreview() {
        view.finishActivity();
    }

    private void resetLoaderState() {
        view.setLoading(true);
        view.showLoaderMessage(false, null);
    }

    /**
     * Pausing happens only with an active liveness checker. In that case the camera is stopped
     * together with the checker.
     */
    @Override
    public void onPause() {
        HVLogUtils.d(logTag, "6a9190340bba8fd79ed7aea393cb831c33d3105376eef9c1c5fbd1c943dbfd40");
        if (activeLivenessChecker != null) {
            view.stopCamera();
            activeLivenessChecker.pause();
        }
    }

    @Override
    public void onCancel() {
        HVLogUtils.d(logTag, "237a444ebacaa29382bb8dd156e2bdbc9a5bb66c25a3b0dec61b0e410d7bb5b1");
        // The view state is cleared first, so the cancellation result is delivered after the UI
        // has been reset.
        view.clearState();
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null)
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieCaptureClosed(getFaceConfig());
        HVError error = createHVError(3, view.getString(R.string.operation_cancelled));
        // When an instruction page is shown or configured, a null response is posted directly.
        // Otherwise finishCapture builds a full response. finishWithResponse later maps error code
        // 3 to result code 200 or 300.
        if (view.isInstructionShown() || getFaceConfig().isShouldShowInstructionPage())
            postFinish(error, null);
        else
            finishCapture(null, error);
    }

    @Override
    public void onFaceCaptured() {
        HVLogUtils.d(logTag, "613cca7fbc9da323dbc2027814a1a8428c5ed682cbd7d2345b4f2845b0555de3");
        // faceCaptured is read by finishCapture and finishSuccess. They use it to switch global
        // face detection back on when the config had disabled it.
        this.faceDetectionState = FaceConstants.FaceDetectionState.FACE_DETECTED;
        this.faceCaptured = true;
    }

    @Override
    public FaceConstants.FaceDetectionState getFaceDetectionState() {
        HVLogUtils.d(logTag, "d169afce7212a429d2eecffdcaf579894bbe7b29a7ce2352c069a79fca21f3a5");
        HVLogUtils.d(logTag, "163d0b9e6930043c80533672c04ad15090ad3ed625e556d50a8fac13f026f3fc" + faceDetectionState);
        return faceDetectionState;
    }

    @Override
    public boolean isReadyForCapture() {
        HVLogUtils.d(logTag, "d18af147bd3cf2758919982bf2d564cdbfd90bdf8cf53460832857babce554b2");
        // In active liveness mode readiness depends only on the checker's verdict. Otherwise it
        // needs a FACE_DETECTED state, or face detection being off.
        if (getFaceConfig().isShouldCheckActiveLiveness()) {
            return activeLivenessChecker != null && activeLivenessChecker.isLive();
        } else
            return faceDetectionState == FaceConstants.FaceDetectionState.FACE_DETECTED || !SDKInternalConfig.getInstance().isFaceDetectionOn();
    }

    @Override
    public void onResume() {
        HVLogUtils.d(logTag, "991e488fa62f9db734f26fe6ad4dcdfe5dc0003461a6bdfead0936ad03bdebf9");
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation())
            startLocationTracking();
    }

    @Override
    public void onTimeout() {
        HVLogUtils.d(logTag, "800ee64237789d62a4e9f3f95074d575ee339d7eddf5f4960769cdf3bac298c9");
        finishCapture(null, createHVError(35, view.getString(R.string.face_capture_timeout)));
    }

    @Override
    public Boolean isNotSaving() {
        // SAVE_UPLOAD is the only state treated as saving.
        return faceDetectionState != FaceConstants.FaceDetectionState.SAVE_UPLOAD;
    }

    @Override
    public void onNetworkError() {
        HVLogUtils.d(logTag, "9b4f6e0437d12f340474df6738b4da301e2f2e31104a3f0221c88ea2d1f993fe");
        finishLivenessError(createHVError(12, view.getString(R.string.network_error)), (LivenessResponse) null);
    }

    public void addWaterMarks() {
        HVLogUtils.d(logTag, "458f3167b13a29e8706afd5d357d8fd832d70a881993e36ebe2f133ae984d591");
        // Both files are watermarked only when the config asks for a watermark and location use is
        // on. After a crop failure croppedImagePath equals fullImagePath, so both watermarks come
        // from the same file.
        if (getFaceConfig().isShouldAddWaterMark() && HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation()) {
            if (fullImagePath != null)
                waterMarkFullImageUri = WaterMarkHelper.get().addWaterMarkOnFullImage(view.getActivity(), getFaceConfig(),
                        watermarkText, fullImagePath, false);
            if (croppedImagePath != null)
                waterMarkCroppedImageUri = WaterMarkHelper.get().addWaterMarkOnFullImage(view.getActivity(), getFaceConfig(), watermarkText,
                        croppedImagePath, true);
        }
    }

    public void setPendingMetadata(String pendingMetadata) {
        MessageBuilder.logDebug("1bbfa9c950c7bfe6817e20e2152b1cb22dff85a830781e086fe654a2c13ea197", pendingMetadata, "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag);
        this.pendingMetadata = pendingMetadata;
    }

    @Override
    public void onStorageError() {
        HVLogUtils.d(logTag, "43e9957593869fecf8721a15188ad0ff4e181519b29126ccbc05960171273a4c");
        finishCapture(null, createHVError(25, view.getString(R.string.storage_error)));
    }

    public void finishCapture(LivenessResponse livenessResponse, HVError error) {
        HVLogUtils.d(logTag, "626b50226a7da5bf4696dc4bbb4509619b624e027036215aa1fa519b9e3240e8" + livenessResponse + "eedf57e34525736074a7662dedcfb188af533db60fc0a1cae0dd1a8beac207d4" + error + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // clearState has its own try so that a UI failure does not stop the result. An exception
        // in the outer block is reported, and then no finish is posted.
        try {
            try {
                view.clearState();
            } catch (Exception e2) {
                Utils.getErrorMessage(e2);
                if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null)
                    SDKInternalConfig.getInstance().getErrorMonitoringService().captureException(e2);
            }
            // With isRetry false buildBaseResponse creates an HVResponse, which is what makes this
            // cast hold.
            HVResponse response = (HVResponse) buildBaseResponse(livenessResponse, false);
            response.setRetakeAttemptResponses(retakeAttemptResponses);
            // The shared metadata flag is only raised from false to true, never lowered, so an
            // earlier detection in the session is kept.
            if (!HyperSnapSDK.getFaceCaptureMetaData().isFaceDetected()) HyperSnapSDK.getFaceCaptureMetaData().setFaceDetected(faceDetected);
            if (faceCaptured && getFaceConfig().isFaceDetectionDisabled()) SDKInternalConfig.getInstance().setFaceDetectionOn(true);
            postFinish(error, response);
        } catch (Exception e2) {
            if (MessageBuilder.getErrorMonitor(e2) != null) MessageBuilder.reportException(e2);
        }
    }

    public void attachView(FaceCaptureUi v) {
        HVLogUtils.d(logTag, "3679eb88bcd607d6b23f937ccce63fb3f4a64994e7a0f957644137a6197e3e4a" + v + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        this.view = v;
        // Both helpers are configured regardless of which processor is selected. processFrame
        // decides which one actually receives frames.
        MLKitFaceHelper.get().setConfig(getFaceConfig(), view.getCameraConfig(), this);
        NPDFaceHelper.get().setConfig(getFaceConfig(), view.getCameraConfig(), this);
        // The checker exists only when active liveness is enabled. A failure to create or start it
        // is logged and reported, and attachView still returns normally.
        if (getFaceConfig().isShouldCheckActiveLiveness()) {
            try {
                activeLivenessChecker = ActiveLivenessChecker.create();
                activeLivenessChecker.start(this.view, getFaceConfig());
            } catch (Exception e) {
                MessageBuilder.logException(e, new StringBuilder("9d5f3be55060d9b184451840732cd6ef198c4b351a76301b4280df9a78e8a604").append(v).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
                if (MessageBuilder.getErrorMonitor(e) != null) MessageBuilder.reportException(e);
            }
        }
    }

    @Override
    public boolean isFaceDetected() {
        HVLogUtils.d(logTag, "22b3db926d882d2daebb0a399949c7cc21ffd363f12abeac40879d87ebb3ecfb");
        return faceDetected;
    }

    public void startLivenessCheck(String path, String imageName, List<Integer> faceIndexes, String sessionId) {
        HVLogUtils.d(logTag, new StringBuilder("b6545e08f8356a504a026acb7e5386130ffafb3311d067de83eb608c0bd8ee23").append(path).append("17b5de34a05753a87cf51cea21eb3840e1e5c5dcf85f49efb2b6e0c6244d918e").append(imageName).append("de7cad17460e53714cae705372f21125bb7aac75e06731f800fb165030fce246").append(faceIndexes).append("d698808831814efad1b5efbfc68dd822a212dd6fc4672026a04eb31127cc3588").append(sessionId).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff").toString());
        // The processing animation starts before any parameters are assembled, so the user sees
        // progress during metadata collection and the CPR check.
        view.playLottie(true, "", "face_processing.lottie", HVLottieHelper.State.START, null);
        // Retry parameters and headers are applied only when a transaction id is stored on the
        // device.
        if (!StringUtils.isEmptyOrNull(SPHelper.getTransactionID(view.getActivity().getApplicationContext())))
            FaceRetryHelper.get().setRetryLivenessParamsAndHeaders(getFaceConfig());
        else
            HVLogUtils.d(logTag, "5bec9139f98c26487ee0adef4e6bb8d69834aaa48312b785e4ab64396417357f" + SPHelper.getTransactionID());
        // In BACKEND mode frame recorder data is attached. In any other mode video recording data
        // is built from the path passed as sessionId, which writeExifAndProceed sets to videoPath.
        if (getFaceConfig().getVideoRecordingMode() == VideoRecordingMode.BACKEND) attachFrameRecorderData();
        else attachVideoRecordingData(sessionId);
        // Latitude and longitude are sent as strings and only when a location fix exists.
        if (location != null && getFaceConfig().getLivenessParams() != null) {
            try {
                JSONObject reqParam = getFaceConfig().getLivenessParams();
                reqParam.put("latitude", String.valueOf(location.getLatitude()));
                reqParam.put("longitude", String.valueOf(location.getLongitude()));
                getFaceConfig().setLivenessAPIParameters(reqParam);
            } catch (JSONException e) {
                HVLogUtils.e(logTag, "0441bc1823d9f96cdde1445ad0b78d41f2ef7877726a0f75b30832ad1cde6673" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
                if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null)
                    MessageBuilder.reportJsonException(e);
            }
        }
        try {
            if (getFaceConfig().getHeaders() != null) {
                JSONObject headers = getFaceConfig().getHeaders();
                headers.put("sdk-mode", TestUtils.INSTANCE.getSDKMode());
                getFaceConfig().setLivenessAPIHeaders(headers);
            }
        }  catch (JSONException e) {
            MessageBuilder.logJsonException(e, new StringBuilder("db209e64a19e123db7065f4a170105f017700be7b31ea59c60b68251b8c32f277a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
            if (MessageBuilder.getJsonErrorMonitor(e) != null) {
                MessageBuilder.reportJsonException(e);
            }
        }
        // Processing is set to false before the request. Each network callback in callLivenessApi
        // sets it back to true.
        view.setProcessing(false);
        // With injection checks on, device metadata is gathered on callbackExecutor, delivered on
        // the main looper, and then sent along as additionalMetadata. Without them the request
        // starts directly.
        if (view.getActivity() != null && SDKInternalConfig.getInstance().isShouldDoImageInjectionChecks()) {
            loadAdditionalMetadata((map) -> {
                startLivenessWithMetadata(path, imageName, faceIndexes, sessionId, map);
                return null;
            });
        } else {
            startLivenessRequest(path, imageName, faceIndexes, sessionId);
        }
    }

    private void finishWithResponse(HVError error, HVResponse responseWithRetakeAttempts) {
        // The finishing flag stops a second finish from reaching the view, for example from an
        // error arriving while a result is already being delivered.
        if (finishing) {
            HVLogUtils.d(logTag, "dddd4bfb203c999b23eb248865cca26da990b5816dd3e66c0cbfd31afa17eece");
            return;
        }
        // If the activity is not alive yet, the call re-posts itself through postFinish after 20
        // ms. It repeats until the activity is alive.
        if (view.isActivityAlive()) {
            finishing = true;
            HVLogUtils.d(logTag, "0c75f38bcb9c851449f10f36b762eb09660f34f7c2e86646c97bb7a28fa163a8");
            // Example: error code 4 gives 1003. Error code 3 gives 200 with the instruction screen
            // shown and 300 without it. Any other error, or no error, keeps -1.
            int resultCode = -1;
            if (error != null && error.getErrorCode() == 4)
                resultCode = 1003;
            if (error != null && error.getErrorCode() == 3) {
                if (view.isInstructionShown()) resultCode = 200;
                else resultCode = 300;
            }
            // The error screen is shown for result code -1. It is also shown for any code when no
            // instruction page is configured or visible.
            if (resultCode == -1 || (!getFaceConfig().isShouldShowInstructionPage() &&
                    !view.isInstructionShown()))
                view.showError(error, responseWithRetakeAttempts);
            destroyResources(resultCode);
        } else {
            HVLogUtils.d(logTag, "32329ad27dd0b2c6d65d245a91513b08ce944025b879e8ec9fa7b1f4211dd671");
            new Handler().postDelayed(() -> finishAfterError(error, responseWithRetakeAttempts), 20);
        }
    }

    public void setFaceConfig(HVFaceConfig config) {
        this.faceConfig = config;
    }

    @Override
    public void stopActiveLiveness() {
        HVLogUtils.d(logTag, "0cd1f5e3a3f61fe8a2e006d1c85d971151f8fdee1ab01dfc0fcd8c0c438c80f2");
        if (activeLivenessChecker != null) activeLivenessChecker.pause();
    }

    public void setLivenessMode(HVFaceConfig.LivenessMode livenessMode) {
        HVLogUtils.d(logTag, "2d5a40b37f9d18618ea63e865eb29259598c67f19c8cc3090a803744fc7eebc4" + livenessMode + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // A null mode is ignored. NONE skips the liveness call in writeExifAndProceed, and
        // TEXTURELIVENESS enables result analytics in buildBaseResponse.
        if (livenessMode != null) this.livenessMode = livenessMode;
    }

    @Override
    public void processFrame(CameraProperties cameraProperties) {
        // Until a location exists, every frame is discarded. Its ImageProxy is closed so the
        // camera pipeline can deliver the next frame.
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation() && location == null) {
            HVLogUtils.d(logTag, "a5e554700b320b4d0ea5bf53500643226e0a1ff8b4741313900c2a22594c84e1");
            if (cameraProperties.getImageProxy() != null)
                cameraProperties.getImageProxy().close();
            return;
        }
        HVLogUtils.d(logTag, "ac60b1f065ae0e00d68c1e298f1b5f3af27f3cb54f8f6d1010584739047438a9");
        // One-time camera setup after location is known. The non-CameraX path also waits for
        // view.isCameraReady, and both paths post the work to the main thread.
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation() && cameraSetupPending && this.view.isCameraReady() && !SDKInternalConfig.getInstance().shouldUseCameraX()) {
            HVLogUtils.d(logTag, "f54d7378a5fbf47f4711063d49a7d0ec6c4246911052365d2c5c257a018562ac");
            cameraSetupPending = false;
            mainThread.post(() -> {
                view.setupCameraWithCurrentConfig();
            });

        }

        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation() && cameraSetupPending && SDKInternalConfig.getInstance().shouldUseCameraX()) {
            HVLogUtils.d(logTag, "725b57eb58e643a168dc1c507bf0d8a44990121657c9a2c3b79193aad0d289a8");
            cameraSetupPending = false;
            mainThread.post(() -> {
                view.bindCameraUseCases();
            });
        }

        // The frame-sent analytics event is sent at most once per controller.
        if(SDKInternalConfig.getInstance().isFaceDetectionOn()) {
            if (!faceDetectionAnalyticsSent) {
                faceDetectionAnalyticsSent = true;
                if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null)
                    SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieFirstFrameSent();
            }
            // Frames carrying an ImageProxy always go to MLKitFaceHelper. Raw frames go to the
            // processor chosen at construction.
            if(cameraProperties.getImageProxy() != null) {
                MLKitFaceHelper.get().processFrame(cameraProperties);
            } else {
                switch (faceDetectionProcessor) {
                    case NPD:
                        NPDFaceHelper.get().processFrame(cameraProperties);
                        break;
                    case MLKIT:
                        MLKitFaceHelper.get().processFrame(cameraProperties);
                        break;
                }
            }
        }
        // For injection checks an ImageProxy frame is converted to packed RGB and closed before
        // the async comparison. Raw frames are compared as they arrive. An OutOfMemoryError here
        // only skips this frame's comparison.
        if(SDKInternalConfig.getInstance().isShouldDoImageInjectionChecks()) {
            try {
                long safeRgbDataLength = cameraProperties.getRgbDataLength();
                byte[] safeRgbData = cameraProperties.getRgbData();
                boolean isRgbBytes = true;
                if (cameraProperties.getImageProxy() != null) {
                    isRgbBytes = false;
                    Bitmap bitmap = cameraProperties.getImageProxy().toBitmap();
                    safeRgbData = bitmapToRgbBytes(bitmap);
                    safeRgbDataLength = safeRgbData.length;
                    cameraProperties.getImageProxy().close();
                }
                compareFramesAsync(safeRgbData, safeRgbDataLength, cameraProperties.getWidth(), cameraProperties.getHeight(), isRgbBytes);
            } catch (OutOfMemoryError error) {
                HVLogUtils.e(logTag, error.getMessage(), error);
            }
        } else {
            // Without injection checks the ImageProxy is closed here. In every branch each frame's
            // proxy is closed by this method.
            if(cameraProperties.getImageProxy() != null) {
                cameraProperties.getImageProxy().close();
            }
        }
    }

    /**
     * Runs on callbackExecutor. The metadata is collected there and handed to the main looper, so
     * the callback and the request that follows start from the main thread.
     */
    private void fetchAdditionalMetadata(HVGenericCallback<HashMap<String, Object>> callback) {
        HashMap<String, Object> metadata = DeviceExtensionsKt.getAdditionalLivenessMetadata(this.view.getActivity());
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> deliverMetadata(callback, metadata));
    }

    private void showFailureLottie(LivenessResponse response, HVError error) {
        // The failure animation plays in its END state, and only its completion callback delivers
        // the result through finishCapture.
        this.view.playLottie(true, "", "face_failure.lottie", HVLottieHelper.State.END, () -> {
            finishLiveness(response, error);
        });
    }

    public void handleLivenessResponse(LivenessResponse response, String imageName) {
        HVLogUtils.d(logTag, "783d46c4dc96e1646d51b15a513c4393fbfe2ee6457893ecc52853abd46f2d88" + response + "be093fca8073f32f082b876b9f8ce2fc7e3c3c4e502d3a8d83a3baf838eddceb" + imageName + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // An exception while evaluating the retake result is logged and reported. No finish is
        // triggered afterwards.
        try {
            checkRetakeMessage(response, imageName);
        } catch (Exception e) {
            MessageBuilder.logException(e, new StringBuilder("71626dab9c690af759bb7e7d52009e0d6d2914d1861d9c28b9eb32511d7e24df").append(response).append("be093fca8073f32f082b876b9f8ce2fc7e3c3c4e502d3a8d83a3baf838eddceb").append(imageName).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
            if (MessageBuilder.getErrorMonitor(e) != null) MessageBuilder.reportException(e);
        }
    }

    /**
     * Packs pixels as 3 bytes each (red, green, blue) and drops alpha. Example: a 2×2 bitmap gives
     * 12 bytes, and pixel 0xFF336699 becomes 0x33, 0x66, 0x99. It briefly holds 4 bytes per pixel
     * as ints plus 3 per pixel as bytes.
     */
    public byte[] bitmapToRgbBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] argbPixels = new int[width * height];
        bitmap.getPixels(argbPixels, 0, width, 0, 0, width, height);

        byte[] rgbBytes = new byte[width * height * 3];
        for (int i = 0, pixelIndex = 0; i < argbPixels.length; i++) {
            int pixel = argbPixels[i];
            rgbBytes[pixelIndex++] = (byte) ((pixel >> 16) & 0xFF); // Red
            rgbBytes[pixelIndex++] = (byte) ((pixel >> 8) & 0xFF);  // Green
            rgbBytes[pixelIndex++] = (byte) (pixel & 0xFF);         // Blue
        }

        return rgbBytes;
    }

    @Override
    public void onImageCaptured(byte[] rgbData, byte[] imageBytes, Bitmap bitmap, Integer orientation, String folder, String fileName, String videoPath, String imageUuid, HVFrameRecorderData frameRecorderData) {
        StringBuilder message = new StringBuilder("8527c7d181a018ca8c5a83d5fd40a2dff076d30cd8b2494858dd40f3dc832f0c")
                .append(rgbData)
                .append("dd8f3fff84ec44d5097f1fa0df032074c3cabc0c5d649e8a72531dc8af0de74f")
                .append(imageBytes)
                .append("5db1a300addf18e56861f282fc215425fc6c05c5471209a5c415d0b4d7ff0698")
                .append(bitmap)
                .append("0698af260afc725ee602ad50f52cc314b4f9e2f3e39bf08813fcdc47968d53d4")
                .append(orientation)
                .append("be093fca8073f32f082b876b9f8ce2fc7e3c3c4e502d3a8d83a3baf838eddceb");
        message.append(folder).append("bfe1bcd91d03aaab9da0671ab92b5481dda8105f09c50208bee0b6d640ad7aca").append(fileName).append("d698808831814efad1b5efbfc68dd822a212dd6fc4672026a04eb31127cc3588");
        message.append(videoPath).append("004b510fb695aec8084be8b14ec153e85ec0e718c18a6e823013b92971361451").append(imageUuid).append("f6a1f527787eb86b50631def71295b05f4e750beec20793cd98559e298639478");
        HVLogUtils.d(logTag, message.append(frameRecorderData).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff").toString());
        // saving stays true until writeExifAndProceed ends, or until a retake or face-not-present
        // path clears it.
        saving = true;
        ExifHelper exifHelper = new ExifHelper();
        // EXIF is read now, together with the current location. The helper is passed down to
        // writeExifAndProceed, which writes it onto the saved files later.
        exifHelper.readExif(rgbData, folder + "/" + fileName, location);
        this.videoPath = videoPath;
        this.imageUuid = imageUuid;
        this.frameRecorderData = frameRecorderData;
        try {
            // Only outside BACKEND mode is the local video measured and trimmed.
            if (getFaceConfig().getVideoRecordingMode() != VideoRecordingMode.BACKEND) {
                // The full duration is recorded before trimming, so the request can report both
                // the full and the trimmed length.
                completeVideoDuration = Utils.getVideoDuration(this.videoPath, view.getActivity(), metadataRetriever);

                File video = new File(this.videoPath);
                String fileNameWithoutExtn = FileHelper.getNameWithoutExtension(video);

                // Example: /dir/abc.mp4 is trimmed into /dir/abc_final.mp4. After the original is
                // deleted, the trimmed file is renamed to /dir/abc.mp4. If the delete fails, the
                // trimmed copy stays under the _final name.
                File trimmedVideo = new File(video.getParent(), fileNameWithoutExtn + "_final.mp4");
                Uri trimmedVideoUri = Uri.parse(trimmedVideo.toString());
                // The kept length is numberOfFrames / fps, for example 30 frames at 15 fps gives
                // 2.
                Utils.trimVideo(this.videoPath, trimmedVideoUri.toString(), getFaceConfig().getNumberOfFrames() / getFaceConfig().getFps());

                if (video.delete())
                    trimmedVideo.renameTo(new File(video.getParent(), fileNameWithoutExtn + ".mp4"));
            }
        } catch (Exception e) {
            MessageBuilder.logException(e, new StringBuilder("0e65210223b515b9da4a2aa99344931e19907d0d3736bddb176422657b2671ed7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
            if (MessageBuilder.getErrorMonitor(e) != null) MessageBuilder.reportException(e);
        }

        String transactionId = "";
        // A transactionId in the configured headers takes precedence over the one stored on the
        // device.
        if (getFaceConfig().getHeaders() != null && getFaceConfig().getHeaders().has("transactionId")) {
            try {
                transactionId = getFaceConfig().getHeaders().getString("transactionId");
            } catch (JSONException e) {
                if (MessageBuilder.getJsonErrorMonitor(e) != null) MessageBuilder.reportJsonException(e);
            }
        } else {
            transactionId = SPHelper.getTransactionID();
        }

        SaveBitmapAsync imageSaveAsync = new SaveBitmapAsync(rgbData, imageBytes, bitmap, orientation, folder, fileName, getFaceConfig(), transactionId, new ImageSaveCallback(this, folder, fileName, exifHelper, transactionId));
        // When static-video retakes are enabled remotely and video is recorded, saving waits for
        // the static-video verdict. Otherwise the save starts on the worker pool immediately.
        if (getFaceConfig().isShouldRecordVideo() && SDKInternalConfig.getInstance().getRemoteConfig().isRetakeOnStaticVideo()) {
            analyzeStaticVideo(imageSaveAsync);
        } else {
            threadExecutor.execute(imageSaveAsync);
        }
    }

    private void showCustomLoader(boolean displayImmediately, String loaderMessage) {
        // A configured custom loader activity is started with request code 87 and closed with
        // finishActivity(87). A class that cannot be found is reported, and then no loader is
        // shown.
        if (getFaceConfig().getCustomLoaderClass() != null) {
            if (displayImmediately) {
                try {
                    Class<?> clazz = Class.forName(getFaceConfig().getCustomLoaderClass());
                    Intent intent = new Intent(view.getActivity(), clazz);
                    ((Activity) view.getActivity()).startActivityForResult(intent, 87);
                } catch (ClassNotFoundException e) {
                    if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null)
                        SDKInternalConfig.getInstance().getErrorMonitoringService().captureException(e);
                }
            } else {
                ((Activity) view.getActivity()).finishActivity(87);
            }
        } else {
            view.showLoaderMessage(displayImmediately, loaderMessage);
        }
    }

    private void applyFaceState(FaceConstants.FaceDetectionState state) {
        this.view.setFaceDetectionState(state);
    }

    /**
     * Re-enters postFinish, so the delayed retry in finishWithResponse runs on the main thread
     * again.
     */
    private void finishAfterError(HVError error, HVResponse responseWithRetakeAttempts) {
        this.postFinish(error, responseWithRetakeAttempts);
    }

    public void compareFramesAsync(byte[] rgbData, long safeRgbDataLength, int width, int height, boolean isRgbBytes) {
        // The comparison runs on threadExecutor, so camera frame delivery is not held up by it.
        threadExecutor.execute(() -> compareFrames(rgbData, safeRgbDataLength, width, height, isRgbBytes));
    }

    private void analyzeStaticVideo(SaveBitmapAsync imageSaveAsync) {
        HVLogUtils.d(logTag, "dd7a9235e929ff7ef4954805df734ebe298163c1f6781cf9a483e792d7d041b4");
        StaticVideoAnalyzer staticVideoAnalyzer = new StaticVideoAnalyzer();
        // The analyzer reads the local videoPath with the shared retriever; its boolean verdict
        // decides between retake and save.
        staticVideoAnalyzer.analyze(videoPath, metadataRetriever,
                isStaticVideo -> handleStaticVideoResult(imageSaveAsync, isStaticVideo));
    }

    private void handleStaticVideoResult(SaveBitmapAsync imageSaveAsync, boolean isStaticVideo) {
        HVLogUtils.d(logTag, "66548ecef3ac942c5cbccb9f09d42c0a1fe6b8515c0de3f7c904d4741ec493ed" + isStaticVideo);
        if (isStaticVideo) {
            HVError error = new HVError(2, view.getString(R.string.static_video_error));
            if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null)
                SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieVideoRecordFailed(error, view.getCaptureMetadata());
            // The static-video counter is persisted in preferences. Example: verdicts 1 and 2
            // start a retake, and the third static verdict lets the save proceed anyway.
            int count = SPHelper.getAttemptsCountForStaticVideo();
            count++;
            SPHelper.setAttemptsCountForStaticVideo(count);
            if (count < 3) {
                // videoPath and saving are reset and the image path cleared, so the retake starts
                // from a fresh capture.
                videoPath = null;
                saving = false;
                view.setImagePath("");
                startRetakeActivity("", view.getRetryMessage());
            } else {
                threadExecutor.execute(imageSaveAsync);
            }
        } else {
            threadExecutor.execute(imageSaveAsync);
        }
    }

    void writeExifAndProceed(String folder, String fileName, String imagePath, List<Integer> faceIndexes, IPAddress ipAddress, ExifHelper exifHelper, String transactionId) {
        HVLogUtils.d(logTag, new StringBuilder("05d7b2a2e85f0cc4064a963ed96efa32a9373fd221d97e0b352e03aed6f9b860").append(folder).append("3d087ebfbb97f986ba2f4975e7eeae1e88cd5218a2367c2f1d91b72b69cc7b68").append(fileName).append("01116b222300e94d1b03bf400833903195494df7295454e876a2b61db14685e3").append(imagePath).append("de7cad17460e53714cae705372f21125bb7aac75e06731f800fb165030fce246").append(faceIndexes).append("1c6a80eb68d7efd5d0a3e39bf659f2b74f8d453dad797961d097fc86d1968b1b").append(ipAddress).append("ce7359d775836627eae8eb8b144d20a2789110c379c3238dffb4b46a1ef3dc4a").append(exifHelper).append("fd9d4d9832ca9eedf12af7f71dded4af0cad2f7a9a3720a1f9673840b9a9f1da").append(transactionId).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff").toString());
        // When the view is no longer active this returns before anything else, and saving stays
        // true.
        if (!view.isActive())
            return;
        // EXIF is written to the crop and the full image, and also to both watermark copies when
        // watermarking is configured.
        exifHelper.writeExifData(croppedImagePath, transactionId, ipAddress);
        exifHelper.writeExifData(fullImagePath, transactionId, ipAddress);
        if (getFaceConfig().isShouldAddWaterMark()) {
            exifHelper.writeExifData(waterMarkFullImageUri, transactionId, ipAddress);
            exifHelper.writeExifData(waterMarkCroppedImageUri, transactionId, ipAddress);
        }
        if (getFaceConfig().isShouldRecordVideo()) {
            // A zero duration drops the video path and records videoError. That error later
            // reaches the request through attachVideoRecordingData.
            videoDuration = Utils.getVideoDuration(videoPath, view.getActivity(), metadataRetriever);
            if (videoDuration == 0) {
                videoPath = null;
                videoError = new HVError(2, "videoDuration is 0 ms");
                if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                    SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieVideoRecordFailed(videoError, view.getCaptureMetadata());
                }
            } else {
                if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                    SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieVideoRecordSuccessful(videoPath, videoDuration, view.getCaptureMetadata());
                }
            }
        }
        // A null crop means no face was found in the saved image.
        if (croppedImagePath == null) {
            if (getFaceConfig().shouldRetryIfFaceNotPresent()) {
                // Face-not-present attempts are persisted. Example with a maximum of 3: counts 1
                // and 2 retake, and count 3 either proceeds to liveness or ends with the
                // blurry-face error. A negative stored count ends with an internal error.
                int count = SPHelper.getAttemptsCountForFaceNotPresent();
                if (count < 0) {
                    handler.post(() -> {
                        showInternalError();
                    });
                } else {
                    count++;
                    SPHelper.setAttemptsCountForFaceNotPresent(count);
                    if (count < getFaceConfig().getMaxAttemptsForFaceNotPresent()) {
                        startRetakeActivity(folder + "/" + fileName, view.getFaceNotPresentMessage());
                    } else if (getFaceConfig().shouldLivenessOnMaxFaceNotPresent()) {
                        startLivenessCheck(folder + "/" + fileName, imagePath, faceIndexes, videoPath); // continue to liveness check
                        // skipLiveness makes retryOrFinish finish instead of retaking, so the
                        // attempt that passed the face-not-present limit cannot loop back into
                        // retakes.
                        skipLiveness = true;
                    } else {
                        handler.post(() -> {
                            showBlurryFaceError();
                        });
                    }
                }
            } else {
                handler.post(() -> {
                    showBlurryFaceErrorAgain();
                });
            }
        } else {
            // NONE mode finishes at once with no liveness response, so the result carries only the
            // image data.
            if (livenessMode == HVFaceConfig.LivenessMode.NONE) {
                finishCapture((LivenessResponse) null, (HVError) null);
            }
            else if (getFaceConfig().isShouldCheckActiveLiveness()) {
                // In active liveness mode the request goes out only if the checker holds a face
                // image for this file; it is sent with a null sessionId. Otherwise the state
                // reflects the checker's verdict and the face-not-present view is shown.
                if (activeLivenessChecker != null) {
                    if (activeLivenessChecker.hasFaceImage(folder + "/" + fileName)) {
                        view.prepareLiveness();
                        startLivenessCheck(folder + "/" + fileName, imagePath, faceIndexes, null);
                    } else {
                        faceDetectionState = activeLivenessChecker.isLive() ? FaceConstants.FaceDetectionState.FACE_DETECTED : FaceConstants.FaceDetectionState.FACE_NOT_DETECTED;
                        view.showFaceNotPresent();
                    }
                }
            } else {
                startLivenessCheck(folder + "/" + fileName, imagePath, faceIndexes, videoPath);
            }
        }
        // Runs after every branch, including while a liveness request started above is still in
        // flight.
        saving = false;
    }

    @Override
    public void onError(HVError error) {
        HVLogUtils.d(logTag, "1dd406c1c3bdd1069e28a5300f60f76386604e0afbb0ed40d0cc064c41f5893d" + error + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        finishCapture(null, error);
    }

    private void startLivenessWithMetadata(String path, String imageName, List<Integer> faceIndexes, String sessionId, HashMap<String, Object> metadata) {
        if (getFaceConfig().getLivenessParams() != null) {
            JSONObject reqParams = getFaceConfig().getLivenessParams();
            try {
                // The metadata map is sent as a JSON string under additionalMetadata. A JSON
                // failure is reported, and the request is sent without it.
                reqParams.put("additionalMetadata", new JSONObject(metadata).toString());
                getFaceConfig().setLivenessAPIParameters(reqParams);
            } catch (JSONException e) {
                HVLogUtils.e(logTag, "a98dbad9c54b276388a0bfdb7eb2a241363b535ff3175051738d64367ab275c4" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
                if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null)
                    MessageBuilder.reportJsonException(e);
            }
        }
        startLivenessRequest(path, imageName, faceIndexes, sessionId);
    }

    private void startLivenessRequest(String path, String imageName, List<Integer> faceIndexes, String sessionId) {
        HVLogUtils.d(logTag, new StringBuilder("d952dab7e40e3941239235b711555cec738803ce932ea0582f6b87175b2e4d94").append(path).append("17b5de34a05753a87cf51cea21eb3840e1e5c5dcf85f49efb2b6e0c6244d918e").append(imageName).append("de7cad17460e53714cae705372f21125bb7aac75e06731f800fb165030fce246").append(faceIndexes).append("d698808831814efad1b5efbfc68dd822a212dd6fc4672026a04eb31127cc3588").append(sessionId).append("cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff").toString());
        // When CPR session headers are configured, a session check with an empty body must succeed
        // before the liveness call is made.
        if (faceConfig.getCPRCheckSessionHeaders() != null && view.getActivity() != null) {
            JSONObject cprBody = new JSONObject();
            dataRepository.checkCPRSession(view.getActivity(), faceConfig.getCPRCheckSessionHeaders(), cprBody, (error, response) -> {
                handleCprResult(path, imageName, faceIndexes, sessionId, error, response);
                return null;
            });
        } else {
            callLivenessApi(path, imageName, faceIndexes, sessionId, imageUuid);
        }
    }

    private void handleCprResult(String path, String imageName, java.util.List<Integer> faceIndexes, String sessionId, HVError error, HVResponse response) {
        // A CPR error ends the capture through finishSuccess with the check's response. This skips
        // the liveness animations and the retake list.
        if (error != null) {
            HVLogUtils.e(logTag, "573c0141f1f0c3666d0412e4f360ea34f7450fe04984de1fe9ac629816aa1d0b" + error.getErrorMessage());
            finishSuccess(response, error);
        } else {
            callLivenessApi(path, imageName, faceIndexes, sessionId, imageUuid);
        }
    }

    private void callLivenessApi(String path, String imageName, java.util.List<Integer> faceIndexes, String sessionId, String imageUuid) {
        // Store params for retry in case of network error
        pendingImagePath = path;
        pendingImageName = imageName;
        pendingFaceIndices = faceIndexes;
        pendingSessionId = sessionId;
        pendingFaceTag = imageUuid;

        // Timing starts here, so livenessDuration and the analytics time measure the API round
        // trip.
        TimingUtils timingUtils = new TimingUtils();
        dataRepository.getLivenessTextureScore(view.getActivity(), path, imageName, sessionId, imageUuid, faceIndexes, getFaceConfig(), new DataSource.NetworkCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                HVLogUtils.d(logTag, "c3b9a9199c5a786ff90c18946fed10f8770c0fb632f5fd5438c345c3eefbc2ce" + result + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
                view.setProcessing(true);
                livenessDuration = timingUtils.getTimeDifferenceLong();
                // The state is reset after a response, so a later retake needs a fresh detection
                // before capture.
                faceDetectionState = FaceConstants.FaceDetectionState.FACE_NOT_DETECTED;
                LivenessResponse response = (LivenessResponse) result;
                // Error code 18 from the server ends the capture with the server's liveness error
                // and keeps the response attached.
                if (response.getErrorCode() == 18) {
                    HVError error = createHVError(response.getErrorCode(), response.getLivenessError());
                    finishLivenessError(error, response);
                } else {
                    // A response without an HTTP status code is treated as error 14. Only
                    // responses with a status go on to retake evaluation.
                    if (result != null && result.getHttpStatusCode() != null) {
                        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                            long timeDiff = timingUtils.getTimeDifferenceLong();
                            SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieApiResponseReceived(response, path, timeDiff);
                        }
                        handleLivenessResponse(response, path);
                    } else {
                        HVError error = createHVError(14, "Internal server error has occurred.");
                        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                            SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieApiCallFailed((LivenessResponse) null, error);
                        }
                        finishLivenessError(error, (LivenessResponse) null);
                    }
                }
            }

            @Override
            public void onNetworkFailure() {
                HVLogUtils.d(logTag, "5027b14d0668555ecae4d648d8021d4c775bf211f7142c36faccca5463e0b674");
                view.setProcessing(true);
                HVError error = createHVError(12, view.getString(R.string.network_error));
                if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                    SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieApiCallFailed((LivenessResponse) null, error);
                }
                // With the retry dialog enabled, the capture stays open and resumePendingLiveness
                // can resend. Otherwise it ends with a network error.
                if (getFaceConfig().isShouldShowNetworkRetryDialog()) {
                    view.showNetworkRetry();
                } else {
                    finishLivenessError(error, (LivenessResponse) null);
                }
            }

            @Override
            public void onFailure(int responseCode, String responseError) {
                HVLogUtils.d(logTag, "28f961ebcc543e2d725344748f647ef20be5811f0d6820a01cbc906553ec1f12" + responseCode + "45ee74d2fadc645494ae226444ff473bcf6817732fe682b1dd2a2bc4cc1770aa" + responseError + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
                try {
                    view.setProcessing(true);

                    HVError error;
                    // A certificate pinning failure is mapped to error 15 with its own analytics
                    // event. Other failures keep the HTTP code as the error code.
                    if (responseError != null && responseError.contains("Certificate pinning")) {
                        error = createHVError(15, view.getString(R.string.ssl_error));
                        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null)
                            SDKInternalConfig.getInstance().getAnalyticsTrackerService().onNetworkErrorTracked("Selfie - Capture API Call Failed - SSL Pinning Error", getFaceConfig().getLivenessEndpoint(), error);
                    } else {
                        error = createHVError(responseCode, responseError);
                    }
                    if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                        SDKInternalConfig.getInstance().getAnalyticsTrackerService().onSelfieApiCallFailed((LivenessResponse) null, error);
                    }

                    finishLivenessError(error, (LivenessResponse) null);
                } catch (Exception e) {
                    MessageBuilder.logException(e, new StringBuilder("7db93e89d4297516a7cbb13a1166cedff8a957ef049a54610b4604c9027aec287a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
                    Utils.getErrorMessage(e);
                    if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null) {
                        MessageBuilder.reportException(e);
                    }
                }
            }
        });
    }

    private void attachVideoRecordingData(String s) {
        MessageBuilder.logDebug("2ad5ea9fa0e9a53862a054cae84ede9ae0e0b26ebed52f4f20340324e7fbabbe", s, "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag);
        // Returns without changes when there are no liveness parameters.
        if (getFaceConfig().getLivenessParams() == null) return;
        try {
            JSONObject params = getFaceConfig().getLivenessParams();
            HVVideoRecordingData videoRecordingData = view.getVideoRecordingData();
            videoRecordingData.setCompleteVideoDuration(completeVideoDuration);
            videoRecordingData.setVideoDuration(videoDuration);
            // The size is read from the path passed in as s, which is the sessionId argument of
            // startLivenessCheck.
            long videoFileSize = FileHelper.getFileSizeInBytes(s);
            videoRecordingData.setVideoSize(videoFileSize);
            if (videoError != null)
                videoRecordingData.setError(videoError.getErrorMessage());
            // The video data is sent as a JSON string under videoRecordingData. Any exception is
            // logged and reported, and the request proceeds without it.
            JSONObject videoRecordingJson = videoRecordingData.toJson();
            params.put("videoRecordingData", videoRecordingJson.toString());
            getFaceConfig().setLivenessAPIParameters(params);
        } catch (Exception e) {
            HVLogUtils.e(logTag, "45a14b01c782bc614970c29c864e0ff4ee2c1a5f08da04f6a1063b1f55447b4f" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
            if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null) {
                MessageBuilder.reportException(e);
            }
        }
    }

    private void loadAdditionalMetadata(@NonNull HVGenericCallback<HashMap<String, Object>> callback) {
        this.callbackExecutor.execute(() -> fetchAdditionalMetadata(callback));
    }

    private static void deliverMetadata(HVGenericCallback callback, HashMap map) {
        callback.accept(map);
    }


    public void finishLivenessError(HVError error, LivenessResponse livenessResponse) {
        HVLogUtils.d(logTag, "11f72c914825c8f7c7e7bfce8419b320bf6f5183f0d652bff14f2b8366ca5365" + error + "2c9fa0c365f65350382dc673405dc0301bf6d4efff47566ea178ab33350fb640" + livenessResponse + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // The error animation chain: a TRANSITION animation, then showFailureLottie's failure
        // animation, then finishLiveness, then finishCapture.
        if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
            SDKInternalConfig.getInstance().getAnalyticsTrackerService().onLivenessErrorUnused(error, livenessResponse, getFaceConfig());
        }
        this.view.playLottie(true, "", (String) null, HVLottieHelper.State.TRANSITION, () -> {
            showFailureLottie(livenessResponse, error);
        });
    }

    private void finishLiveness(LivenessResponse h_response, HVError error) {
        finishCapture(h_response, error);
    }

    @Override
    public void showLoader(boolean display, String text) {
        // Requests arriving while the view is inactive are dropped; the rest are posted to the
        // main thread, since showCustomLoader starts or finishes activities.
        if (!view.isActive()) return;
        HVLogUtils.d(logTag, "92727dd992ab6cf62dffc9a4ea8b5c6f5922181bac308c707a598136149b2ed8" + display + "df61783fcabae7ab46da2fd9fa19d01466567c81f7fce1c9a12d5fccf023b2e1" + text + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        mainThread.post(() -> showCustomLoader(display, text));
    }

    @Override
    public void setActiveLivenessEnabled(boolean res) {
        // Requires activeLivenessChecker to exist. That holds only when active liveness is enabled
        // and attachView created the checker.
        this.activeLivenessChecker.setEnabled(res);
    }

    @Override
    public void onFaceStateChanged(FaceConstants.FaceDetectionState faceDetectionState) {
        // The field is set on the calling thread right away, and only the view update is posted to
        // the main thread. Unlike setFaceDetectionState, no SAVE_UPLOAD or duplicate check
        // applies.
        this.faceDetectionState = faceDetectionState;
        mainThread.post(() -> applyFaceState(faceDetectionState));
    }

    // builds the response returned to the integrator; a retry attempt gets an HVBaseResponse instead of an HVResponse
    private HVBaseResponse buildBaseResponse(LivenessResponse h_response, boolean isRetry) {
        HVLogUtils.d(logTag, "859e0a5ab6f127f9fefdc709190fe4262594b2a5f1335e2511e2241b4d8f0def" + h_response + "5d863eda45da573cb1584e30d0a854b1295300e96b287286e0ed23f3913d3bf6" + isRetry + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");

        // The body defaults to an empty JSON object, so a null liveness response still produces a
        // response with no server data.
        JSONObject res = new JSONObject();
        Integer statusCode = null;
        String statusMessage = null;
        JSONObject headers = null;
        if (h_response != null) {
            if (h_response.getResponse() != null) {
                res = h_response.getResponse();
                if (livenessMode == HVFaceConfig.LivenessMode.TEXTURELIVENESS) {
                    if (SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser() && SDKInternalConfig.getInstance().getAnalyticsTrackerService() != null) {
                        SDKInternalConfig.getInstance().getAnalyticsTrackerService().onLivenessResultUnused(h_response, getFaceConfig(), livenessDuration);
                    }
                }
            }
            headers = h_response.getHeaders();
            statusCode = h_response.getHttpStatusCode();
            statusMessage = h_response.getStatusMessage();
        }
        HVBaseResponse response;
        if (isRetry) {
            response = new HVBaseResponse(res, headers, croppedImagePath, livenessResult);
        } else {
            response = new HVResponse(res, headers, croppedImagePath, livenessResult);
        }

        if (location != null) {
            response.setLatitude(location.getLatitude());
            response.setLongitude(location.getLongitude());
        }
        if (submittedTimestamp != null) response.setSubmittedTimestamp(submittedTimestamp);
        response.setRetakeMessage(retakeMessage);
        // The attempts count is read from preferences, keyed by the liveness endpoint and the
        // module suffix id.
        int attemptsCount = SPHelper.getAttemptsCountForImage(getFaceConfig().getLivenessEndpoint(), faceConfig.getSuffixModuleId());
        response.setAttemptsCount(attemptsCount);
        // Without shouldReturnFullImageUrl, the full image file is deleted unless it is the crop
        // itself. Because retakes also call this method, each retake removes its full image too.
        if (getFaceConfig().isShouldReturnFullImageUrl()) {
            response.setFullImageURI(fullImagePath);
        } else if (!StringUtils.isEmptyOrNull(fullImagePath) && !fullImagePath.equals(croppedImagePath)) {
            File fullImageFile = new File(fullImagePath);
            fullImageFile.delete();
        }

        if (getFaceConfig().isShouldAddWaterMark() && HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation()) {
            response.setWaterMarkFullImageUri(waterMarkFullImageUri);
            response.setWaterMarkCroppedImageUri(waterMarkCroppedImageUri);
        }
        // Gesture image URLs are attached only in active liveness mode and only when the checker
        // has any.
        if (getFaceConfig().isShouldCheckActiveLiveness() && activeLivenessChecker != null && activeLivenessChecker.getGestureImageUrls() != null) {
            response.setGestureLivenessImageUrls((HashMap) activeLivenessChecker.getGestureImageUrls());
        }
        response.setVideoUri(videoPath);
        // The backend video URL is parsed from the response body only in BACKEND mode with a
        // /v1/checkLiveness endpoint, matching attachFrameRecorderData.
        if (getFaceConfig().getVideoRecordingMode() == VideoRecordingMode.BACKEND) {
            String endpoint = getFaceConfig().getLivenessEndpoint();
            if (endpoint != null && endpoint.contains("/v1/checkLiveness")) {
                response.setBackendVideoUrl(FaceExtensionsKt.parseBackendVideoUrl(res));
            }
        }
        response.setStatusMessage(statusMessage);
        response.setStatusCode(statusCode);
        response.toString();
        return response;
    }

    /**
     * Unlike finishCapture, this takes a ready-made response and attaches neither the retake list
     * nor the face-detected metadata.
     */
    public void finishSuccess(HVResponse responseWithRetakeAttempts, HVError error) {
        HVLogUtils.d(logTag, "8ac813ab336f76b4b08e5f39f57f273de9f63534b1747b8a0585296a064504c9" + responseWithRetakeAttempts + "eedf57e34525736074a7662dedcfb188af533db60fc0a1cae0dd1a8beac207d4" + error + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        try {
            try {
                view.clearState();
            } catch (Exception e2) {
                Utils.getErrorMessage(e2);
                if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null)
                    SDKInternalConfig.getInstance().getErrorMonitoringService().captureException(e2);
            }
            if (faceCaptured && getFaceConfig().isFaceDetectionDisabled()) SDKInternalConfig.getInstance().setFaceDetectionOn(true);
            postFinish(error, responseWithRetakeAttempts);
        } catch (Exception e2) {
            if (MessageBuilder.getErrorMonitor(e2) != null) MessageBuilder.reportException(e2);
        }
    }

    private void postFinish(HVError error, HVResponse h_response) {
        HVLogUtils.d(logTag, "a5be884ee1308029cd6bdcbabdea1341409c845955a25477a57524eb1c110d52" + error + "d32ceefea8f6fbf33c9548b13d166ec2ea53a4fa9eb949556aea4201075b744e" + h_response + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // Every finish path ends here, so finishWithResponse always runs on the main thread.
        mainThread.post(() -> finishWithResponse(error, h_response));
    }

    public JSONObject buildResponseJson(LivenessResponse livenessResponse) {
        HVLogUtils.d(logTag, "6bf717aed7738cfc07b9786f6f3c0b481e8c6de6dc63612e6a8f0c5e9a82f779" + livenessResponse + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        JSONObject response = new JSONObject();

        // The response body is preferred. Otherwise the X-HV-Raw-Response header is parsed and
        // used only if it has a "result" key. Example: a header of {"result":{}} is returned,
        // while {"status":"x"} leaves an empty object.
        if (livenessResponse.getResponse() != null)
            response = livenessResponse.getResponse();
        else {
            try {
                JSONObject headers = livenessResponse.getHeaders();
                if (headers.has("X-HV-Raw-Response")) {
                    JSONObject jsonResponse = new JSONObject(headers.getString("X-HV-Raw-Response"));
                    if (jsonResponse.has("result")) response = jsonResponse;
                }
            } catch (JSONException e) {
                MessageBuilder.logJsonException(e, new StringBuilder("2ba7a6d2e7e02c289a33cd0eb3889b0e3ad3cd5964627baa3a7aa959b01a98f77a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
                if (MessageBuilder.getJsonErrorMonitor(e) != null) {
                    MessageBuilder.reportJsonException(e);
                }
            }
        }
        return response;
    }

    public void checkRetakeMessage(LivenessResponse livenessResponse, String faceImagePath) {
        HVLogUtils.d(logTag, "2a8fc8d6153998f6b6c69d399195d46ae5f5ec23ad36c4108fefa0d1ba24d8a5" + livenessResponse + "be093fca8073f32f082b876b9f8ce2fc7e3c3c4e502d3a8d83a3baf838eddceb" + faceImagePath + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        JSONObject jsonObject = buildResponseJson(livenessResponse);
        // FaceRetryHelper decides whether to retake, and its result feeds the animation chain
        // through showLivenessLottie.
        FaceRetryHelper.get().checkForRetakeMessage(jsonObject, getFaceConfig(), (result) -> {
            showLivenessLottie(livenessResponse, faceImagePath, result.isShouldRetake(), result.getRetakeMessage(), result.getLivenessResult(), result.getError());
            return null;
        });
    }

    private void showLivenessLottie(LivenessResponse h_response, String faceImagePath, boolean shouldRetake, String retakeMessage, String livenessResult, HVError error) {
        // Stored before the animations so any response built afterwards, whether retake or final,
        // carries this verdict and message.
        this.livenessResult = livenessResult;
        this.retakeMessage = retakeMessage;
        String lottieName = "";
        try {

            // A 200 status always selects the success animation. Otherwise success needs
            // livenessResult "pass" or "manualReview" with no error. Example: status null and
            // result "fail" selects face_failure.lottie.
            if (!(livenessResult != null && (livenessResult.equals("pass") || livenessResult.equals("manualReview")) && error == null) && (h_response.getHttpStatusCode() == null || h_response.getHttpStatusCode() != 200))
                lottieName = "face_failure.lottie";
            else {
                lottieName = "face_success.lottie";
            }
        } catch (Exception e) {
            HVLogUtils.e(logTag, "44b749de8ccd07787ca7a14824bb18ec142cc2fe362ae1f061d8b9f146623c4f" + h_response + "be093fca8073f32f082b876b9f8ce2fc7e3c3c4e502d3a8d83a3baf838eddceb" + faceImagePath + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff7a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa" + Utils.getErrorMessage(e) + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", e);
            Utils.getErrorMessage(e);
            if (SDKInternalConfig.getInstance().getErrorMonitoringService() != null) {
                SDKInternalConfig.getInstance().getErrorMonitoringService().captureException(e);
            }
        } finally {
            // The finally block starts the animation chain even if choosing the name threw, for
            // example on a null response. The name then stays empty.
            String finalLottieName = lottieName;
            view.playLottie(true, "", (String) null, HVLottieHelper.State.TRANSITION, () -> {
                showEndLottie(finalLottieName, shouldRetake, h_response, faceImagePath, retakeMessage, error);
            });
        }

    }

    private void showEndLottie(String lottieName, boolean shouldRetake, LivenessResponse h_response, String faceImagePath, String retakeMessage, HVError error) {
        // The outcome animation plays to its END state before the retake or finish decision runs.
        this.view.playLottie(true, "", lottieName, HVLottieHelper.State.END, () -> {
            retryOrFinish(shouldRetake, h_response, faceImagePath, retakeMessage, error);
        });
    }

    private void retryOrFinish(boolean shouldRetake, LivenessResponse h_response, String faceImagePath, String retakeMessage, HVError error) {
        // A retake suggestion is ignored once skipLiveness is set. The capture then finishes with
        // the current response.
        if (shouldRetake && !skipLiveness) {
            HVBaseResponse baseResponse = buildBaseResponse(h_response, true);
            retakeAttemptResponses.add(baseResponse);
            startRetakeActivity(faceImagePath, retakeMessage);
        } else {
            finishCapture(h_response, error);
        }
    }

    private void startRetakeActivity(String imageLocation, String message) {
        HVLogUtils.d(logTag, "caf6bbb78e32f371bd280ba3389f42a6449eefeb8b3e6603b8985483b1fdbe88" + imageLocation + "45ee74d2fadc645494ae226444ff473bcf6817732fe682b1dd2a2bc4cc1770aa" + message + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // The state is reset so the next capture waits for a new detection, or is ready at once
        // when detection is off.
        faceDetectionState = SDKInternalConfig.getInstance().isFaceDetectionOn() ? FaceConstants.FaceDetectionState.FACE_NOT_DETECTED : FaceConstants.FaceDetectionState.FACE_DETECTED;
        submittedTimestamp = null;
        Intent intent = new Intent(view.getActivity(), HVRetakeActivity.class);
        intent.putExtra("imageUri", imageLocation);
        intent.putExtra("retryMessage", message);
        intent.putExtra("config", getFaceConfig());
        intent.putExtra("face", true);
        intent.putExtra("callingActivity", "Face");
        // The retake screen is started with request code 1 and gets the image, message, config and
        // the view's radius. Clearing the view state is posted to the main thread after the
        // launch.
        intent.putExtra("radius", view.getCameraConfig().getViewRadius());
        ((Activity) view.getActivity()).startActivityForResult(intent, 1);
        mainThread.post(() -> {
            view.clearState();
        });
    }

    public void destroyResources(int resultCode) {
        HVLogUtils.d(logTag, "1f81b30c514b9dbcc66706dbdf47544e50587dcd13516ec928295559ee836938" + resultCode + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // Helpers and trackers are torn down before the view finishes with the code. An exception
        // in any step skips the remaining steps, including releasing the retriever.
        try {
            imageComparisonHelper.destroy();
            FaceRetryHelper.destroy();
            MLKitFaceHelper.get().destroy();
            NPDFaceHelper.get().destroy();
            LocationTracker.release();
            if (activeLivenessChecker != null) activeLivenessChecker.destroy();
            this.view.finishWithCode(resultCode);
            if (metadataRetriever != null) metadataRetriever.release();
            faceCaptureCallback = null;
        } catch (Exception e) {
            MessageBuilder.logException(e, new StringBuilder("24ab9e70bf7470aed477c6165422475677c09c3e1e83d14cd9ae71ca913a85077a3a31c25cc85ebf5fc9e69ccbc53dfc01c8dc78e0a5bbf9fc798ed723cd60fa"), "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", logTag, e);
            if (MessageBuilder.getErrorMonitor(e) != null) MessageBuilder.reportException(e);
        }
    }

    /**
     * The only construction point for errors in this class besides the static-video and
     * zero-duration cases; each creation is logged.
     */
    public HVError createHVError(int errorCode, String msg) {
        HVLogUtils.d(logTag, "05cdec11072661df29abdac058648999e027f538c248e09feb3310280f78f69e" + errorCode + "6221f88210d4c70c081312ecabbb0811180d6695cc4eee819e64cfb9ee37577a" + msg + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        return new HVError(errorCode, msg);
    }

    private void compareFrames(byte[] rgbData, long safeRgbDataLength, int width, int height, boolean isRgbBytes) {
        // Runs on a threadExecutor worker, reached through compareFramesAsync.
        imageComparisonHelper.compareConsecutiveFrames(rgbData, safeRgbDataLength,
                width, height, isRgbBytes);
    }

}
