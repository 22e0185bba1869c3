/*
 * Implements AnalyticsListener as a guard around an HVAnalyticsTracker delegate. The constructor
 * creates the delegate once, and only when the remote config supplies a non-empty analytics
 * endpoint and the optional "analytics" feature entry does not disable it. Any failure there,
 * including a missing class, leaves the delegate null. Forwarding methods pass their arguments
 * through unchanged, but only while the delegate exists, so with analytics off every call does
 * nothing. The remaining overrides are empty or call isDelegateReady alone, and they record
 * nothing whatever the delegate state.
 */
package co.belrabex.hypersnapsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import co.belrabex.hypersnapsdk.data.DefaultRemoteConfig;
import co.belrabex.hypersnapsdk.data.models.FeatureConfig;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.model.LivenessResponse;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.StringUtils;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.util.Map;

public class AnalyticsTrackerWrapper implements AnalyticsListener {

  private final String TAG = AnalyticsTrackerWrapper.class.getCanonicalName();
  /**
   * Null means analytics is off for this instance; it is assigned only in the constructor, so it
   * never becomes ready later.
   */
  private AnalyticsListener delegate;

  public AnalyticsTrackerWrapper(Context context) {
    try {

      // Starts empty, so a missing remote config, mobile SDK config or analytics config at any
      // level leaves analytics off.
      String analyticsServerUrl = "";
      DefaultRemoteConfig remoteConfig =
          SDKInternalConfig.getInstance().getDefaultRemoteConfig();

      if (remoteConfig != null) {
        DefaultRemoteConfig.MobileSdkConfig mobileSdkConfig =
            remoteConfig.getMobileSdkConfig();

        if (mobileSdkConfig != null) {
          DefaultRemoteConfig.AnalyticsConfig analyticsConfig
              = mobileSdkConfig.getAnalyticsConfig();

          if (analyticsConfig != null) {
            analyticsServerUrl = analyticsConfig.getEndpoint();
          }
        }
      }

      // The endpoint decides first: a null or empty endpoint turns analytics off without
      // consulting the feature map.
      boolean shouldInitAnalyticsClient = !StringUtils.isEmptyOrNull(analyticsServerUrl);

      if (shouldInitAnalyticsClient) {
        Map<String, FeatureConfig> featureConfig =
            SDKInternalConfig.getInstance().getFeatureConfigMap();

        // With an endpoint set, a missing map or a map without "analytics" keeps analytics on, and
        // only an entry whose isShouldEnable is false turns it off. A null value under that key
        // throws here and ends in the catch below with a null delegate.
        if (featureConfig != null && featureConfig.containsKey("analytics")) {
          shouldInitAnalyticsClient = featureConfig.get("analytics").isShouldEnable();
        }
      }

      // HVAnalyticsTracker.getInstance gets the resolved endpoint only in the enabled case;
      // otherwise no tracker is requested at all.
      delegate = shouldInitAnalyticsClient
          ? HVAnalyticsTracker.getInstance(context, analyticsServerUrl)
          : null;

    } catch (Exception | NoClassDefFoundError e) {
      delegate = null;
      Utils.getErrorMessage(e);
    }
  }

  /**
   * A plain null check; because delegate is fixed after construction, the answer stays the same
   * for the whole life of the instance.
   */
  private boolean isDelegateReady() {
    return delegate != null;
  }

  @Override
  public void trackSessionEnded() {
    if (isDelegateReady()) {
      delegate.trackSessionEnded();
    }
  }

  /**
   * Camera, permission, timing and help-screen events from here down to trackHelpScreenClosed are
   * dropped, and none reaches the delegate.
   */
  @Override
  public void trackCameraPermissionGranted() {

  }

  @Override
  public void trackCameraPermissionDenied() {

  }

  @Override
  public void trackLocationPermissionGranted() {

  }

  @Override
  public void trackLocationPermissionDenied() {

  }

