package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the field masking editor of the JSON source selected in the source table.
 */
class IconSize extends SelectionAdapter {

    final JsonImportTab tab;

    IconSize(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openMaskingEditor();
    }
}
