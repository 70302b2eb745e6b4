package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The undo button of the masking editor: undoes the last command. */
class UndoListener extends SelectionAdapter {
    final MaskingTabComposite tab;

    UndoListener(MaskingTabComposite tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.undoManager.undo();
    }
}
