/*
 * Keeps the BSON archive import tab's archive mode in step with its checkbox: each selection
 * passes the checkbox's current checked state to setUseArchive.
 */
package t3.utils.export.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArchiveSourceListener extends SelectionAdapter {

    final BsonArchiveImportTab tab;

    ArchiveSourceListener(BsonArchiveImportTab tab) {
        this.tab = tab;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setUseArchive(tab.useArchiveCheck.getSelection());

    }
}
