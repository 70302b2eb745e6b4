/*
 * Sets the enablement of the source tree's New, Rename and Remove context-menu items each time the
 * menu opens. It reads the editor's current selection, its edit lock and its set of custom field
 * paths.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocNode;
import app.utils.document.DocObject;
import app.utils.gui.AcceleratorMenuItem;

class MenuEnablementListener extends MenuAdapter
{
    final AcceleratorMenuItem newItem;
    final AcceleratorMenuItem renameItem;
    final AcceleratorMenuItem removeItem;
    final ReschemaEditor controller;

    MenuEnablementListener(ReschemaEditor controller,
        AcceleratorMenuItem newItem,
        AcceleratorMenuItem renameItem,
        AcceleratorMenuItem removeItem)
    {
        this.controller = controller;
        this.newItem = newItem;
        this.renameItem = renameItem;
        this.removeItem = removeItem;
    }

    /**
     * With nothing selected only New is enabled. While a cell edit holds the lock, every item is
     * off; otherwise New requires a document and Rename and Remove require a custom field.
     */
    @Override
    public void menuShown(MenuEvent event)
    {
        IStructuredSelection sel = controller.sourceViewer.getStructuredSelection();
        // Only the first selected element decides the state, and the cast assumes the tree holds
        // DocNode elements. It is null for an empty selection, which is why that case is handled
        // before el is used.
        DocNode el = (DocNode)sel.getFirstElement();
        if (sel.isEmpty()) {
            newItem.setEnabled(true);
            renameItem.setEnabled(false);
            removeItem.setEnabled(false);
        }
        else {
            if (controller.locked) {
                newItem.setEnabled(false);
                renameItem.setEnabled(false);
                removeItem.setEnabled(false);
            }
            else {
                newItem.setEnabled(el instanceof DocObject);
                
                // Rename and Remove share one test: the node's path must be in customFieldKeys.
                // Nodes not registered there can be neither renamed nor removed.
                boolean enabled = controller.customFieldKeys.contains(el.getPath());
                renameItem.setEnabled(enabled);
                removeItem.setEnabled(enabled);
            }
        }
    }
}
