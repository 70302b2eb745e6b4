package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to implement the show role code button listener.
 **/

class ShowRoleListener extends SelectionAdapter
{

	//	Instance variables...
	final RoleDialog panel;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	ShowRoleListener(final RoleDialog panel)
	{
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) { panel.showRoleCode(); }	

} // End Inner Class.
