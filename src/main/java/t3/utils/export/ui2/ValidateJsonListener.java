package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the validate-JSON checkbox into the JSON import's flag and marks the tab changed.
 */
class ValidateJsonListener extends SelectionAdapter {

    final JsonImportTab tab;

    ValidateJsonListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.validateJson = tab.validateJsonCheckbox.getSelection();
        tab.updateDirtyIndicator();
    }
}
