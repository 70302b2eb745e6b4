/*
 * Rebuilds the privilege table's context menu each time it is shown, enabling each item from the
 * current privilege viewer selection and the dialog mode. Edit and Remove go through listeners
 * that recheck the dialog's buttons before acting, while Explain Action receives the selection
 * captured when the menu opened.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.permission.Action;
import t3.utils.permission.PrivilegeGrant;

/**************************************************************************************
 * Inner class extending MenuAdapter creates a custom menu at the selected location.
 **/

class ContextMenuListener extends MenuAdapter
{	

	//	Instances...
	final RoleDialog panel;
	final Menu menu;								// The contextual menu.
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	ContextMenuListener(final RoleDialog panel, final Menu menu)
	{
		this.panel = panel;
		this.menu = menu;
	}
	
	/**********************************************************************************
	 * Overrides to inject new items.
	 **********************************************************************************/
	@Override
	public void menuShown(MenuEvent e)
	{
		//	Empty the menu of any previous items... 
		MenuItem[] dishes = menu.getItems();
		// Disposing the old items first stops them piling up, since menuShown fires on every
		// opening and adds a fresh set each time.
		for (MenuItem dish :dishes) { dish.dispose(); }
	
		// Initialize role grants context menu...
		
		IStructuredSelection selection = (IStructuredSelection)panel.privilegeViewer.getSelection();
		
		AcceleratorMenuItem mi0 = new AcceleratorMenuItem(menu, SWT.NONE);
		mi0.setText("Edit Privilege...");
		// Editing needs exactly one selected PrivilegeGrant and is disabled in VIEW_2_6 mode, so
		// selecting an Action alone leaves it greyed out.
		mi0.setEnabled(!panel.mode.equals(PanelMode.VIEW_2_6) && selection.size() == 1 && 
				selection.getFirstElement() instanceof PrivilegeGrant);
		mi0.setAccelerator(SWT.CR);
		mi0.addSelectionListener(new EditMenuListener(this));

		AcceleratorMenuItem mi1 = new AcceleratorMenuItem(menu, SWT.NONE);
		mi1.setText("Remove Privilege");
		mi1.setEnabled(!panel.mode.equals(PanelMode.VIEW_2_6) && selection.size() == 1 && 
				selection.getFirstElement() instanceof PrivilegeGrant);
		// The remove shortcut comes from the shared binding for CommandId.GENERAL_REMOVE_ITEM
		// rather than a fixed key.
		ShortcutBinder.applyAccelerator(mi1, CommandId.GENERAL_REMOVE_ITEM);
		mi1.addSelectionListener(new RemovePrivilegeListener(this));
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		AcceleratorMenuItem mi3 = new AcceleratorMenuItem(menu, SWT.NONE);
		mi3.setText("Explain Action");
		// Explain works in every mode, including VIEW_2_6, but only for a single selected Action.
		mi3.setEnabled(selection.size() == 1 && selection.getFirstElement() instanceof Action);
		mi3.addSelectionListener(new ExplainActionListener(this, selection));
	}
} // End Inner Class.
