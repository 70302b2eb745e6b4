/*
 * Keeps the dialog's grantee buttons in step with the viewer it is registered on by calling
 * updateGranteeButtons on every selection change.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener 
{
	//	Instances...
	final RoleDialog panel;
	
	SelectionChangeListener(final RoleDialog panel) { this.panel = panel; }
	
	// When selection changes, update the grantee buttons...
		
	@Override
	public void selectionChanged(SelectionChangedEvent event) 
	{ 
		panel.updateGranteeButtons(); 
	}
}
