/*
 * Appends a blank entry, with both of its values empty, to the model's entry list on each click,
 * then refreshes the table viewer so the new row appears.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ColumnTableViewer;

class AddEntryListener extends SelectionAdapter {
    final ColumnTableViewer viewer;
    final EntryModel model;

    AddEntryListener(EntryModel model, ColumnTableViewer viewer) {
        this.model = model;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.model.entries.add(new Entry("", ""));
        this.viewer.refresh();
    }
}
