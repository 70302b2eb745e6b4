package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the Edit button listener.
 ***/

class EditListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	EditListener(final RoleDialog panel) { this.panel = panel; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { panel.editPrivilege(); }	

} // End Inner Class.
