package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**************************************************************************************
 * Inner class to support the database combo box. When a database selection is made, the  
 * collections of that DB are loaded.
 ***/

class DatabaseComboListener extends SelectionAdapter
{

	//	Instance variables...
	final RoleAssignmentDialog manager;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	DatabaseComboListener(final RoleAssignmentDialog manager)
	{
		// Loads the collections of the database chosen in the combo box.
		this.manager = manager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		// The index is -1 when nothing is selected. Reading an item in that case would fail, so no
		// load happens.
		int selected = manager.databaseCombo.getSelectionIndex();
		if (selected >= 0) {manager.loadCollections(manager.databaseCombo.getItem(selected));}
	}

} // End Inner Class.
