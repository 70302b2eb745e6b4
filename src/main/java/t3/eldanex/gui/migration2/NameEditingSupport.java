/*
 * Cell editing for a unit table's target database column: the editor starts from the unit's target
 * database, with null shown as an empty string, and writes back only names that
 * Messages.validateName accepts.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import app.utils.Messages;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.widgets.TextCellEditingSupport;

/**
 * Editing support for database names.
 */
class NameEditingSupport extends TextCellEditingSupport {

	final MainTab viewHolder;
	final MigrationFromSqlTab actionHost;

	NameEditingSupport(final MainTab viewHolder, final TableViewer unitTable, final MigrationFromSqlTab actionHost) {
		super(unitTable);
		this.viewHolder = viewHolder;
		this.actionHost = actionHost;
	}

	@Override protected Object getValue(final Object element) {
		return Strings.nullToEmpty(((MigrationUnit) element).getTargetDatabase());
	}

	@Override protected void setValue(final Object element, final Object value) {
		final String name = (String) value;
		final List errors = Messages.validateName(name);
		// Any validation message rejects the edit: the messages are shown one per line and the
		// unit keeps its old name.
		if (!errors.isEmpty()) {
			DialogUtils.showError(viewHolder.state.getShell(), "Invalid Database Name", String.join("\n", errors));
			return;
		}
		final MigrationUnit model = (MigrationUnit) element;
		model.setTargetDatabase(name);
		// Refreshes the table so the cell shows the new name, then updates the title.
		viewHolder.state.unitTable.refresh();
		viewHolder.state.updateTitle();
	}

}
