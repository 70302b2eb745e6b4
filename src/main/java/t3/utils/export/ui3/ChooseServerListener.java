/*
 * Handles the Choose button: it first runs the supplied action, then opens the connection chooser
 * on the composite's shell and, when a connection is picked, shows its description in the path
 * label and hands it to the consumer.
 */
package t3.utils.export.ui3;

import java.util.function.Consumer;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;

class ChooseServerListener extends SelectionAdapter {

    final Runnable onChoose;

    final CLabel pathLabel;

    final Consumer consumer;

    final ServerChooserComposite chooser;

    ChooseServerListener(ServerChooserComposite composite, Runnable schemaSelectionAction, CLabel pathLabel,
            Consumer connectionAction) {
        chooser = composite;
        onChoose = schemaSelectionAction;
        this.pathLabel = pathLabel;
        consumer = connectionAction;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        onChoose.run();

        ConnectionManager cm = ConnectionManager.getInstance();
        Connection2 connection = cm.chooseConnection(chooser.getShell());
        // A null result, such as a cancelled chooser, leaves label and consumer untouched, though
        // onChoose has already run.
        if (connection != null) {
            pathLabel.setText(connection.getDescription());
            consumer.accept(connection);
        }
    }
}
