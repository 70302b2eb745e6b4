/*
 * Tree viewer for the operations tree that installs its own tree listener, styled label provider
 * and content provider, and turns on hash lookup for mapping elements to items.
 */
package t3.utils.operations;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.operations.OperationNode;

public class OperationTreeViewer extends TreeViewer {

    public OperationTreeViewer(Tree tree) {
        super(tree);
        addTreeListener(new OperationTreeListener(this));
        setLabelProvider(new DelegatingStyledCellLabelProvider(new OperationLabelProvider()));
        setContentProvider(new OperationContentProvider());
        setUseHashlookup(true);
    }

    @Override
    protected void setExpanded(Item item, boolean expand) {
        // Expansion follows the state stored on the item's operation node and ignores the
        // requested flag; items without a node fall back to the requested state.
        final OperationNode data = OperationsView.nodeOf((TreeItem) item);
        if(data != null) {
            super.setExpanded(item, data.isExpanded());
        } else {
            super.setExpanded(item, expand);
        }
    }
}
