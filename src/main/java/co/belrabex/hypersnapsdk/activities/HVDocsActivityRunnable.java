/*
 * Wraps thirteen document-capture screen actions as Runnables so they can be posted, each selected
 * by an index fixed at construction and applied to the stored HVDocsActivity when run. Paired
 * actions sit on neighbouring indexes: preview start and stop at 0 and 1, loader show and hide at
 * 2 and 3, capture button enable and disable at 4 and 5, and flash button show and hide at 6 and
 * 7.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVDocsActivityRunnable implements Runnable {

    public final int index;
    public final HVDocsActivity activity;

    public HVDocsActivityRunnable(HVDocsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The index picks which document capture task runs.
        switch (index) {
            case 0:
                HVDocsActivity.startCameraPreview(activity);
                return;
            case 1:
                HVDocsActivity.stopCameraPreview(activity);
                return;
            case 2:
                HVDocsActivity.showCaptureLoader(activity);
                return;
            case 3:
                HVDocsActivity.hideCaptureLoader(activity);
                return;
            case 4:
                HVDocsActivity.enableCaptureButton(activity);
                return;
            case 5:
                HVDocsActivity.disableCaptureButton(activity);
                return;
            case 6:
                HVDocsActivity.showFlashButton(activity);
                return;
            case 7:
                HVDocsActivity.hideFlashButton(activity);
                return;
            case 8:
                HVDocsActivity.resetCaptureState(activity);
                return;
            case 9:
                HVDocsActivity.updateOverlay(activity);
                return;
            case 10:
                HVDocsActivity.refreshHintText(activity);
                return;
            case 11:
                HVDocsActivity.openReviewScreen(activity);
                return;
            // Index 12 and every unlisted value, including negatives, call finishCapture, so a
            // wrong index runs this action instead of failing.
            default:
                HVDocsActivity.finishCapture(activity);
                return;
        }
    }
}
