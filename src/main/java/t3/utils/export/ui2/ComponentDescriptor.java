package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the attached widget expands the collection import tab's preview.
 */
class ComponentDescriptor extends SelectionAdapter {

    final CollectionImportTab tab;

    ComponentDescriptor(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.expandPreview();

    }
}
