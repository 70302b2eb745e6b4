/*
 * Labels mixed rows of privilege grants and actions: a grant shows its resource's short string and
 * the grant icon, an action shows its name and the action icon, and anything else falls back to
 * ColumnLabelProvider defaults.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.permission.Action;
import t3.utils.permission.PrivilegeGrant;

/**************************************************************************************
 * Custom LabelProvider used to paint items (ie. resource,action). 
 **/
 
public class ItemLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element) 
	{
		if (element instanceof PrivilegeGrant) {return ((PrivilegeGrant)element).getResource().toShortString();}
		else if (element instanceof Action) {return ((Action)element).getName();}
		else {return super.getText(element);}
	}
	@Override
	public Image getImage(Object element) 
	{
		if (element instanceof PrivilegeGrant) {return PrivilegeGrant.getIcon();}
		else if (element instanceof Action) {return Action.getIcon();}
		// The inherited LabelProvider default image is null, so other rows show no icon.
		return super.getImage(element);
	}
}
