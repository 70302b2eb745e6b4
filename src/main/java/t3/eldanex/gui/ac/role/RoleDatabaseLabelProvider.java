/*
 * Fills a text-only column with the database name of each Role row; null or non-Role elements get
 * an empty string.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.permission.Role;

class RoleDatabaseLabelProvider extends ColumnLabelProvider
{
	//	Instances...
	final RoleDialog panel;

	RoleDatabaseLabelProvider(final RoleDialog panel) { this.panel = panel; }
	
	// Show the database of the role... 
	
	@Override
	public String getText(Object element) 
	{
		String database = "";
		if (null != element && element instanceof Role) {database = ((Role)element).getDatabase();}	 
		return database;
	}

}
