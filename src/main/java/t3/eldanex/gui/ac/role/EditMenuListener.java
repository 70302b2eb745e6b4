/*
 * Handles the context menu's Edit Privilege item, opening the editor only while the dialog's Edit
 * Privilege button is enabled at click time.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMenuListener extends SelectionAdapter
{
	//	Instances...
	final ContextMenuListener listener;
	
	EditMenuListener(ContextMenuListener listener)
	{
		this.listener = listener;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (listener.panel.editPrivilegeButton.isEnabled()) {listener.panel.editPrivilege();}
	}
} // End Inner Class.
