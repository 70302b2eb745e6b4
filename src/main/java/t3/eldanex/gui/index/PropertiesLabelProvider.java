/*
 * Column label provider that shows an IndexInfo row's display name and leaves every other row type
 * blank, since only index rows carry properties.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexInfo;

class PropertiesLabelProvider extends ColumnLabelProvider {
    final IndexManagerTab owner;

    PropertiesLabelProvider(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return ((element instanceof IndexInfo) ? ((IndexInfo) element).getDisplayName() : "");
    }
}
