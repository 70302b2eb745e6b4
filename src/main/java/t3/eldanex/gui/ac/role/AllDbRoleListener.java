/*
 * Reacts to selection of the all-DBs radio button by retitling the users table heading and asking
 * the dialog to reload its grantees.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

/**************************************************************************************
 * Inner class implements the all DBs radiobutton listeners.
 **/

class AllDbRoleListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;								// Containing panel.
	final Label heading;								// Users table heading.
	
	AllDbRoleListener(final RoleDialog panel, final Label label)
	{
		this.panel = panel;
		this.heading = label;
	}	
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{ 
		heading.setText("Users in all DBs who have been granted this role:");
		// Passing true, where the current-DB listener passes false, widens the grantee load beyond
		// the current database.
		panel.loadGrantees(true); 
	}
}
