/*
 * Back-gesture callback shared by two activities: type 0 casts the activity to SDKBaseActivity and
 * runs its back handling, any other value casts it to HVQRScannerActivityInternal. The field is
 * typed AppCompatActivity so either fits, but a mismatched type throws ClassCastException on back.
 */
package co.belrabex.hypersnapsdk.activities;

import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AppCompatActivity;

public final class BackInvokedListener implements OnBackInvokedCallback
{
    public final int type;
    public final AppCompatActivity activity;

    public BackInvokedListener(final AppCompatActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    public final void onBackInvoked() {
        switch (this.type) {
            case 0: {
                SDKBaseActivity.runBackPressed((SDKBaseActivity) this.activity);
                break;
            }
            default: {
                HVQRScannerActivityInternal.handleBackInvoked((HVQRScannerActivityInternal) this.activity);
                break;
            }
        }
    }
}
