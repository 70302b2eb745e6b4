/*
 * Labels Account rows as name and database joined by " @ ", with the account icon; other elements
 * get an empty label.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.permission.Account;

class DbRoleLabelProvider extends ColumnLabelProvider
{
	//	Instances...
	final RoleDialog panel;

	DbRoleLabelProvider(final RoleDialog panel) { this.panel = panel; }
	
	// Format the name/id properly... 
	
	@Override
	public String getText(Object element) 
	{
		String text = "";
		if (null == element || !(element instanceof Account)) {return text;}
		// For an account named reader in database sales this yields "reader @ sales".
		text = ((Account)element).getName() + " @ " + ((Account)element).getDatabase();
		return text;
	}
	@Override
	public Image getImage(Object element) 
	{
		if (element instanceof Account) {return Account.getIcon();}
		return super.getImage(element);
	}
	

}
