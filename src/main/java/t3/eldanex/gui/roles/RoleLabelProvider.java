/*
 * Supplies text and icon for the role table's single column. A Role shows its name and its role
 * icon. Any other element, null included, gets empty text and whatever image the
 * ColumnLabelProvider superclass returns.
 */
package t3.eldanex.gui.roles;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.permission.Role;

class RoleLabelProvider extends ColumnLabelProvider {
  final RoleManagerPanel owner;

  RoleLabelProvider(RoleManagerPanel rolesTab) {
    this.owner = rolesTab;
  }

  @Override
  public String getText(Object element) {
    if(element != null && element instanceof Role) {
      return ((Role)element).getName();
    }
    return "";
  }
  
  @Override
  public Image getImage(Object element) {
    if(element != null && element instanceof Role) {
      return ((Role)element).getRoleIcon();
    }
    return super.getImage(element);
  }
  
  
}
