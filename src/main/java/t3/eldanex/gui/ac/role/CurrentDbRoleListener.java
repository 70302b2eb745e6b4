package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;

/**************************************************************************************
 * Inner class implements the current DB radio button listener.
 **/

class CurrentDbRoleListener extends SelectionAdapter
{
	//	Instances...
	final RoleDialog panel;								// Containing panel.
	/**
	 * Heading text is rewritten to match the scope of the grantee list that gets loaded.
	 */
	final Label heading;								// Users table heading.
	
	CurrentDbRoleListener(final RoleDialog panel, final Label label)
	{
		this.panel = panel;
		this.heading = label;
	}	
	
	@Override
	public void widgetSelected(SelectionEvent event) 
	{ 
		// The heading changes before the reload, so it already names the new scope while the list
		// is filling.
		heading.setText("Users in current DB who have been granted this role:");
		// false limits the grantee list to the current database, which matches the heading above.
		panel.loadGrantees(false); 
	}
}
