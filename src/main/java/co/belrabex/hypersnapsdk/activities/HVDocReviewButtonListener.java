/*
 * Sends a click on the review screen to the confirm handler for index 0, or to the retake handler
 * for any other index. Each handler receives the activity given at construction and the clicked
 * view.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

public final class HVDocReviewButtonListener implements View.OnClickListener {

    public final int index;
    public final HVDocReviewActivity activity;

    public HVDocReviewButtonListener(HVDocReviewActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The index picks which review button handler receives the click.
        switch (this.index) {
            case 0:
                HVDocReviewActivity.onConfirmClick(this.activity, view);
                return;
            default:
                HVDocReviewActivity.onRetakeClick(this.activity, view);
                return;
        }
    }
}
