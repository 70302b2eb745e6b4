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
	EditGranteeButtonListener(final RoleDialog panel) { this.panel = panel; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { panel.editGrantee(); }	

} // End Inner Class.
