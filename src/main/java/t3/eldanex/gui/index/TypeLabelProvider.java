package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocNode;
import t3.eldanex.gui.index.model.IndexInfo;

/**
 * The Type column: the index type, and for a key row its direction (1, -1) or kind (text,
 * 2dsphere ...).
 */
class TypeLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab owner;

    TypeLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IndexInfo) {
            return ((IndexInfo) element).getType();
        }
        return element instanceof DocNode ? String.valueOf(((DocNode) element).getValue()) : "";
    }
}
