package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the field masking editor of the collection import.
 */
class CollectionMaskingListener extends SelectionAdapter {

    final CollectionImportTab tab;

    CollectionMaskingListener(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openMaskingEditor();
    }
}
