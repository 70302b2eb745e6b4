/*
 * Expands the collection import tab's preview whenever the widget it is attached to reports a
 * selection.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandPreviewSelectionListener extends SelectionAdapter {

    final CollectionImportTab tab;

    ExpandPreviewSelectionListener(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.expandPreview();

    }
}
