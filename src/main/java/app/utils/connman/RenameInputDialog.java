/*
 * Input dialog for renaming a connection-manager node, with a text field that shows the node's
 * current name.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

class RenameInputDialog extends InputDialog {
    final ConnectionInfoBase node;
    final ConnectionManagerBase owner;

    RenameInputDialog(ConnectionManagerBase owner, Shell shell, String title, String message, String initialValue, IInputValidator validator, ConnectionInfoBase node) {
        super(shell, title, message, initialValue, validator);
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void create() {
        // The text widget exists only after super.create(), and the name set here replaces the
        // initialValue passed to the constructor.
        super.create();
        this.getText().setText(this.node.getName());
    }
}
