/*
 * Lets the user rename source-document fields in place in the source tree. Opening a cell editor
 * sets the editor's shared lock. setValue releases the lock at its end. Only fields with no name,
 * or whose path is a custom key, are editable. Committing an empty name removes the field.
 * Otherwise the new dotted path is checked for a clash. Then target expressions, the source data,
 * the custom key set and the viewer all move to the new path.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.eldanex.gui.reschema.model.ExpressionNode;
import t3.eldanex.gui.reschema.model.FieldGroup;
import t3.eldanex.gui.reschema.model.FieldNode;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import t3.utils.gui.dialogs.DialogUtils;

class FieldNameEditingSupport extends EditingSupport
{
    final ReschemaEditor controller;

    FieldNameEditingSupport(ReschemaEditor controller, ColumnViewer viewer)
    {
        super(viewer);
        this.controller = controller;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        // Setting the lock before refreshing the toolbar lets that refresh and the context menu
        // reflect that an edit is in progress.
        controller.locked = true;
        controller.updateSourceToolbar();

        TextCellEditor editor = new TextCellEditor(controller.sourceViewer.getTree());
        editor.addListener(new PanelClickListener(this, element));

        return editor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        if (element instanceof DocObject) {
            DocObject docObject = (DocObject)element;

            return Strings.isNullOrEmpty(docObject.getName()) || controller.customFieldKeys.contains(docObject.getPath());
        }

        return false;
    }

    @Override
    protected Object getValue(Object element)
    {
        if (element instanceof DocObject) {
            return ((DocObject)element).getName();
        }
        else {
            return null;
        }
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        if (!(element instanceof DocObject)) {
            return;
        }

        DocObject docObject = (DocObject)element;
        DocObject parent = (DocObject)docObject.getParent();
        String newName = (String)value;
        if (Strings.isNullOrEmpty(newName)) {
            parent.removeChild(docObject);
            controller.sourceViewer.remove(element);
        }
        else {
            boolean rejected = false;
            String newPath;
            // Children of the root have an empty parent path, so they get no leading dot. Renaming
            // a field to "age" under "user" gives "user.age"; under the root it gives just "age".
            if (Strings.isNullOrEmpty(parent.getPath())) {
                newPath = newName;
            }
            else {
                newPath = parent.getPath() + "." + newName;
            }

            DocNode existing = controller.sourceDocument.findByPath(newPath);
            // Any node already at the new path blocks the rename. If that node is this one, the
            // name is unchanged, so nothing happens and no error is shown.
            if (existing != null) {
                rejected = true;
                if (!existing.equals(docObject)) {
                    DialogUtils.showError(controller.getShell(), "A field with that name already exists", "A field with that name already exists.");

                    // When the clash is on a field that has no name yet, that field is dropped
                    // rather than left nameless in the tree.
                    if (Strings.isNullOrEmpty(docObject.getName())) {
                        parent.removeChild(docObject);
                        controller.sourceViewer.remove(element);
                    }
                }
            }

            if (!rejected) {
                String oldPath = docObject.getPath();
                // Breadth-first walk over each target group. An expression that matches the old
                // path is repointed and its subtree is not searched further. Every other node has
                // its children queued.
                for (FieldGroup group: controller.targets.values()) {
                    Queue queue = new LinkedList<>(group.getChildren());
                    while (!queue.isEmpty()) {
                        FieldNode node = (FieldNode)queue.remove();
                        if (node instanceof ExpressionNode) {
                            if (node.getFieldPath().equals(oldPath)) {
                                ((ExpressionNode)node).setFieldPath(newPath);
                            }
                            else {
                                queue.addAll(node.getChildren());
                            }
                        }
                        else {
                            queue.addAll(node.getChildren());
                        }
                    }
                }

                controller.renameFieldsInSources(oldPath, newPath);
                // The old key is removed first. The new key is then read from getPath after
                // setName, so it holds the renamed path.
                controller.customFieldKeys.remove(oldPath);

                docObject.setName(value.toString());
                controller.customFieldKeys.add(docObject.getPath());

                controller.sourceViewer.update(element, null);

                controller.refreshTargets();
            }
        }

        // Reached on every path except the early return for non-object elements. It releases the
        // lock taken in getCellEditor.
        controller.locked = false;
        controller.updateSourceToolbar();
    }
}
