package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the assign selected listener.
 **/

class UnassignButtonListener extends SelectionAdapter
{

	//	Instance variables...
	final RoleAssignmentDialog manager;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	UnassignButtonListener(final RoleAssignmentDialog manager)
	{
		// Listener that unassigns the actions currently selected in the assignment dialog.
		this.manager = manager;
	}
	
	/**********************************************************************************
	 * Unassign the current selection.
	 **********************************************************************************/
	@Override
	public void widgetSelected(SelectionEvent e) {manager.unassignSelected();}

} // End Inner Class.
