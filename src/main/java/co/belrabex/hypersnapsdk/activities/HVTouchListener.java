/*
 * Sends preview touches to the document screen for index 0, or to the QR scanner screen for any
 * other index, and returns the handler's result as the consumed flag. The stored AppCompatActivity
 * is cast to match, so it must be the type the index names.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class HVTouchListener implements View.OnTouchListener {

    public final int index;
    public final AppCompatActivity activity;

    public HVTouchListener(AppCompatActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The index picks the activity type that handles the touch.
        switch (index) {
            case 0:
                return HVDocsActivity.onPreviewTouch((HVDocsActivity) this.activity, view, motionEvent);
            default:
                return HVQRScannerActivityInternal.onPreviewTouch((HVQRScannerActivityInternal) this.activity, view, motionEvent);
        }
    }
}
