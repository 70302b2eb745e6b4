package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the edit grantee listener.
 **/

class EditGranteeItemListener extends SelectionAdapter
{
	//	Instances...
	final UserMenuListener operations;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	EditGranteeItemListener(final UserMenuListener operations) { this.operations = operations; }
	
	@Override
	public void widgetSelected(SelectionEvent e) { operations.owner.editGrantee(); }	

} // End Inner Class.
