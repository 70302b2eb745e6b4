package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Maps Enter, Shift+Enter and Escape in the find bar to its actions. Plain Enter either adds a new
 * entry or commits the current edit, depending on editedIndex.
 */
class KeyboardListener extends KeyAdapter
{
    final MappingTreeFindBar table;

    KeyboardListener(MappingTreeFindBar table)
    {
        this.table = table;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // The stateMask is compared for equality, so only Shift alone counts here. Enter with
        // other modifiers added falls through to the plain Enter branch.
        if (e.stateMask == SWT.SHIFT && e.keyCode == SWT.CR) {
            table.handleShiftEnter();
        }
        else if (e.keyCode == SWT.CR) {
            // A negative editedIndex means no row is being edited, so Enter creates a new entry
            // instead of committing one.
            if (table.editedIndex < 0) {
                table.addNewEntry();
            } else {
                table.commitEdit();
            }
        } else if (e.keyCode == SWT.ESC) {
            table.cancelEdit();
        }
    }
}
