/*
 * Lets the window veto shell closing: handleClose runs only when neither an earlier listener nor
 * confirmClose has cancelled the close.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class CloseConfirmListener extends ShellAdapter
{
	final AppWindow owner;

	CloseConfirmListener(AppWindow owner)
	{
		this.owner = owner;
	}

	public void shellClosed(ShellEvent e)
	{
		if (e.doit)
			e.doit = owner.confirmClose();
		if (e.doit)
			owner.handleClose();
		super.shellClosed(e);
	}
}
