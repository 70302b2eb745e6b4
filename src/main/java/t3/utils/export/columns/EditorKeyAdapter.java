/*
 * Key handling for a FieldSelectionPanel editor. Ctrl+F, or Command+F on macOS through SWT.MOD1,
 * moves focus to the panel's field tree and cancels the key's default handling. Escape asks the
 * panel to clear its filter.
 */
package t3.utils.export.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EditorKeyAdapter extends KeyAdapter {
    final FieldSelectionPanel owner;

    EditorKeyAdapter(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if(e.keyCode == 102 && (e.stateMask & SWT.MOD1) > 0) { // ctrl + f
            e.doit = false;
            owner.fieldTree.getTree().setFocus();
        } else if(e.keyCode == SWT.ESC) {
            owner.tryClearFilter();
        }
    }
}
