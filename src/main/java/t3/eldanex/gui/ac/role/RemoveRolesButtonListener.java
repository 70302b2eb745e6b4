package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the remove roles button listener.
 ***/

class RemoveRolesButtonListener extends SelectionAdapter
{
	
	//	Instance variables...
	
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	RemoveRolesButtonListener(final RoleDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) { panel.removeRoles(); }	

} // End Inner Class.
