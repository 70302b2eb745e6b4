/*
 * Selection listener that enables or disables the owning connection tree according to the checked
 * state of a tree node, read at click time.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.nodes.ConnectionTreeNode;

class ToggleSelectionListener extends SelectionAdapter {
    ToggleSelectionListener(ConnectionTree owner, ConnectionTreeNode dataSource2) {
        this.owner = owner;
        this.toggle = dataSource2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null checked state counts as unchecked, so the tree is disabled; the null test also
        // avoids unboxing a null value.
        if (toggle.isChecked() != null && toggle.isChecked()) {
            owner.enable();
        }
        else {
            owner.disable();
        }
    }

    final ConnectionTreeNode toggle;

    final ConnectionTree owner;

}
