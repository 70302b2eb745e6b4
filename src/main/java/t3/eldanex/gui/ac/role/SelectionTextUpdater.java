package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.permission.Action;

/**
 * Shows the description of the action selected in either table of the privilege dialog in its
 * help line; the line is cleared for any other selection.
 */
class SelectionTextUpdater implements ISelectionChangedListener
{
	final RoleAssignmentDialog manager;
	final Text helpText;

	SelectionTextUpdater(final RoleAssignmentDialog manager, final Text helpText)
	{
		this.manager = manager;
		this.helpText = helpText;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.size() == 1 && selection.getFirstElement() instanceof Action)
		{
			Action action = (Action) selection.getFirstElement();
			helpText.setText(action.getName() + ": " + action.getDescription());
		}
		else
		{
			helpText.setText("");
		}
	}
}
