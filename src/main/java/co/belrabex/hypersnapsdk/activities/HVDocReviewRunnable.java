/*
 * Queues one task on the review screen for later. Index 0 hides the loader, 1 shows it, and any
 * other value finishes the review. Only the activity is stored, so each task acts on the
 * activity's state at the time it runs.
 */
package co.belrabex.hypersnapsdk.activities;

public final class HVDocReviewRunnable implements Runnable {

    public final int index;
    public final HVDocReviewActivity activity;

    public HVDocReviewRunnable(HVDocReviewActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The index picks which review screen task runs.
        switch (index) {
            case 0:
                HVDocReviewActivity.hideLoader(activity);
                return;
            case 1:
                HVDocReviewActivity.showLoader(activity);
                return;
            default:
                HVDocReviewActivity.finishReview(activity);
                return;
        }
    }
}
