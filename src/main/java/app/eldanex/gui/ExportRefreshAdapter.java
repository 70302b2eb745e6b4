/*
 * Selection listener that makes its ExportTreeViewer owner rebuild its tree through refreshTree
 * whenever the attached widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportRefreshAdapter extends SelectionAdapter {
    final ExportTreeViewer owner;

    ExportRefreshAdapter(ExportTreeViewer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshTree();
    }
}
