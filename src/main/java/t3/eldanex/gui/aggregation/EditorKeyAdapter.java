/*
 * Key listener that, when the Enter key is released, gives focus back to the owning stage editor
 * and then moves its caret to the cursor.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EditorKeyAdapter extends KeyAdapter {
    final StageEditor owner;
    EditorKeyAdapter(StageEditor owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent ke) {
        if (ke.keyCode == SWT.CR) {
            owner.focusEditor();
            owner.moveCaretToCursor();
        }
    }
}
