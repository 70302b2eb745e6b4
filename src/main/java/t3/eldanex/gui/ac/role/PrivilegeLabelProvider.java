/*
 * Labels Role rows with the role's name and that role's own icon; for null or non-Role elements
 * the text is empty and the image comes from the ColumnLabelProvider default.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.permission.Role;

class PrivilegeLabelProvider extends ColumnLabelProvider 
{

	//	Instances...
	final RoleDialog panel;
	
	PrivilegeLabelProvider(final RoleDialog panel) { this.panel = panel; }
	
	// Format the name/id properly...
	
	@Override
	public String getText(Object element) 
	{
		String text = "";
		// instanceof is already false for null, so the null test only states that case outright.
		if (null == element || !(element instanceof Role)) {return text;}
		text = ((Role)element).getName();
		return text;
	}
	@Override
	public Image getImage(Object element) 
	{
		if (null != element && element instanceof Role) {return ((Role)element).getRoleIcon();}
		return super.getImage(element);
	}
	
} // End Inner Class.
