/*
 * Calls the static clearPendingCapture on HVDocsHelper when run and holds no state of its own.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVDocsCleanupRunnable implements Runnable {

    @Override
    public final void run() {
        HVDocsActivity.HVDocsHelper.clearPendingCapture();
    }
}
