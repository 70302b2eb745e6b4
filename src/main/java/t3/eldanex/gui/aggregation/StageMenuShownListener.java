/*
 * Sets whether the add menu's before and after items are enabled each time the menu opens, so they
 * follow the current selection of the stages list rather than the selection when the items were
 * created.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/** Enables "before" and "after" in the add menu only while a stage is selected. */
class StageMenuShownListener extends MenuAdapter {
    final AggregationPanel panel;
    final MenuItem beforeItem;
    final MenuItem afterItem;

    StageMenuShownListener(AggregationPanel panel, MenuItem beforeItem, MenuItem afterItem) {
        this.panel = panel;
        this.beforeItem = beforeItem;
        this.afterItem = afterItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        boolean selected = panel.getSelectedStage() != null;
        beforeItem.setEnabled(selected);
        afterItem.setEnabled(selected);
    }
}
