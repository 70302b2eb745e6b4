package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the add grantees button listener.
 ***/

class AddGranteesButtonListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	AddGranteesButtonListener(final RoleDialog panel) { this.panel = panel; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { panel.addGrantees(); }	

} // End Inner Class.
