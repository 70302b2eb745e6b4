package app.utils.connman;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The connection manager's import: reads connections from a file of exported connection strings
 * or from another client's saved connections (MongoVue, Compass) and adds them to the folder.
 */
public class ConnectionImportAction extends BaseDialog {

    static final String FROM_FILE = "Connection strings file (exported)";

    private final Connection2 folder;
    private Combo sourceCombo;

    public ConnectionImportAction(Shell parentShell, ConnectionManagerBase manager, Connection2 folder) {
        super(parentShell, false);
        this.folder = folder;
        setDialogTitle("Import Connections");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().columns(2).build());
        sourceCombo = new Combo(area, SWT.READ_ONLY);
        sourceCombo.setItems(FROM_FILE, MongoVueImportSource.getInstance().getName(),
                CompassConnectionSource.getInstance().getSourceName());
        sourceCombo.select(0);
        sourceCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Button importButton = new Button(area, SWT.PUSH);
        importButton.setText("&Import");
        importButton.addSelectionListener(new CallbackSelectionAdapter(this));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
    }

    /**
     * Imports from the chosen source and tells how many connections were added.
     */
    void apply() {
        List<Connection2> connections = read(sourceCombo.getSelectionIndex());
        if (connections == null) {
            return;
        }
        add(connections);
        DialogUtils.showInfo(getShell(), "Import Connections", connections.size() + " connection(s) imported.");
    }

    /**
     * The connections of the source at the index (see the combo); null when the user cancels the
     * file choice or the file can't be read (said in a dialog).
     */
    private List<Connection2> read(int source) {
        if (source == 1) {
            List<Connection2> connections = new ArrayList<>();
            MongoVueImportSource.getInstance().getConnections().forEach(c -> connections.add((Connection2) c));
            return connections;
        }
        if (source == 2) {
            return CompassConnectionSource.getInstance().getConnections();
        }
        String file = new FileDialog(getShell(), SWT.OPEN).open();
        if (file == null) {
            return null;
        }
        try {
            return parse(Files.readString(Path.of(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error(e, "Could not import the connections of {}", file);
            DialogUtils.showError(getShell(), "Import Connections", "The file could not be read.", e);
            return null;
        }
    }

    /**
     * The connections of a file written by the manager's export.
     */
    static List<Connection2> parse(String text) {
        List<Connection2> connections = new ArrayList<>();
        for (Object entry : ConnectionStringCodec.parseConnectionStrings(text)) {
            connections.add((Connection2) ((Pair) entry).getKey());
        }
        return connections;
    }

    /**
     * Adds the connections to the folder, each under a new id; gives how many were added.
     */
    int add(List<Connection2> connections) {
        for (Connection2 connection : connections) {
            connection.setParentId(folder.getId());
            ConnectionManager.getInstance().importConnection(connection, null);
        }
        return connections.size();
    }
}
