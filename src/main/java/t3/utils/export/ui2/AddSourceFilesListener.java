/*
 * Forwards each button selection to the JSON import tab's addSourceFiles, holding no state beyond
 * the tab given at construction.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourceFilesListener extends SelectionAdapter {

    final JsonImportTab tab;

    AddSourceFilesListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.addSourceFiles();

    }
}
