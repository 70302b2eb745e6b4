/*
 * Opens the privilege editor on a double-click, but only when the dialog's Edit Privilege button
 * is enabled, so double-clicking follows the same rules as the button.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**************************************************************************************
 * Inner class implements double-click listener 
 **/

class EditDoubleClickListener extends MouseAdapter
{
	//	Instances...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	EditDoubleClickListener(final RoleDialog panel) { this.panel = panel; }
	
	/**
	 * The button's enabled state stands in for repeating the selection and mode checks here.
	 */
	@Override
	public void mouseDoubleClick(MouseEvent e) 
	{ if (panel.editPrivilegeButton.isEnabled()) {panel.editPrivilege();} }
	
} // End Inner Class.
