/*
 * Lets the user rename custom fields in the export field tree through a text cell editor. Only
 * entries flagged as custom can be edited, and the editor starts from the entry's current name. A
 * committed name is trimmed, checked against the entry's siblings and then written to the entry.
 * After a rename the owning panel is told of a change at its root field, with the tree's expanded
 * paths saved before that call and set back after it so open branches stay open.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.DialogUtils;

/**
 * Edits the name of a custom field in the export field tree; other fields keep the names of the
 * scanned documents.
 */
class CustomFieldNameEditing extends EditingSupport {
    final FieldTreePanel owner;
    final CheckboxTreeViewer tree;
    final Composite parent;

    CustomFieldNameEditing(FieldTreePanel owner, ColumnViewer viewer, CheckboxTreeViewer tree, Composite parent) {
        super(viewer);
        this.owner = owner;
        this.tree = tree;
        this.parent = parent;
    }

    /**
     * Made lazily on the tree control the first time an editor is asked for, then reused for every
     * element.
     */
    private TextCellEditor cellEditor;

    @Override
    protected CellEditor getCellEditor(Object element) {
        if (cellEditor == null) {
            cellEditor = new TextCellEditor(tree.getTree());
        }
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return ((FieldTreeEntry) element).isCustomField();
    }

    @Override
    protected Object getValue(Object element) {
        return ((FieldTreeEntry) element).getFieldName();
    }

    /**
     * A name that a sibling already has is refused, since fields are found by their path.
     */
    @Override
    protected void setValue(Object element, Object value) {
        FieldTreeEntry field = (FieldTreeEntry) element;
        String name = String.valueOf(value).trim();
        // A name that is unchanged after trimming returns early, so no duplicate check or refresh
        // runs; for example " Price " typed on an entry named "Price" does nothing.
        if (name.equals(field.getFieldName())) {
            return;
        }
        // A top-level entry has no parent, so no sibling check is made for it.
        FieldTreeEntry sibling = field.getParent() == null ? null : field.getParent().findChild(name);
        if (sibling != null && sibling != field) {
            // The rename is refused and the entry keeps its old name.
            DialogUtils.showError(parent.getShell(), "Field exists", "A field named '" + name + "' already exists here.");
            return;
        }
        field.setFieldName(name);
        // The panel's change handler may rebuild the tree items, so the expanded paths are
        // captured here and restored right after it returns.
        final TreePath[] expandedPaths = tree.getExpandedTreePaths();
        owner.onFieldChanged(owner.rootField);
        tree.setExpandedTreePaths(expandedPaths);
    }
}
