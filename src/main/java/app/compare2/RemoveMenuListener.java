package app.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes the selected pairs off the comparison list, through the context menu listener that
 * created it.
 */
class RemoveMenuListener extends SelectionAdapter {

    final ContextMenuListener parent;
    RemoveMenuListener(ContextMenuListener parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.owner.removeSelected();
    }
}
