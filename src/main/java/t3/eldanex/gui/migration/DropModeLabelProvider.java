package t3.eldanex.gui.migration;

import app.utils.sqlexport.ExportUnit;

/**
 * Drop table mode column of the export table; empty while the unit has no mapping yet.
 */
class DropModeLabelProvider extends ColoredLabelProvider {
    final MigrationToSqlTab2 state;

    DropModeLabelProvider(ExportTab owner, MigrationToSqlTab2 state) {
        super(owner);
        this.state = state;
    }

    @Override
    public String getText(Object element) {
        ExportUnit unit = (ExportUnit) element;
        return unit.getMapping() == null || unit.getTableMapping() == null ? "" : unit.getTableMapping().getDropMode().getDescription();
    }
}
