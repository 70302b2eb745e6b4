/*
 * Lets a user edit an import source's target collection name in a cell of the source table.
 */
package t3.utils.export.ui2;

import java.util.List;

import t3.utils.widgets.TextCellEditingSupport;

class CollectionNameEditing extends TextCellEditingSupport {

    final SourceTable table;

    public CollectionNameEditing(SourceTable table) {
        super(table.viewer);
        this.table = table;
    }


    protected Object getValue(Object element) {
        return ((ImportSource) element).getCollectionName();
    }

    protected void setValue(Object element, Object value) {
        String newCollectionName = (String) value;
        // Validation returns a list of messages; any message rejects the name, shows all messages
        // one per line in an error dialog and leaves the source unchanged.
        List list = app.utils.Messages.validateCollectionName(newCollectionName);
        if (!list.isEmpty()) {
            t3.utils.gui.dialogs.DialogUtils.showError(table.getShell(), "Invalid Collection Name", String.join("\n", list));
            return;
        }
        ((ImportSource) element).setCollectionName(newCollectionName);
        // Only this row is refreshed in the viewer, then the table's onUpdate callback runs.
        table.viewer.update(element, null);
        table.onUpdate.run();

    }
}
