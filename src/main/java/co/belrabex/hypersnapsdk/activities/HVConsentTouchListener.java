/*
 * Passes every touch to HVConsentActivity.onScrollTouch and returns its result, which tells
 * Android whether the event was consumed.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.MotionEvent;
import android.view.View;

public final class HVConsentTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return HVConsentActivity.onScrollTouch(view, motionEvent);
    }
}
