/*
 * Feeds the index tree from an Object[] of IndexInfo rows and expands each index into the children
 * of its keys document, one row per key field. Any input other than an array yields an empty tree.
 */
package t3.eldanex.gui.index.model;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocNode;

/**
 * The index tree: one row per index, with the index's key fields as its child rows.
 */
public class IndexContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return inputElement instanceof Object[] ? (Object[]) inputElement : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IndexInfo) {
            return ((IndexInfo) parentElement).getDefinition().getFields().getChildren().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Checks the child count without building an array, so an index with an empty keys
        // document shows no expander.
        return element instanceof IndexInfo && ((IndexInfo) element).getDefinition().getFields().getChildCount() > 0;
    }
}
