package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the unit table each time it opens: add units, edit the mappings of
 * the selected units, remove them. The last two need a selection.
 */
class TableMenuListener extends MenuAdapter {
    final ExportTab tab;
    final MigrationToSqlTab2 state;
    final Menu menu;

    TableMenuListener(ExportTab tab, MigrationToSqlTab2 state, Menu menu) {
        this.tab = tab;
        this.state = state;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean selected = !state.getSelectedUnits().isEmpty();

        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add export units");
        add.setEnabled(state.getSourceConnection() != null && state.getSourceConnection().isConnected());
        add.addSelectionListener(new RefreshSelectionListener(tab, state));

        MenuItem mappings = new MenuItem(menu, SWT.PUSH);
        mappings.setText("Edit mappings");
        mappings.setEnabled(selected);
        mappings.addSelectionListener(new ShowListSelectionListener(tab, state));

        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove");
        remove.setEnabled(selected);
        remove.addSelectionListener(new ExecuteSelectionListener(tab, state));
    }
}
