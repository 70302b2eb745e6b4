package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the job between writing to a SQL server (item 0 of the type combo) and writing .sql
 * files to a directory (item 1).
 */
class TargetTypeSelectionAdapter extends SelectionAdapter {
    final ExportTab owner;
    final MigrationToSqlTab2 state;

    TargetTypeSelectionAdapter(ExportTab owner, MigrationToSqlTab2 state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        state.job.setExportToServer(owner.typeCombo.getSelectionIndex() == 0);
        owner.updateTargetEditing();
        state.markDirty();
    }
}
