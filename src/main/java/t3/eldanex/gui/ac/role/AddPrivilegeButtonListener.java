package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the Add button listener.
 ***/

class AddPrivilegeButtonListener extends SelectionAdapter
{
	//	Instance variables...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	AddPrivilegeButtonListener(final RoleDialog panel) { this.panel = panel; }

	@Override
	public void widgetSelected(SelectionEvent e) { panel.addPrivilege(); }	

} // End Inner Class.
