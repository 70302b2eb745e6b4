package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocNode;
import t3.eldanex.gui.index.model.IndexInfo;

/**
 * The Name column: the index name, and for a key row the field name.
 */
class NameLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab owner;

    NameLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof IndexInfo) {
            return ((IndexInfo) element).getName();
        }
        return element instanceof DocNode ? ((DocNode) element).getName() : "";
    }
}
