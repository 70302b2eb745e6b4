/*
 * Rebuilds the index tree's context menu each time it opens, reading the owner tab's selected
 * index and paste item at that moment, so the enabled state of the entries follows the current
 * selection.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.eldanex.gui.index.rules.IndexRules;

/**
 * Fills the index tree's context menu when it is shown: the actions of the tool bar, enabled as
 * the selected index allows.
 */
class ContextMenuListener extends MenuAdapter {

    final IndexManagerTab owner;
    final Menu menu;

    ContextMenuListener(IndexManagerTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Edit, Drop and Copy need a selected index that is not a system index; View Details needs
        // only a selection; Add and Refresh stay enabled.
        boolean selected = null != owner.selectedIndex;
        boolean editable = selected && !IndexRules.isSystemIndex(owner.selectedIndex);

        // Old items are disposed first; otherwise each showing would append another full set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        owner.addMenuItem(menu, "Add Index...", owner::onAddIndex);
        owner.addMenuItem(menu, "Edit Index...", owner::onEditIndex).setEnabled(editable);
        owner.addMenuItem(menu, "View Details", owner::onViewDetails).setEnabled(selected);
        owner.addMenuItem(menu, "Drop Index", owner::onDropIndex).setEnabled(editable);
        // Copy and Paste appear only when the feature is visible; Paste copies the enabled state
        // of the owner's paste item, and is off when there is none.
        if (AppInfo.isFeatureVisible(Feature.COPY_INDEX)) {
            new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
            owner.addMenuItem(menu, "Copy Index", owner::onCopyIndex).setEnabled(editable);
            owner.addMenuItem(menu, "Paste Index", owner::onPasteIndex)
                    .setEnabled(owner.pasteItem != null && owner.pasteItem.getEnabled());
        }
        new MenuItem(menu, org.eclipse.swt.SWT.SEPARATOR);
        owner.addMenuItem(menu, "Refresh", () -> owner.refreshIndexes(null));
    }
}
