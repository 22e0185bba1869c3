package co.belrabex.hypersnapsdk.activities;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.belrabex.hypersnapsdk.listeners.NetworkRetryDialogCallback;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;

/**
 * The types of source and target depend on type and are cast only at click time. Type 0 takes an
 * activity with a network-retry callback, 1 an activity with a permission callback, 2 a consent
 * item with the consent activity, and any other value a BottomSheetDialog with a permission
 * callback. A wrong pairing throws ClassCastException.
 */
public final class MultiClickListener implements View.OnClickListener {

    public final int type;
    public final Object source;
    public final Object target;

    public MultiClickListener(final int type, final Object source, final Object target) {
        this.type = type;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            case 0: {
                ((SDKBaseActivity) this.source).onNetworkRetryAction((NetworkRetryDialogCallback) this.target, view);
                break;
            }
            case 1: {
                ((SDKBaseActivity) this.source).onPermissionAction((PermDialogCallback) this.target, view);
                break;
            }
            case 2: {
                HVConsentActivity.onConsentItemClick((HVConsentActivity.ConsentItem) this.source,
                        (HVConsentActivity) this.target, view);
                break;
            }
            default: {
                HVQRBaseActivity.onAllowClick((BottomSheetDialog) this.source, (PermDialogCallback) this.target, view);
                break;
            }
        }
    }
}
