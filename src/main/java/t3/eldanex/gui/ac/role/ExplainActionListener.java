/*
 * Shows an information dialog for the Action selected when the context menu opened, titled with
 * the action name and giving its name and description in the body.
 */
package t3.eldanex.gui.ac.role;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.permission.Action;

/**************************************************************************************
 * Inner class to handle an explain action request.
 ***/

class ExplainActionListener extends SelectionAdapter
{

	//	Instances...
	final ContextMenuListener listener;
	/**
	 * Captured when the menu is built, so it reflects the selection at opening time, not at the
	 * click.
	 */
	final IStructuredSelection selection;
	
	ExplainActionListener(ContextMenuListener fp, IStructuredSelection selection)
	{
		this.listener = fp;
		this.selection = selection;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The cast relies on the menu item being enabled only for a single selected Action.
		Action action = (Action)selection.getFirstElement();	
		DialogUtils.showInfo(listener.panel.getShell(), "Explain Action: " + action.getName(),
				String.format("%s:%n%n%s", action.getName(), action.getDescription()));
	}
	
} // End Inner Class.
