/*
 * Responds to the add-collection tool item by loading the selected database's children, then
 * opening the panel's add-collection prompt.
 */
package t3.utils.export.columns;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.nodes.ConnectionTreeNode;

    class AddCollectionListener extends SelectionAdapter {
        final CollectionTreePanel panel;

        AddCollectionListener(CollectionTreePanel panel) {
            this.panel = panel;
        }

        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            ConnectionTreeNode selectedNode = this.panel.getSelectedNode();
            // Runs before addCollection, so an unloaded database's collections are fetched before
            // the name dialog opens.
            this.panel.loadChildren(selectedNode);
            this.panel.addCollection();
        }
    }
