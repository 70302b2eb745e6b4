package t3.sharing;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionInfoBase;

/**
 * Asks the user to confirm sharing connections: their server details go to the recipients.
 * {@link #open()} returns OK only when the user confirms.
 */
public class ConnectionCheckDialog extends MessageDialog {

	public ConnectionCheckDialog(Shell shell, List<? extends ConnectionInfoBase> connections) {
		super(shell, "Share connection", null,
			"The server details of the following connection(s) will be shared with the recipients:\n\n"
				+ connections.stream().map(ConnectionInfoBase::getName).collect(Collectors.joining("\n"))
				+ "\n\nDo you want to continue?",
			QUESTION, 0, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
	}
}
