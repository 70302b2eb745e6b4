package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuShowHandler extends MenuAdapter {
    final Menu menu;
    final AggregationStageTab owner;

    ContextMenuShowHandler(AggregationStageTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // A separator is added only when the menu already has items, so the menu never starts with
        // one.
        if (menu.getItems().length > 0) {
            // Add separator.
            new MenuItem(menu, SWT.SEPARATOR);
        }

        AggregationStageTab.populateContextMenu(
                menu,
                owner.builder,
                owner.stage
        );

        // Called after the stage items are added, so the action states match the current pipeline.
        owner.builder.updateActions();
    }
}