  @Override
  public void trackDocDetectionTime(long timeThreshold) {

  }

  @Override
  public void trackCameraOpened() {

  }

  @Override
  public void trackCameraClosed() {

  }

  @Override
  public void trackFlashToggled() {

  }

  @Override
  public void trackCameraSwitched() {

  }

  @Override
  public void trackReviewTime(long timeThreshold) {

  }

  @Override
  public void trackHelpScreenShown() {

  }

  @Override
  public void trackHelpScreenClosed() {

  }

  @Override
  public void trackScreenLaunched() {
    // The readiness result is discarded, so screen launches are not forwarded even when analytics
    // is on.
    isDelegateReady();
  }

  @Override
  public void trackSdkInitialised() {
    if (isDelegateReady()) {
      delegate.trackSdkInitialised();
    }
  }

  @Override
  public void trackSdkInitFailed() {
    if (isDelegateReady()) {
      delegate.trackSdkInitFailed();
    }
  }

  @Override
  public void trackScreenBackPressed() {
    if (isDelegateReady()) {
      delegate.trackScreenBackPressed();
    }
  }

  @Override
  public void trackScreenClosed() {
    if (isDelegateReady()) {
      delegate.trackScreenClosed();
    }
  }

  @Override
  public void trackCameraOpenTime(long timeThreshold) {

  }

  @Override
  public void trackCameraCloseTime(long timeThreshold) {

  }

  @Override
  public void trackPreviewLoadTime(long timeThreshold) {

  }

  @Override
  public void trackFaceDetectionTime(long timeThreshold) {

  }

  /**
   * Capture and upload errors here are not forwarded; only trackApiCallFailed,
   * trackApiCallCompleted and trackScreenError pass an HVError on.
   */
  @Override
  public void trackDocCaptureError(HVError hvError) {

  }

  @Override
  public void trackCaptureTime(long timeThreshold) {

  }

  @Override
  public void trackCompressionTime(long timeThreshold) {

  }

  @Override
  public void trackUploadTime(long timeThreshold) {

  }

  @Override
  public void trackQrScanError(HVError hvError) {

  }

  @Override
  public void trackNetworkError(HVError hvError) {

  }

  @Override
  public void trackRetakeTime(long timeThreshold) {

  }

  @Override
  public void trackInstructionsTime(long timeThreshold) {

  }

  @Override
  public void trackLivenessResponse(LivenessResponse livenessResponse, HVError hvError) {

  }

  @Override
  public void trackDocReviewed(HVDocConfig hvDocConfig, long timeThreshold) {

  }

  @Override
  public void trackDocReviewShown(HVDocConfig config) {

  }

  @Override
  public void trackFaceCaptureError(HVError hvError) {

  }

  /**
   * Forwarded like trackSessionEnded and trackSessionDuration, so a session's start, length and
   * end all reach the delegate when it exists.
   */
  @Override
  public void trackSessionStarted() {
    if (isDelegateReady()) {
      delegate.trackSessionStarted();
    }
  }

  @Override
  public void trackLivenessError(HVError hvError) {

  }

  @Override
  public void trackFaceMatchError(HVError hvError) {

  }

  @Override
  public void trackOcrError(HVError hvError) {

  }

  /**
   * The duration is handed on as received, with no unit conversion here.
   */
  @Override
  public void trackSessionDuration(long timeThreshold) {
    if (isDelegateReady()) {
      delegate.trackSessionDuration(timeThreshold);
    }
  }

  @Override
  public void trackRetakeRequested() {
    isDelegateReady();
  }

  @Override
  public void trackUploadError(HVError hvError) {

  }

  @Override
  public void trackLivenessSuccess(LivenessResponse livenessResponse, HVFaceConfig hvFaceConfig, long timeThreshold) {

  }

  @Override
  public void trackCameraError(HVError hvError) {

  }

  @Override
  public void trackPermissionError(HVError hvError) {

  }

