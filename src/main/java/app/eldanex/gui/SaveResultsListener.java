/*
 * Selection listener that looks up the docs view for the owner's current control and saves it.
 * When the lookup returns null, the click does nothing.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsView;

class SaveResultsListener extends SelectionAdapter {
    SaveResultsListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView docs = owner.appWindow.getDocsView(owner.control);
        if (docs != null) {
            docs.save();
        }
    }

    final MainController owner;
}
