/*
 * Routes a click on the consent screen to one of four static handlers of HVConsentActivity, chosen
 * by an index fixed at construction, so one listener class serves the back, accept, decline and
 * checkbox views.
 */
package co.belrabex.hypersnapsdk.activities;

import android.view.View;

public final class HVConsentClickListener implements View.OnClickListener {

    public final int index;
    public final HVConsentActivity activity;

    public HVConsentClickListener(HVConsentActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The index picks which consent screen handler receives the click.
        switch (index) {
            case 0:
                HVConsentActivity.onBackClick(activity, view);
                return;
            case 1:
                HVConsentActivity.onAcceptClick(activity, view);
                return;
            case 2:
                HVConsentActivity.onDeclineClick(activity, view);
                return;
            // Every index other than 0, 1 or 2 lands here, so a mistyped index acts as a checkbox
            // click.
            default:
                HVConsentActivity.onCheckboxClick(activity, view);
                return;
        }
    }
}