  /**
   * With no delegate the id is dropped, not kept for later, since this wrapper holds no state
   * besides delegate.
   */
  @Override
  public void setAccountId(@NonNull String accountId) {
    if (isDelegateReady()) {
      delegate.setAccountId(accountId);
    }
  }

  @Override
  public void trackLivenessResult(LivenessResponse livenessResponse, String successFlag, long timeThreshold) {

  }

  @Override
  public void trackErrorCount(String errorCode, int count) {

  }

  @Override
  public void trackEvent(String eventName) {
    if (isDelegateReady()) {
      delegate.trackEvent(eventName);
    }
  }

  @Override
  public void trackDocScreenOpened(HVDocConfig hvDocConfig) {

  }

  @Override
  public void trackModelDownloaded(String fileName, String modelPath) {

  }

  @Override
  public void trackDocUploaded(HVDocConfig hvDocConfig, long timeThreshold) {
    isDelegateReady();
  }

  @Override
  public void trackDocCaptured(HVDocConfig config, long timeThreshold) {

  }

  @Override
  public void setTransactionId(@NonNull String transactionId) {
    if (isDelegateReady()) {
      delegate.setTransactionId(transactionId);
    }
  }

  /**
   * Closing the face screen is forwarded, while trackFaceScreenOpened and trackDocScreenClosed are
   * not.
   */
  @Override
  public void trackFaceScreenClosed(HVFaceConfig config) {
    if (isDelegateReady()) {
      delegate.trackFaceScreenClosed(config);
    }
  }

  @Override
  public void trackDocApiResult(HVDocConfig config, String successFlag, long timeThreshold) {

  }

  @Override
  public void trackCaptureFailed(HVError hvError, long timeThreshold) {

  }

  @Override
  public void trackFaceCaptureStarted(HVFaceConfig config) {
    if (isDelegateReady()) {
      delegate.trackFaceCaptureStarted(config);
    }
  }

  /**
   * Only checks readiness, so neither doc nor face retakes are forwarded.
   */
  @Override
  public void trackDocRetaken(HVDocConfig hvDocConfig, long capturedAt) {
    isDelegateReady();
  }

  @Override
  public void trackLivenessFailed(HVError hvError, LivenessResponse livenessResponse, HVFaceConfig hvFaceConfig) {

  }

  @Override
  public void trackDocApiFailed(HVError hvError, HVDocConfig hvDocConfig, long captureTimeThreshold) {

  }

  @Override
  public void trackFaceRetaken(HVFaceConfig hvFaceConfig, long capturedAt) {
    isDelegateReady();
  }

  @Override
  public void trackFaceApiFailed(HVError hvError, HVFaceConfig hvFaceConfig, long timeThreshold) {

  }

  @Override
  public void trackDocScreenClosed(HVDocConfig config) {
    isDelegateReady();
  }

  @Override
  public void trackFaceScreenOpened(HVFaceConfig hvFaceConfig) {

  }

  /**
   * Forwards the error with its elapsed time, while other failure events such as trackDocApiFailed
   * and trackFaceApiFailed are dropped.
   */
  @Override
  public void trackApiCallFailed(HVError hvError, long timeThreshold) {
    if (isDelegateReady()) {
      delegate.trackApiCallFailed(hvError, timeThreshold);
    }
  }

  @Override
  public void trackFaceApiResult(HVFaceConfig config, String successFlag, long timeThreshold) {

  }

  @Override
  public void trackApiSuccess(HVResponse hvResponse, long timeThreshold) {

  }

  @Override
  public void trackApiResponse(HVResponse hvResponse, HVError hvError) {

  }

  @Override
  public void trackFaceMatchResponse(HVResponse hvResponse, HVError hvError, String tag) {

  }

  @Override
  public void trackApiResult(HVResponse hvResponse, String successFlag, long timeThreshold) {

  }

