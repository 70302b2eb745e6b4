/*
 * Wraps a FocusListener as a TableEventListener so it can be registered through
 * ViewerHandle.addHandler, passing gained and lost events straight to the wrapped listener.
 */
package app.utils.pagedtable;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class FocusForwarder implements TableEventListener {
    final ViewerHandle viewer;
    final FocusListener focusListener;

    FocusForwarder(ViewerHandle viewer, FocusListener listener) {
        this.viewer = viewer;
        this.focusListener = listener;
    }

    @Override
    public void focusGained(FocusEvent e) {
        focusListener.focusGained(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        focusListener.focusLost(e);
    }
}
