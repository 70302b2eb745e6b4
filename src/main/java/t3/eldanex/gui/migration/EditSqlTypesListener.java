package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.CollectionMapping;

/**
 * "Edit SQL types": edits the SQL type profiles of the first selected unit's mapping (of the first
 * unit when none is selected), for the job's SQL format first, and refreshes the mapping views.
 */
class EditSqlTypesListener extends SelectionAdapter {
    final ExportTab tab;
    final MigrationToSqlTab2 state;

    EditSqlTypesListener(ExportTab tab, MigrationToSqlTab2 state) {
        this.tab = tab;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        List<ExportUnit> units = state.getSelectedUnits();
        if (units.isEmpty()) {
            units = state.job.getUnits();
        }
        CollectionMapping mapping = units.stream().map(ExportUnit::getMapping).filter(m -> m != null).findFirst().orElse(null);
        if (mapping == null) {
            return;
        }
        SqlTypesDialog dialog = new SqlTypesDialog(tab.getShell(), mapping.getOptions(), state.job.getTargetSqlFormat());
        if (dialog.open() == Dialog.OK) {
            mapping.refresh();
            state.refreshUnitViews();
            state.markDirty();
        }
    }
}
