/*
 * Selection listener that, when its widget is selected, calls addFromDocument on the parent panel
 * of the owning FieldMenuSelectionAdapter, passing false for the all-tables flag.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFromDocumentListener extends SelectionAdapter
{
	final FieldMenuSelectionAdapter fieldChooserDialog;


	AddFromDocumentListener(FieldMenuSelectionAdapter fieldChooserDialog)
	{
		this.fieldChooserDialog = fieldChooserDialog;
	}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		fieldChooserDialog.parentPanel.addFromDocument(false);
	}
	
}
