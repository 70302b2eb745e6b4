/*
 * Selection listener that, outside read-only mode, enables the panel's remove button only while an
 * item is selected; in read-only mode it leaves the button's state unchanged.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionEnabler extends SelectionAdapter {
    final IndexEditState state;
    final TextIndexPanel parent;

    SelectionEnabler(TextIndexPanel parent, IndexEditState state) {
        this.parent = parent;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!state.isReadOnly()) {
            parent.removeButton.setEnabled(null != parent.getSelectedItem());
        }
    }
}
