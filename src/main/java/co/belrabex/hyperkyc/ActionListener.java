package co.belrabex.hyperkyc;

import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;

/**
 * Implementers must provide both callbacks. A permission prompt's buttons call them.
 */
public interface ActionListener extends PermDialogCallback {
    void onActionClick();

    void onCancel();
}
