package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuShowHandler extends MenuAdapter {
    final Menu menu;
    final AggregationStageTab owner;
    /** The number of the editor's own items, which stay before the stage's; -1 before the first showing. */
    private int editorItemCount = -1;

    ContextMenuShowHandler(AggregationStageTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The stage's items are made anew at each showing, for the pipeline as it is then: those of
        // the last showing go first.
        if (editorItemCount < 0) {
            editorItemCount = menu.getItemCount();
        }
        while (menu.getItemCount() > editorItemCount) {
            menu.getItem(editorItemCount).dispose();
        }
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
