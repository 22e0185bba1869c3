/*
 * Stateless button handler that passes every click's dialog and button value to
 * SDKBaseActivity.ignoreDialogClick.
 */
package co.belrabex.hypersnapsdk.activities;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        SDKBaseActivity.ignoreDialogClick(dialogInterface, n);
    }
}
