package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Collapses the JSON import's output preview back into its bar.
 */
class HidePreviewListener extends SelectionAdapter {

    final JsonImportTab tab;

    HidePreviewListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.hidePreview();
    }
}
