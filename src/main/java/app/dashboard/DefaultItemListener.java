/*
 * Implements OnItemActionListener with an empty body.
 */
package app.dashboard;

import app.core.base.listener.OnItemActionListener;

class DefaultItemListener implements OnItemActionListener {

}
