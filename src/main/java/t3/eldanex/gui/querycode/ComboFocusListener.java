/*
 * Runs the owning widget's refresh hook whenever the language combo gains focus.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ComboFocusListener extends FocusAdapter {
    final QueryCodeWidget owner;

    ComboFocusListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.refreshCode();
    }
}
