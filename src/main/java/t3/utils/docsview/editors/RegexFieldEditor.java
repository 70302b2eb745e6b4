/*
 * Dialog cell editor for REGEX fields. createHelper returns a new RegexDialogEditor on every call.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.helpers.BinaryEditorDialogBase;
import t3.utils.docsview.editors.dialogs.RegexDialogEditor;
import app.utils.document.FieldType;

public class RegexFieldEditor extends FieldDialogCellEditor {

	public RegexFieldEditor(Composite composite) {
	    super(composite, FieldType.REGEX);
	}
	
	@Override
	protected BinaryEditorDialogBase createHelper() {
		return new RegexDialogEditor();
	}


}
