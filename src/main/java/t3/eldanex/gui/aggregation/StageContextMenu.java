/*
 * Rebuilds the stages list's context menu each time it opens. It adds a run item, then show items
 * when a stage is selected, then an add item, and finally a delete item for the selected stage.
 * Each listener gets this menu object and, for stage items, the stage taken when the menu opened,
 * so those items act on that stage even if the selection changes later.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * The context menu of the stages list, built anew each time it is shown for the selected stage.
 */
class StageContextMenu extends MenuAdapter {
    final AggregationPanel panel;
    final Menu menu;

    StageContextMenu(AggregationPanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The old items must be disposed first, or each showing would append another full set of
        // items.
        for (MenuItem item : menu.getItems())
            item.dispose();

        PipelineStage stage = panel.getSelectedStage();

        MenuItem run = new MenuItem(menu, SWT.PUSH);
        run.setImage(ImageRegistry.getImage(IconName.Run));
        run.setText("&Run Full Pipeline");
        run.addSelectionListener(new RunPipelineMenuListener(this));

        // Stage items act on the stage selected when the menu opened.
        if (stage != null) {
            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem show = new MenuItem(menu, SWT.PUSH);
            show.setText("&Show Stage");
            show.addSelectionListener(new StageSelectHandler(this, stage));

            MenuItem next = new MenuItem(menu, SWT.PUSH);
            next.setText("Show &Next Stage");
            // With stage 3 of 3 stages, 3 < 3 is false and the item is disabled, since there is no
            // next stage to show.
            next.setEnabled(stage.number < panel.owner.stages.size());
            next.addSelectionListener(new GotoRowSelectionAdapter(this, stage));
        }

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setImage(ImageRegistry.getImage(IconName.Add));
        add.setText("&Add New Stage");
        add.addSelectionListener(new AddStageMenuAction(this));

        if (stage != null) {
            MenuItem delete = new MenuItem(menu, SWT.PUSH);
            delete.setImage(ImageRegistry.getImage(IconName.Delete));
            delete.setText("Dele&te Stage");
            delete.addSelectionListener(new DeleteStageListener(this, stage));
        }
    }
}
