/*
 * Posts one of ten HVDocsHelper actions, chosen by index, against the helper captured at
 * construction. Start and stop pairs sit next to each other: processing show and hide at 0 and 1,
 * preview resume and pause at 4 and 5, and auto capture start and stop at 7 and 8.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVDocsHelperRunnable implements Runnable {

    public final int index;
    public final HVDocsActivity.HVDocsHelper helper;

    public HVDocsHelperRunnable(HVDocsActivity.HVDocsHelper helper, int index) {
        this.index = index;
        this.helper = helper;
    }

    @Override
    public final void run() {
        // The index picks which helper task runs.
        switch (index) {
            case 0:
                HVDocsActivity.HVDocsHelper.showProcessing(this.helper);
                return;
            case 1:
                HVDocsActivity.HVDocsHelper.hideProcessing(this.helper);
                return;
            case 2:
                HVDocsActivity.HVDocsHelper.onCaptureFailed(this.helper);
                return;
            case 3:
                HVDocsActivity.HVDocsHelper.onCaptureSucceeded(this.helper);
                return;
            case 4:
                HVDocsActivity.HVDocsHelper.resumePreview(this.helper);
                return;
            case 5:
                HVDocsActivity.HVDocsHelper.pausePreview(this.helper);
                return;
            case 6:
                HVDocsActivity.HVDocsHelper.retryCapture(this.helper);
                return;
            case 7:
                HVDocsActivity.HVDocsHelper.startAutoCapture(this.helper);
                return;
            case 8:
                HVDocsActivity.HVDocsHelper.stopAutoCapture(this.helper);
                return;
            // Index 9 and any unlisted value land here, so an out-of-range index still runs
            // notifyCaptureComplete.
            default:
                HVDocsActivity.HVDocsHelper.notifyCaptureComplete(this.helper);
                return;
        }
    }
}
