/*
 * Callback for passing a new title string to whatever displays it.
 */
package app.core.ui.title;

public interface TitleListener {
    void updateTitle(String title);
}
