package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the Remove button listener.
 ***/

class RemoveListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	RemoveListener(final RoleDialog panel) { this.panel = panel; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { panel.removePrivilege(); }	

} // End Inner Class.
