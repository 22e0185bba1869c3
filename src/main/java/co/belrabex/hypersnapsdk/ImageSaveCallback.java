/*
 * Receives the result of saving a captured image and moves the capture on to the EXIF and liveness
 * stage of the controller. It writes the saved paths and timestamp straight into the controller's
 * package-private fields. A missing crop with active liveness or a tilt check stops the flow here.
 * Otherwise it either resolves the IP address first through IpLookupCallback or calls
 * writeExifAndProceed directly.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.helpers.ExifHelper;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.helpers.SaveBitmapAsync;
import co.belrabex.hypersnapsdk.helpers.face.FaceConstants;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import java.util.List;

class ImageSaveCallback implements SaveBitmapAsync.SaveCallBack {
    final FaceCaptureController controller;
    final String folder;
    final String fileName;
    final ExifHelper exifHelper;
    final String transactionId;

    public ImageSaveCallback(FaceCaptureController controller, String folder, String fileName, ExifHelper exifHelper, String transactionId) {
        this.controller = controller;
        this.folder = folder;
        this.fileName = fileName;
        this.exifHelper = exifHelper;
        this.transactionId = transactionId;
    }

    @Override
    public void onImageSaved(String path, List<Integer> faceIndexes, boolean cropFailed) {
        HVLogUtils.d(controller.logTag, "79c800450dddf1aa6895cbc34d2827f7d620ec42108b8e7799705206a47a2c92" + path + "de7cad17460e53714cae705372f21125bb7aac75e06731f800fb165030fce246" + faceIndexes + "a957a9671c194c4631b0200265347d2f694ca27882542d8f4146ff9034553477" + cropFailed + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // The timestamp is taken when the save completes, before any network step, and
        // buildBaseResponse reports it.
        controller.submittedTimestamp = System.currentTimeMillis();
        controller.view.setImagePath(path);
        controller.croppedImagePath = path;
        controller.fullImagePath = folder + "/" + fileName;
        // After a failed crop the full image stands in for the crop, so later steps see a non-null
        // croppedImagePath.
        if (cropFailed) {
            controller.croppedImagePath = controller.fullImagePath;
        }
        // With tilt checking, a missing crop ends the capture with error 24. With active liveness
        // alone, the state is set from the checker's verdict and the capture stays open.
        if (controller.croppedImagePath == null && (controller.getFaceConfig().isShouldCheckActiveLiveness() || controller.getFaceConfig().shouldCheckForFaceTilt())) {
            controller.saving = false;
            controller.view.showFaceNotPresent();
            if (controller.getFaceConfig().shouldCheckForFaceTilt()) {
                controller.finishLivenessError(controller.createHVError(24, "Tilted face captured. Hold phone straight and face straight to the camera"), null);
            } else if (controller.activeLivenessChecker != null) {
                controller.faceDetectionState = controller.activeLivenessChecker.isLive() ? FaceConstants.FaceDetectionState.FACE_DETECTED : FaceConstants.FaceDetectionState.FACE_NOT_DETECTED;
            }

            return;
        }
        controller.addWaterMarks();
        // When IP-to-geo is enabled remotely, EXIF writing waits for the IP lookup to complete.
        if (SDKInternalConfig.getInstance().getRemoteConfig().isUseIpToGeo()) {
            new IpGeoResolver().resolve(new IpLookupCallback(this, path, faceIndexes));
        } else {
            controller.writeExifAndProceed(folder, fileName, path, faceIndexes, null, exifHelper, transactionId);
        }
    }
}
