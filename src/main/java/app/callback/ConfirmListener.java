/*
 * Callback pair for a confirmation choice: one method per outcome.
 */
package app.callback;

public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
