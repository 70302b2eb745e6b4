/*
 * Dialog cell editor fixed to the STRING field type, with no behaviour of its own.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

public class StringFieldEditor extends FieldDialogCellEditor {

	public StringFieldEditor(Composite composite) {
	  super(composite, FieldType.STRING);
	}

}
