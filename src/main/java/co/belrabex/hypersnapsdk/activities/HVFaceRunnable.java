/*
 * Posts one face-capture screen action against the stored activity. Index 0 starts the camera
 * preview, 1 stops it, 2 shows the capture loader and any other value hides it. HVFaceDualRunnable
 * takes two of these as its task pair.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVFaceRunnable implements Runnable {

    public final int index;
    public final HVFaceActivity activity;

    public HVFaceRunnable(HVFaceActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The index picks which face capture task runs.
        switch (index) {
            case 0:
                HVFaceActivity.startCameraPreview(activity);
                return;
            case 1:
                HVFaceActivity.stopCameraPreview(activity);
                return;
            case 2:
                HVFaceActivity.showCaptureLoader(activity);
                return;
            default:
                HVFaceActivity.hideCaptureLoader(activity);
                return;
        }
    }
}
