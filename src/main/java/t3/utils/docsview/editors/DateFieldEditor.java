package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.helpers.DateHelper;

/**
 * Browsable text cell editor for DATE fields, whose helper is a new DateHelper.
 */
public class DateFieldEditor extends BrowsableTextCellEditor {

	public DateFieldEditor(Composite composite) {
		super(composite);
	}

	@Override
	protected BinaryEditorDialogBase createHelper() {
		return new DateHelper();
	}

}
