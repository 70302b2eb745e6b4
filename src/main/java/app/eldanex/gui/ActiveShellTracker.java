/*
 * Tracks which SWT shell currently has focus among the shells this listener is added to.
 * Activation stores the shell, and deactivation or closing clears it only when the event comes
 * from the stored shell, so getActiveShell returns null while no tracked shell is active.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ActiveShellTracker implements ShellListener {
	private Shell activeShell;
	
	@Override
	public void shellActivated(ShellEvent e) {
		Logger.debug("widget: "+e.widget);
		if (e.widget instanceof Shell)
			this.activeShell = (Shell) e.widget;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		Logger.debug("widget: "+e.widget);
		// Comparing by identity means a late close from an older shell cannot clear a shell that
		// has since been activated.
		if (e.widget == this.activeShell)
			this.activeShell = null;
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		Logger.debug("widget: "+e.widget);
		if (e.widget == this.activeShell)
			this.activeShell = null;
	}

	@Override
	public void shellDeiconified(ShellEvent e) {		
	}

	@Override
	public void shellIconified(ShellEvent e) {
	}

	public Shell getActiveShell() {
		return activeShell;
	}
}
