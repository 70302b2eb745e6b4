/*
 * Lets a user rename a node in the dump folder tree through a text cell.
 */
package t3.utils.export.ui2;

import java.util.function.Consumer;

import t3.utils.widgets.TextCellEditingSupport;

public class NodeNameEditing extends TextCellEditingSupport {
    final DumpFolderTree action;

    public NodeNameEditing(DumpFolderTree action) {
        super(action.viewer);
        this.action = action;
    }

    protected void setValue(Object element, Object val) {
        String value = app.utils.TextUtils.asText(val).trim();
        DumpTreeNode db = (DumpTreeNode) element;

        // Input is trimmed first; a blank or all-space entry resets the name to the node's label.
        if (!value.isEmpty())
            db.setName(value);
        else
            db.setName(db.getLabel());
        // Registered node listeners are told of the change before the viewer row is refreshed.
        action.listeners.forEach((Consumer<NodeChangeListener>) l -> l.nodeDataChanged(db));
        action.viewer.update(element, null);
    }

    protected Object getValue(Object element) {
        return ((DumpTreeNode) element).getName();
    }
}
