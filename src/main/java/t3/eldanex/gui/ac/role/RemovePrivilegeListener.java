/*
 * Handles the context menu's Remove Privilege item, calling removePrivilege only while the
 * dialog's Remove Privilege button is enabled, so the button's state governs removals from the
 * menu too.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemovePrivilegeListener extends SelectionAdapter
{
	//	Instances...
	final ContextMenuListener listener;
	
	RemovePrivilegeListener(ContextMenuListener listener)
	{
		this.listener = listener;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (listener.panel.removePrivilegeButton.isEnabled()) {listener.panel.removePrivilege();}
	}
	
} // End Inner Class.
