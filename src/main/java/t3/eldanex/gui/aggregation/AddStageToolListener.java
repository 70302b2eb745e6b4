package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The "Add stage" drop-down: its arrow opens the add menu below the item, the button itself adds
 * a stage at the end.
 */
class AddStageToolListener extends SelectionAdapter {
    final AggregationPanel panel;
    final ToolBar toolBar;
    final Menu menu;

    AddStageToolListener(AggregationPanel panel, ToolBar toolBar, Menu menu) {
        this.panel = panel;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.ARROW) {
            Rectangle bounds = ((ToolItem) e.widget).getBounds();
            Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(location);
            menu.setVisible(true);
        } else {
            panel.owner.addNewStage(true);
        }
    }
}
