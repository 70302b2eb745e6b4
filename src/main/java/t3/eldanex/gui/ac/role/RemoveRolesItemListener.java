package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the remove roles menu item listener.
**/

class RemoveRolesItemListener extends SelectionAdapter
{
	//	Instances...
	final RevokeRolesMenuListener context;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	RemoveRolesItemListener(final RevokeRolesMenuListener context) { this.context = context; }

	/**********************************************************************************
	 * Removes the selected roles if the remove button is enabled.
	 **********************************************************************************/
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// Menu removal obeys the Remove Roles button's enabled state, so the menu cannot remove
		// roles while the button forbids it.
		if (context.owner.removeRoleButton.isEnabled()) {context.owner.removeRoles();}
	}
	
} // End Inner Class.
