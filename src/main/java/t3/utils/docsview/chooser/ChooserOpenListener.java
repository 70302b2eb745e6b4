/*
 * When the chooser's button is pressed, opens the type-specific dialog editor, seeded with the
 * chooser's current value. If the dialog returns 0, its result is stored in the chooser.
 */
package t3.utils.docsview.chooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.core.history.HistoryOptions;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.FieldEditorDialog;
import app.utils.document.FieldType;

class ChooserOpenListener extends SelectionAdapter {
	final FieldType fieldType;
	final ChooserField chooser;
	
	ChooserOpenListener(ChooserField chooser, final FieldType fieldType) {
		this.chooser = chooser;
		this.fieldType = fieldType;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
    HistoryOptions options = HistoryOptions.defaults();
		FieldEditorDialog dw = CellEditorFactory.createDialogEditor(fieldType, this.chooser.getShell(), options);
		
		// The factory returns null for types that have no dialog; the click then does nothing.
		if (null == dw) {
        return;
    }
	
		dw.setInitialValue(chooser.getEditValue().getValue());
		
		if( 0 == dw.open() ) {
			chooser.setValue(dw.getResult());
		}
	}
}
