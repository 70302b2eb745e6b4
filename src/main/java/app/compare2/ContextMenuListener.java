/*
 * Rebuilds the presenter's context menu each time it is shown, so the items' enabled state follows
 * the viewer selection at that moment. Old items are disposed, then a Configure item and a Remove
 * item are created, and each one's listener reaches the presenter back through this listener.
 */
package app.compare2;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.utils.gui.AcceleratorMenuItem;

class ContextMenuListener extends MenuAdapter {

    final ComparePresenter owner;
    ContextMenuListener(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        super.menuShown(menuEvent);
        // This runs on every show, so disposing first stops items from piling up.
        for (MenuItem item : owner.contextMenu.getItems()) item.dispose();
        IStructuredSelection selection = owner.viewer.getStructuredSelection();
        ComparisonDescriptor selected = null;
        if (!selection.isEmpty()) selected = (ComparisonDescriptor) selection.getFirstElement();
        MenuItem item = new AcceleratorMenuItem(owner.contextMenu, SWT.NONE);
        item.setText("&Configure...");
        // Configure needs a first selected descriptor that reports itself valid; an empty
        // selection leaves selected null and the item disabled.
        item.setEnabled(selected != null && selected.isValid());
        item.addSelectionListener(new ConfigureMenuListener(this));
        ISelection anySelection = owner.viewer.getSelection();
        item = new AcceleratorMenuItem(owner.contextMenu, SWT.NONE);
        item.setText("&Remove from comparison list");
        // Remove is enabled for any non-empty selection, with no validity check.
        item.setEnabled(!anySelection.isEmpty());
        item.addSelectionListener(new RemoveMenuListener(this));
    }
}
