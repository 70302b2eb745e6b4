package t3.eldanex.gui.ac.role;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.LabeledTextField;

/**************************************************************************************
 * Inner class implements a search field for the available roles list.
 ***/

class RoleSearchField extends LabeledTextField
{
	//	Instances...
	final RoleAssignmentDialog manager;
	
	/**********************************************************************************
	 * Inner class constructor.
	 **********************************************************************************/
	RoleSearchField(final RoleAssignmentDialog f, final Composite composite,
			final String label, final int style) 
	{
		// Search field over the available roles. Pressing a traversal key applies its text as a
		// filter.
		super(composite, label, style);
		this.manager = f;
		}
	
	@Override
	public void onTraverse(TraverseEvent event)
	{
		//	 Make sure there's stuff in the search field...
		if (!getSearchText().isPresent()) {return;}
		// The field refreshes before the filter reads from it.
		refresh();
		manager.refreshFilter(this, manager.availableRoles, manager.availableItems);

		// Set focus to the filtered view...

		event.doit = false;
		manager.availableViewer.getTable().setFocus();
	}

} // End Inner Class.
