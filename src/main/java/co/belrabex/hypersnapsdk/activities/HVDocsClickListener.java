/*
 * Dispatches clicks on the document capture screen: index 0 to capture, 1 to flash, 2 to back and
 * any other value to gallery. Each handler receives the stored activity and the clicked view.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

public final class HVDocsClickListener implements View.OnClickListener {

    public final int index;
    public final HVDocsActivity activity;

    public HVDocsClickListener(HVDocsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The index picks which document capture handler receives the click.
        switch (index) {
            case 0:
                HVDocsActivity.onCaptureClick(activity, view);
                return;
            case 1:
                HVDocsActivity.onFlashClick(activity, view);
                return;
            case 2:
                HVDocsActivity.onBackClick(activity, view);
                return;
            default:
                HVDocsActivity.onGalleryClick(activity, view);
                return;
        }
    }
}
