/*
 * Pages through the review screen: index 0 goes to the next-page handler and any other index to
 * the previous-page handler. The activity, AtomicInteger and List are held by reference, so
 * listeners built over the same counter and list work on the same objects.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class HVDocReviewItemClickListener implements View.OnClickListener {

    public final int index;
    public final HVDocReviewActivity activity;
    /**
     * Passed through unchanged, since only the handlers read or update it.
     */
    public final AtomicInteger counter;
    public final List items;

    public HVDocReviewItemClickListener(HVDocReviewActivity activity, AtomicInteger counter, List items, int index) {
        this.index = index;
        this.activity = activity;
        this.counter = counter;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // The index picks which review page handler receives the click.
        switch (this.index) {
            case 0:
                HVDocReviewActivity.onNextPageClick(this.activity, this.counter, this.items, view);
                return;
            default:
                HVDocReviewActivity.onPreviousPageClick(this.activity, this.counter, this.items, view);
                return;
        }
    }
}
