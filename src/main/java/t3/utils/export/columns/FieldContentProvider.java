/*
 * Feeds the checkbox tree from the field entries. The top-level elements are the viewer input
 * itself, cast to an array. Children, parent and whether an entry has children are read straight
 * from each FieldTreeEntry.
 */
package t3.utils.export.columns;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the export field tree: the input is the array of top-level entries.
 */
class FieldContentProvider implements ITreeContentProvider {
    final FieldTreePanel owner;

    FieldContentProvider(FieldTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input must be an Object[]; any other input fails here with a
        // ClassCastException.
        return (Object[]) inputElement;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((FieldTreeEntry) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((FieldTreeEntry) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((FieldTreeEntry) element).hasChildren();
    }
}
