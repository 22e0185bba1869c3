/*
 * Runs one of two tasks on an untyped target: index 0 finishes an HVDocsWorker's work, and any
 * other value starts scanning on the QR scanner activity. The target must match the type its index
 * names, or run throws ClassCastException.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVTaskRunnable implements Runnable {

    public final int index;
    public final Object target;

    public HVTaskRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        // The index picks the target type that runs the task.
        switch (this.index) {
            case 0:
                HVDocsActivity.HVDocsWorker.finishWork((HVDocsActivity.HVDocsWorker) this.target);
                return;
            default:
                HVQRScannerActivityInternal.startScanning((HVQRScannerActivityInternal) this.target);
                return;
        }
    }
}
