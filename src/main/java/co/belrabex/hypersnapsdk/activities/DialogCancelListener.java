/*
 * Cancel handler whose callback is stored untyped and cast only when the dialog is cancelled: type
 * 0 passes a PermDialogCallback to the base activity's permission cancel, 1 passes one to the QR
 * activity's cancel, and any other value passes a NetworkRetryDialogCallback to the network-retry
 * cancel. Pairing a type with the wrong callback type throws ClassCastException at cancel time.
 */
package co.belrabex.hypersnapsdk.activities;

import android.content.DialogInterface;

import co.belrabex.hypersnapsdk.listeners.NetworkRetryDialogCallback;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final Object callback;

    public DialogCancelListener(final int type, final Object callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        switch (this.type) {
            case 0: {
                SDKBaseActivity.onPermissionCancel((PermDialogCallback) this.callback, dialogInterface);
                break;
            }
            case 1: {
                HVQRBaseActivity.onCancelClick((PermDialogCallback) this.callback, dialogInterface);
                break;
            }
            default: {
                SDKBaseActivity.onNetworkRetryCancel((NetworkRetryDialogCallback) this.callback, dialogInterface);
                break;
            }
        }
    }
}
