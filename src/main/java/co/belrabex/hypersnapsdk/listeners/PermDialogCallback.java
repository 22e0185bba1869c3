package co.belrabex.hypersnapsdk.listeners;

/** What the user did with a permission prompt: its action button, or the prompt cancelled. */
public interface PermDialogCallback {
    void onActionClick();

    void onCancel();
}
