/*
 * Dialog button handler that forwards the dialog and the clicked button value n: type 0 goes to
 * the base activity's dismiss handling, 1 casts the activity to HVDocsActivity, and any other
 * value casts it to HVFaceActivity. A mismatched activity throws ClassCastException on click.
 */
package co.belrabex.hypersnapsdk.activities;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SDKBaseActivity activity;

    public DialogClickListener(final SDKBaseActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.type) {
            case 0: {
                SDKBaseActivity.runDialogDismiss(this.activity, dialogInterface, n);
                break;
            }
            case 1: {
                HVDocsActivity.onDocsDialogClick((HVDocsActivity) this.activity, dialogInterface, n);
                break;
            }
            default: {
                HVFaceActivity.onFaceDialogClick((HVFaceActivity) this.activity, dialogInterface, n);
                break;
            }
        }
    }
}
