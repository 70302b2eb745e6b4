package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the edit grantee button listener.
 ***/

class EditGranteeButtonListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	EditGranteeButtonListener(final RoleDialog w1) { this.panel = w1; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { panel.editGrantee(); }	

} // End Inner Class.
