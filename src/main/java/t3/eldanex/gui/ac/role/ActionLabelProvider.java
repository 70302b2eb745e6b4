package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.permission.Action;

/**************************************************************************************
 * Inner class to provide the JFace content viewer with Action icons and labels.
 ***/

class ActionLabelProvider extends ColumnLabelProvider
{
	//	Instance variables...
	final RoleAssignmentDialog manager;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	ActionLabelProvider(final RoleAssignmentDialog manager)
	{
		// Supplies text and icons for Action rows in the assignment dialog's viewers.
		this.manager = manager;
	}
	@Override
	public String getText(Object element) 
	{
		// Any row that is not an Action shows the fixed placeholder "<Action>" instead of a name.
		if (!(element instanceof Action)) {return "<Action>";}
		return ((Action)element).getName();
	}
	@Override
	public Image getImage(Object element) 
	{
		// Every Action row shares one static icon. Other rows get the default image.
		if (element instanceof Action) {return Action.getIcon();}
		return super.getImage(element);
	}

} // End Inner Class.
