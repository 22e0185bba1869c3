/*
 * Click handler for the retake screen: type 0 forwards to onIndexedItemClick and any other value
 * to onIndexedActionClick, each given the activity, counter, list and view. The counter and list
 * are held by reference, so listeners built with the same ones see each other's changes.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class RetakeClickListener implements View.OnClickListener {
    public final int type;
    public final HVRetakeActivity activity;
    public final AtomicInteger counter;
    public final List items;

    public RetakeClickListener(final HVRetakeActivity activity, final AtomicInteger counter, final List items,
                               final int type) {
        this.type = type;
        this.activity = activity;
        this.counter = counter;
        this.items = items;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            case 0: {
                HVRetakeActivity.onIndexedItemClick(activity, counter, items, view);
                break;
            }
            default: {
                HVRetakeActivity.onIndexedActionClick(activity, counter, items, view);
                break;
            }
        }
    }
}
