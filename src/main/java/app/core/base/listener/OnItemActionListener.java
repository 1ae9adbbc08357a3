/*
 * Callback interface passing the boolean outcome of an item action.
 */
package app.core.base.listener;

/**
 * onAction has an empty default body, so an implementer may leave it out (DefaultItemListener).
 */
public interface OnItemActionListener {
    default void onAction(boolean result) {
    }
}
