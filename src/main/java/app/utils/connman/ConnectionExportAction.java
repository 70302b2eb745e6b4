package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The connection manager's export: writes the chosen connections to a file as connection
 * strings (with or without user names, passwords and folders), which the manager's import reads
 * back.
 */
public class ConnectionExportAction extends BaseDialog {

    private final ConnectionManagerBase manager;
    private final List<Connection2> connections = new ArrayList<>();
    private Button usernameCheck;
    private Button passwordCheck;
    private Button folderCheck;

    public ConnectionExportAction(Shell parentShell, ConnectionManagerBase manager) {
        super(parentShell, false);
        this.manager = manager;
        setDialogTitle("Export Connections");
    }

    public void setConnections(Collection connections) {
        this.connections.clear();
        for (Object connection : connections) {
            this.connections.add((Connection2) connection);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().build());
        usernameCheck = check(area, "Include user names", true);
        passwordCheck = check(area, "Include passwords", false);
        folderCheck = check(area, "Include folders", true);
        return area;
    }

    private static Button check(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    /**
     * Asks for the file and writes the connections into it; the dialog stays open when the user
     * cancels the file choice.
     */
    @Override
    protected void okPressed() {
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFileName("connections.txt");
        fileDialog.setOverwrite(true);
        String file = fileDialog.open();
        if (file == null) {
            return;
        }
        try {
            export(Path.of(file), usernameCheck.getSelection(), passwordCheck.getSelection(), folderCheck.getSelection());
        } catch (IOException e) {
            Logger.error(e, "Could not export the connections to {}", file);
            DialogUtils.showError(getShell(), "Export Connections", "The connections could not be written.", e);
            return;
        }
        super.okPressed();
    }

    /**
     * Writes the connections to the file, one connection string each, with the program's own
     * options (name, colour, SSH...).
     */
    void export(Path file, boolean withUsername, boolean withPassword, boolean withFolders) throws IOException {
        String text = ConnectionStringCodec.exportConnections(connections, id -> manager.getConnectionTree().get((UUID) id),
                withUsername, withPassword, withFolders, true);
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }
}
