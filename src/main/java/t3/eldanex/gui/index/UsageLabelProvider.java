package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexInfo;

/**
 * The Usage column: how often queries used the index; key rows show nothing.
 */
class UsageLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab owner;

    UsageLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return element instanceof IndexInfo ? ((IndexInfo) element).getUsage() : "";
    }

    @Override
    public String getToolTipText(Object element) {
        return element instanceof IndexInfo ? "Index usage reported by $indexStats" : null;
    }
}
