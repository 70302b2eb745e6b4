package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands the JSON import's output preview bar into the result pane.
 */
class ExpandPreviewListener extends SelectionAdapter {

    final JsonImportTab tab;

    ExpandPreviewListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showPreview();
    }
}
