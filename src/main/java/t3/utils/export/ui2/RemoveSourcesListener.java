package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the JSON sources selected in the source table.
 */
class RemoveSourcesListener extends SelectionAdapter {

    final JsonImportTab tab;

    RemoveSourcesListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.removeSelectedSources();
    }
}
