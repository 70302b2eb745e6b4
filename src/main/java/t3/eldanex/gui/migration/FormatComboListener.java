package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import convert.veltavio.SqlFormat;

/**
 * Sets the SQL format of the job to the one picked in the format combo (directory mode).
 */
class FormatComboListener extends SelectionAdapter {
    final ExportTab owner;
    final MigrationToSqlTab2 state;

    FormatComboListener(ExportTab owner, MigrationToSqlTab2 state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = owner.formatCombo.getSelectionIndex();
        if (index >= 0) {
            state.job.setTargetFormat((SqlFormat) owner.formats.get(index));
            state.markDirty();
        }
    }
}
