package co.belrabex.hypersnapsdk.listeners;

/** The choice made on the network-retry prompt. */
public interface NetworkRetryDialogCallback {
    void onActionClick();

    void onCancel();
}
