package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the JSON on the clipboard as a source.
 */
class AddClipboardSourceListener extends SelectionAdapter {

    final JsonImportTab tab;

    AddClipboardSourceListener(JsonImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.addClipboardSource();
    }
}
