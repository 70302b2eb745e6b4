/*
 * Offers to import a connection string found on the clipboard whenever the connection manager's
 * shell is activated. On deactivation it records in the dialog whether the shell had any child
 * shells open. On activation, and only in folder view, it reads the clipboard and skips text equal
 * to the last text seen. Otherwise it parses the text, and if the result is a valid connection and
 * no child shell was open, it asks the user and schedules the import on the UI thread. Any
 * exception along the way is swallowed, so a failed read or parse shows nothing.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

class ClipboardPromptListener extends ShellAdapter {
	
	final Shell shell;
	final ConnectionManagerDialog manager;
	
	ClipboardPromptListener(ConnectionManagerDialog manager, Shell shell) {
		super();
		this.manager= manager;
		this.shell= shell;
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		// getShells lists this shell's child shells, so an open child dialog at deactivation time
		// suppresses the prompt on the next activation.
		Shell[] shs= shell.getShells();
		manager.noChildShells= shs.length == 0;
	}
	
	@Override
	public void shellActivated(ShellEvent e) {
		if (!manager.isFolderView()) {
			/* avoid import prompt when not on folder view */
			return;
		}
		try {
			String ct= ClipboardUtil.getText();
			// The static last-seen text is updated before parsing, so the same clipboard contents
			// are considered once, whether or not they turn out to be a connection string.
			if (ct.equals(ConnectionManagerDialog.lastClipboardText)) {
				return;
			}
			ConnectionManagerDialog.lastClipboardText= ct;
			Connection2 ci= (Connection2) ConnectionStringCodec.parseConnectionString(ct).getKey();
			
			if (ci != null && !ci.isInvalid()) {
				if (manager.noChildShells && promptImport()) {
					// The import is queued with runLater on the dialog's shell rather than run
					// inside the activation event, and it receives the stored clipboard text along
					// with the parsed connection.
					SwtUtils.runLater(manager.getShell(), () -> {
						ConnectionManager.getInstance().importConnection(ci, ConnectionManagerDialog.lastClipboardText);
					});
				}
			}
		} catch (Exception x) {}
	}

	private boolean promptImport() {
		Shell parent= shell;
		// Only button index 0, the OK label, counts as consent; any other result means no import.
		return DialogUtils.showRememberable(parent, 
				"New connection was detected", buildPromptContent(),
				5, "create_new_connection_from_clipboard", 
				new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
	}

	/**
	 * The dialog calls the returned function with its own parent, so the body is built inside the
	 * prompt as a wrapping label that spans four grid columns.
	 */
	private Function<Composite, Composite> buildPromptContent() {
		return parent -> {
			Composite c= new Composite(parent, SWT.NONE);
			c.setLayout(GridLayoutBuilder.create().build());
			Label l= new Label(c, SWT.WRAP);
			l.setText(AppInfo.getName() + " detected a connection string on the clipboard.\nWould you like to import it?\n");
			l.setLayoutData(GridDataBuilder.create().span(4, 1).grab(true, false).build());
			return c;
		};
	}
}
