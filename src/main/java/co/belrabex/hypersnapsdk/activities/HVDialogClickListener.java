/*
 * Forwards a dialog button click, together with the Spanned text captured at construction, the
 * dialog and the button id, to the error-dialog handler of either the document screen or the face
 * screen. The index picks the screen, and with it the type the stored activity is cast to.
 */
package co.belrabex.hypersnapsdk.activities;

import android.content.DialogInterface;
import android.text.Spanned;

public final class HVDialogClickListener implements DialogInterface.OnClickListener {

    public final int index;
    public final SDKBaseActivity activity;
    public final Spanned text;

    public HVDialogClickListener(SDKBaseActivity activity, Spanned text, int index) {
        this.index = index;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The index picks the activity type that handles the dialog click.
        switch (index) {
            case 0:
                HVDocsActivity.onErrorDialogClick((HVDocsActivity) this.activity, this.text, dialogInterface, which);
                return;
            // Any index but 0 casts to HVFaceActivity, so a document activity paired with index 1
            // throws ClassCastException.
            default:
                HVFaceActivity.onErrorDialogClick((HVFaceActivity) this.activity, this.text, dialogInterface, which);
                return;
        }
    }
}
