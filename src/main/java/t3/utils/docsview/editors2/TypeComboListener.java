package t3.utils.docsview.editors2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// This listener reacts to selection and default selection
// events because the user can change the type by selecting
// an item from the dropdown list or by typing a type:
// - select with keyboard, 
// - select from dropdown using mouse
// - type text, followed by the RETURN key
class TypeComboListener extends SelectionAdapter {

	final BinaryEditorDialog owner;

	TypeComboListener(BinaryEditorDialog owner) { 
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// Each item's subtype byte is stored as combo data under "index:" plus its position, e.g.
		// "index:3" for the fourth item.
		byte subtype = ((Byte) owner.typeCombo.getData("index:" + owner.typeCombo.getSelectionIndex())).byteValue();
		owner.showEditorForType(subtype);
		// Remembers the chosen item's text and marks the type text as changed.
		owner.savedTypeText = owner.typeCombo.getText();
		owner.typeTextChanged = true;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

		// Return after typed text resolves the type from the text, then moves focus to the next
		// control.
		owner.selectTypeFromText();
		owner.typeTextChanged = true;
		owner.typeCombo.traverse(SWT.TRAVERSE_TAB_NEXT);
	}
}
