/*
 * Runs an action once, when the application window's shell closes, and only if the close was not
 * vetoed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class RemoveOnCloseListener extends ShellAdapter {
	final AppWindow shellHost;
	final Runnable action;
	
	RemoveOnCloseListener(AppWindow shellHost,Runnable action) {
		this.shellHost = shellHost;
		this.action = action;
	}
	
	public void shellClosed(ShellEvent event) {
		// Removing itself first makes it fire at most once, even when a vetoed close skips the
		// action.
		shellHost.shell.removeShellListener(this);
		if (event.doit) action.run();
	}
}
