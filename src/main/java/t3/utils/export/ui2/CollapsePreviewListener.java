/*
 * Collapses the collection import tab's preview on each selection of the attached control, holding
 * only the tab it was built with.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapsePreviewListener extends SelectionAdapter {

    final CollectionImportTab tab;

    CollapsePreviewListener(CollectionImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.collapsePreview();

    }
}
