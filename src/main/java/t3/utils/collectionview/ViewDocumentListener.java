/*
 * On selection, commits pending edits on the owning tab and then opens the current document. If
 * the field context is not at document level, it shows an info dialog asking the user to pick a
 * specific document instead.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class ViewDocumentListener extends SelectionAdapter {

    final AbstractCollectionTab owner;

    ViewDocumentListener(AbstractCollectionTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Edits are committed before the document-level check, so they are committed even when
        // viewing is refused.
        owner.commitEdits();
        if (!owner.getFieldContext().isDocumentLevel()) {
            DialogUtils.showInfo(owner.getShell(), "View", "Please select the specific document to view.");
        } else {
            owner.viewDocument();
        }
    }
}
