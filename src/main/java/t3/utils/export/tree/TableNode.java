/*
 * Leaf node wrapping one SelectedTable: its text is the table name and it has no children, so
 * TreeNodeBase treats it as the unit that type and keyword filters keep or drop.
 */
package t3.utils.export.tree;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node to represent a table
 */
class TableNode extends StyledMessageText {
    final t3.veltavio.model.SelectedTable table;
    final ExportTreeModel owner;

    public TableNode(ExportTreeModel o, t3.veltavio.model.SelectedTable table) {
        owner = o;
        this.table = table;
    }

    @Override
    public String getText() {
        return table.getName();
    }

    @Override
    public Image getImage() {
        return ExportTreeModel.tableIcon.get();
    }

    @Override
    public CompletableFuture getChildren() {
        // No future is created here; isLeaf returns true, which marks the node as having no
        // children.
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean mayHaveChildren() {
        return !isLeaf();
    }

    @Override
    public t3.veltavio.model.SelectedTable getTable() {
        return table;
    }

    /**
     * Equality and hashing use only the wrapped table, which the HashMap and HashSet in
     * TreeNodeBase's keyword search rely on to find matching nodes.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TableNode tableNode = (TableNode) obj;
        return Objects.equals(table, tableNode.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }
}
