/*
 * Selection listener for the chooser's remove button; each selection removes the currently
 * selected chosen-tree rows from the chooser's list.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter
{
	final FieldChooserDialog fieldChooser;

	RemoveSelectionListener (FieldChooserDialog fieldChooser)
	{
		this.fieldChooser = fieldChooser;
	}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		fieldChooser.removeSelected();
	}

}
