package t3.eldanex.gui.ac.role;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import t3.utils.permission.PrivilegeGrant;

/**
 * Enables or disables the privilege Edit and Remove buttons to match the current privilege table
 * selection.
 */
class SelectionStateListener implements ISelectionChangedListener 
{
	//	Instances...
	final RoleDialog panel;
	
	SelectionStateListener(RoleDialog panel)
	{
		this.panel = panel;
	}	
	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		
		// In VIEW_2_6 mode the buttons keep whatever state they already have.
		if (panel.mode == PanelMode.VIEW_2_6 ) {return;}
			
		// If this instance is fired with mode == PanelMode.EDIT or ADD_NEW, we check
		// the selection to determine whether the Edit and/or Remove buttons should be
		// enabled. 
			
		IStructuredSelection selection = (IStructuredSelection)panel.privilegeViewer.getSelection();
		// Edit needs exactly one selected row, and that row must be a grant rather than an Action.
		boolean edit = selection.size() == 1 && selection.getFirstElement() instanceof PrivilegeGrant ;
		// Remove needs a non-empty selection where every row is a grant. For example, two grants
		// plus one Action leaves Remove disabled.
		boolean delete = !selection.isEmpty(); 
		Iterator<?> iterator = selection.toList().iterator();
		while(iterator.hasNext()){
			delete = delete && iterator.next() instanceof PrivilegeGrant ;
			// Stop at the first row that is not a grant, since the result cannot turn true again.
			if (!delete) {break;}
		}
		
		panel.editPrivilegeButton.setEnabled(edit);
		panel.removePrivilegeButton.setEnabled(delete);
		
	}
} // End Inner Class.
