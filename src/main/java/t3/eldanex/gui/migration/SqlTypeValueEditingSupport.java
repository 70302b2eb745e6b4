/*
 * Edits an SQL type binding as text in the types dialog. The cell shows either the custom value or
 * the native display string for the database format selected in the owner's combo. Saving text
 * that differs from the type's display string makes it custom, while matching text clears the
 * custom value. The table and buttons then refresh.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.TableViewer;

import convert.veltavio.SqlFormat;
import app.utils.sqlexport.ExportBinding;
import t3.utils.swt.TextEditingSupport;

class SqlTypeValueEditingSupport extends TextEditingSupport
{
	final SqlTypesDialog owner;

	SqlTypeValueEditingSupport(SqlTypesDialog owner, TableViewer viewer)
	{
		super(viewer);
		this.owner = owner;
	}

	@Override
	protected Object getValue(Object element)
	{
		if (!(element instanceof ExportBinding)) return "";

		ExportBinding eb = (ExportBinding) element;

		if (eb.getObject().isCustom())
			return eb.getObject().getCustomValue();
		else
			return eb.getObject().getSqlType().toNativeDisplayString(owner.sqlDatabaseCombo.getSelectedValue(), eb.getObject());
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		if (!(element instanceof ExportBinding)) return;

		ExportBinding eb = (ExportBinding) element;
		String sValue = (String) value;

		// Built from the format alone, without the binding's object, and compared exactly, so
		// "INT" versus "int" counts as a change.
		String s = eb.getObject().getSqlType().toNativeDisplayString(owner.sqlDatabaseCombo.getSelectedValue());
		if (!s.equals(sValue))
			eb.getObject().setCustomValue((String) value);
		else
			eb.getObject().resetCustomValue();

		owner.typeViewer.refresh();
		owner.updateButtons();
	}
}
