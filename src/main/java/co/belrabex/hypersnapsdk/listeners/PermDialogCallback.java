package co.belrabex.hypersnapsdk.listeners;

/** The choice made on a permission prompt. */
public interface PermDialogCallback {
    void onActionClick();

    void onCancel();
}
