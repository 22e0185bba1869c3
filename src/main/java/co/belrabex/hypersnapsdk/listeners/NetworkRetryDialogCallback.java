package co.belrabex.hypersnapsdk.listeners;

/** The choice made on the network-retry prompt: retry, or give up. */
public interface NetworkRetryDialogCallback {
    void onActionClick();

    void onCancel();
}
