/*
 * Runs the owning widget's refresh hook whenever its code editor gains focus; only the menu
 * constructor registers it.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusListener extends FocusAdapter {
    final QueryCodeWidget owner;

    EditorFocusListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.refreshCode();
    }
}
