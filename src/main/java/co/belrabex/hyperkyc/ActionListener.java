package co.belrabex.hyperkyc;

/**
 * Implementers must provide both callbacks.
 */
public interface ActionListener {
    void onActionClick();

    void onCancel();
}
