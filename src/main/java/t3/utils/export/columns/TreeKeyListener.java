package t3.utils.export.columns;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Escape in the field tree clears an active filter first; the key is used up only when it did.
 */
class TreeKeyListener extends KeyAdapter {
    final FieldSelectionPanel owner;

    TreeKeyListener(FieldSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ESC && owner.tryClearFilter()) {
            e.doit = false;
        }
    }
}
