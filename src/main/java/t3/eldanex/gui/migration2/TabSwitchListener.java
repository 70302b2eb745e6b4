package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On a switch between the overview and the unit tabs, brings the unit list, the tab's title and
 * its actions up to date with the edits made in the other tab.
 */
class TabSwitchListener extends SelectionAdapter {

    final MigrationFromSqlTab owner;

    TabSwitchListener(MigrationFromSqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.unitTable.refresh();
        owner.updateTitle();
    }
}
