/*
 * Selection listener that switches the view behind the owner's current control to a text display
 * of values.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.gridfs.GridFsView;
import app.utils.docsview.DocsFormat;
import app.utils.docsview.DocsView;

class ValueAsTextListener extends SelectionAdapter {
    ValueAsTextListener(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DocsView docs = owner.appWindow.getDocsView(owner.control);
        // A docs view takes priority and is given the VALUE_AS_TEXT format. A GridFsView is looked
        // up only when no docs view is found, and with neither the click does nothing.
        if (docs != null) {
            docs.setFormat(DocsFormat.VALUE_AS_TEXT);
        } else {
            GridFsView grid = owner.appWindow.getGridFsView(owner.control);
            if (grid != null) {
                grid.showAsText();
            }
        }
    }

    final MainController owner;
}
