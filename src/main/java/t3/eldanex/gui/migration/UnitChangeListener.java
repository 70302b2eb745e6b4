package t3.eldanex.gui.migration;

import java.util.function.Consumer;

import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.SessionProperty;
import t3.utils.widgets.SwtUtils;

/**
 * Shows a change of the unit's target (database or file) in the list of units and marks the
 * migration tab as changed.
 */
class UnitChangeListener implements Consumer<SessionProperty> {
    final MigrationToSqlTab2 tab;
    final ExportUnit unit;
    final MigrationMappingEditor editor;

    UnitChangeListener(MigrationToSqlTab2 tab, ExportUnit unit, MigrationMappingEditor editor) {
        this.tab = tab;
        this.unit = unit;
        this.editor = editor;
    }

    @Override
    public void accept(SessionProperty property) {
        SwtUtils.runIfAlive(tab.unitViewer, () -> tab.unitViewer.update(unit, null));
        tab.markDirty();
    }
}
