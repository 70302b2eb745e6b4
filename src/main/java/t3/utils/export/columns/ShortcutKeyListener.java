package t3.utils.export.columns;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import t3.utils.fields.ShortcutTable;

/**
 * Runs the field tree's keyboard shortcuts; a key that ran one goes no further.
 */
class ShortcutKeyListener extends KeyAdapter {
    final FieldSelectionPanel owner;
    final ShortcutTable shortcuts;

    ShortcutKeyListener(FieldSelectionPanel owner, ShortcutTable shortcuts) {
        this.owner = owner;
        this.shortcuts = shortcuts;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (shortcuts.dispatchKey(e.keyCode, e.stateMask)) {
            e.doit = false;
        }
    }
}
