/*
 * Lets an export table cell pick a drop mode. The choices come from the target SQL format's
 * cascade-drop support, the current value is read from the unit's table mapping, and a stored
 * choice is written back there before the job state is marked changed.
 */
package t3.eldanex.gui.migration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;

import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.DropOption;
import convert.veltavio.SqlFormat;
import t3.utils.widgets.ChoiceEditingSupport;

/**
 * Drop table mode column of the export table: the modes that the job's SQL format supports
 * (see ExportTab.refreshDropModes).
 */
class DropModeEditingSupport extends ChoiceEditingSupport<DropOption> {
    final ExportTab owner;
    final MigrationToSqlTab2 state;

    DropModeEditingSupport(ExportTab owner, ColumnViewer viewer, MigrationToSqlTab2 state) {
        super(viewer);
        this.owner = owner;
        this.state = state;
    }

    @Override
    protected DropOption[] getChoices(Object element) {
        // The list is built afresh on each call from the format the job has at that moment, so it
        // follows a change of target format.
        SqlFormat format = state.job.getTargetSqlFormat();
        List<DropOption> options = new ArrayList<>();
        options.add(DropOption.NO_DROP);
        // Plain DROP is offered only when the format does not cascade implicitly. Implicit-only
        // support gives NO_DROP and DROP_CASCADE, no support gives NO_DROP and DROP, and
        // explicit-only support gives all three.
        if (!format.isCascadeDropTableImplicitlySupported()) {
            options.add(DropOption.DROP);
        }
        if (format.isCascadeDropTableExplicitlySupported() || format.isCascadeDropTableImplicitlySupported()) {
            options.add(DropOption.DROP_CASCADE);
        }
        return options.toArray(new DropOption[0]);
    }

    @Override
    protected String textFor(DropOption choice) {
        return choice.getDescription();
    }

    @Override
    protected DropOption resolveChoice(Object element) {
        // Reads straight from the table mapping, without the null check the label provider makes.
        return ((ExportUnit) element).getTableMapping().getDropMode();
    }

    @Override
    protected void storeChoice(Object element, DropOption choice) {
        ((ExportUnit) element).getTableMapping().setDropMode(choice);
        state.markDirty();
    }
}