  @Override
  public void trackRetryAttempt(String appId, int attempt) {

  }

  @Override
  public void trackApiRetry(String errorCode, int attempt, String accountData) {

  }

  @Override
  public void trackScreenTime(String screenName, long timeThreshold) {

  }

  @Override
  public void trackErrorMessage(String errorCode, String errorMessage) {

  }

  @Override
  public void trackFlowError(String flowName, String flowId, String errorCode, String errorMessage) {

  }

  @Override
  public void trackImageProcessed(boolean captured, String filePath, String captureType,
                int count, String fileSizeProcessTime) {

  }

  @Override
  public void trackImageSaved(boolean captured, String filePath, String captureType, long timeThreshold) {

  }

  @Override
  public void trackCaptureResult(boolean isSuccess) {
    isDelegateReady();
  }

  @Override
  public void trackScreenViewed(String screenName) {
    isDelegateReady();
  }

  @Override
  public void trackSdkError(HVError hvError) {
    isDelegateReady();
  }

  @Override
  public void trackFaceCaptured(HVFaceConfig hvFaceConfig, long timeThreshold) {
    if (isDelegateReady()) {
      delegate.trackFaceCaptured(hvFaceConfig, timeThreshold);
    }
  }

  /**
   * The arguments keep their order, error first and response second, as the interface method
   * declares them.
   */
  @Override
  public void trackApiCallCompleted(HVError hvError, HVResponse hvResponse) {
    if (isDelegateReady()) {
      delegate.trackApiCallCompleted(hvError, hvResponse);
    }
  }

  /**
   * All three values go through in the same order, untouched.
   */
  @Override
  public void trackTimedEvent(String dataProcessTime, long capturedAt, long userTimeTaken) {
    if (isDelegateReady()) {
      delegate.trackTimedEvent(dataProcessTime, capturedAt, userTimeTaken);
    }
  }

  @Override
  public void trackDocCaptureAttempt(HVDocConfig config, int attempt, long timeThreshold) {
    isDelegateReady();
  }

  /**
   * The only forwarding method with a second gate: the per-user flag from SDKInternalConfig is
   * read on each call, so it can hold these events back even when a delegate exists.
   */
  @Override
  public void trackEventWithProperties(String eventName, Map<String, Object> metaMap) {
    if (isDelegateReady() && SDKInternalConfig.getInstance().isShouldLogAnalyticsForThisUser()) {
      delegate.trackEventWithProperties(eventName, metaMap);
    }
  }

  @Override
  public void trackScreenError(String screenName, String eventName, HVError hvError) {
    if (isDelegateReady()) {
      delegate.trackScreenError(screenName, eventName, hvError);
    }
  }

  /**
   * Barcode, NFC, picker, video, instruction, review, consent and network events from here down
   * are all dropped.
   */
  @Override
  public void trackBarcodeScanStarted() {

  }

  @Override
  public void trackBarcodeScanSkipped() {

  }

  @Override
  public void trackNfcScanStarted() {

  }

  @Override
  public void trackNfcScanSkipped() {

  }

  @Override
  public void trackDocumentPickerShown() {

  }

  @Override
  public void trackDocumentPicked() {

  }

  @Override
  public void trackVideoRecordingStarted() {

  }

  @Override
  public void trackVideoRecordingStopped() {

  }

  @Override
  public void trackInstructionsShown() {

  }

  @Override
  public void trackInstructionsClosed() {

  }

  @Override
  public void trackReviewScreenShown() {

  }

  @Override
  public void trackReviewScreenClosed() {

  }

  @Override
  public void trackConsentShown() {

  }

  @Override
  public void trackConsentAccepted() {

  }

  /**
   * Empty, so a QR parse failure reported to this wrapper is not recorded.
   */
  @Override
  public void trackQrParseFailed() {

  }

  @Override
  public void trackNetworkAvailable() {

  }

  @Override
  public void trackNetworkUnavailable() {

  }
}
