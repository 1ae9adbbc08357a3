/*
 * Callback receiving a tapped list item as a plain Object, with its position.
 */
package app.listener;

public interface ItemClickListener {
    void onItemClick(Object item, int position);
}
