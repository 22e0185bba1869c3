/*
 * Click handler whose type picks the target: 0 runs the base activity's close-click handling, and
 * any other value casts the activity to HVRetakeActivity, which throws ClassCastException if it is
 * a different activity.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final SDKBaseActivity activity;

    public ActionClickListener(final SDKBaseActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            case 0: {
                SDKBaseActivity.runCloseClick(this.activity, view);
                break;
            }
            default: {
                HVRetakeActivity.onRetakeButtonClick((HVRetakeActivity) this.activity, view);
                break;
            }
        }
    }
}
