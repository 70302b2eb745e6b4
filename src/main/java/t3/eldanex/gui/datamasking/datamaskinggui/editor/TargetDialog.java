/*
 * Picks a connection, a database name and a collection name and returns them as a CollectionRef.
 * createDialogArea fills a read-only combo from the connection manager's connections, preselects
 * the connection of the initial reference, and prefills both text fields from it; the role only
 * chooses the title. okPressed checks the input and, when createEnabled is false, checks that the
 * collection exists on the connection before it sets selection and closes. getSelection stays null
 * until that succeeds, and also after a cancel.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Picks the connection, database and collection of a data masking unit's source or target,
 * starting on the given collection.
 */
public class TargetDialog extends Dialog
{
    private final CollectionRole role;
    private final CollectionRef initial;
    /**
     * Whether a collection that does not exist yet may be picked.
     */
    private boolean createEnabled = true;
    /**
     * Filled in createDialogArea; combo item i is connections.get(i), which okPressed uses to map
     * the selected index back to an id.
     */
    private List<Connection2> connections;
    private Combo connectionCombo;
    private Text databaseText;
    private Text collectionText;
    private CollectionRef selection;

    public TargetDialog(Shell shell, CollectionRole role, CollectionRef initial)
    {
        super(shell);
        this.role = role;
        this.initial = initial;
    }

    public void setCreateEnabled(boolean createEnabled)
    {
        this.createEnabled = createEnabled;
    }

    /**
     * The collection picked, or null before OK was pressed.
     */
    public CollectionRef getSelection()
    {
        return selection;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(role == CollectionRole.SOURCE ? "Data Masking: Source" : "Data Masking: Target");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
        new Label(area, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(area, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        connections = ConnectionManager.getInstance().getConnections().stream().collect(Collectors.toList());
        for (Connection2 connection : connections) {
            connectionCombo.add(connection.getDisplayName());
            if (initial != null && connection.getId().equals(initial.getConnectionId())) {
                // getItemCount() - 1 is the index of the item just added; with no matching id the
                // combo stays unselected and OK then refuses.
                connectionCombo.select(connectionCombo.getItemCount() - 1);
            }
        }
        new Label(area, SWT.NONE).setText("Database:");
        databaseText = new Text(area, SWT.BORDER);
        databaseText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());
        new Label(area, SWT.NONE).setText("Collection:");
        collectionText = new Text(area, SWT.BORDER);
        collectionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        if (initial != null) {
            // A null schema or name shows as an empty field, which okPressed then rejects.
            databaseText.setText(initial.getSchema() == null ? "" : initial.getSchema());
            collectionText.setText(initial.getName() == null ? "" : initial.getName());
        }
        return area;
    }

    @Override
    protected void okPressed()
    {
        String database = databaseText.getText().trim();
        String collection = collectionText.getText().trim();
        // Names are trimmed first, so "  " counts as empty; the error keeps the dialog open
        // because super.okPressed() is not reached.
        if (connectionCombo.getSelectionIndex() < 0 || database.isEmpty() || collection.isEmpty()) {
            DialogUtils.showError(getShell(), "Select collection", "Select a connection and enter a database and a collection.");
            return;
        }
        UUID connectionId = connections.get(connectionCombo.getSelectionIndex()).getId();
        if (!createEnabled) {
            // Without create the collection must already be on the connection.
            OpenConnection connection = ConnectionManager.getInstance().loadConnection(connectionId, true);
            // A connection that cannot be loaded fails this check in the same way as a collection
            // name missing from the listed ones.
            if (connection == null || !connection.listCollectionsSync(database, false).contains(collection)) {
                DialogUtils.showError(getShell(), "Select collection", "The collection " + database + "." + collection + " does not exist.");
                return;
            }
        }
        // Reached only after every check passes, so selection is non-null only when the dialog
        // closes with OK.
        selection = CollectionRef.of(connectionId, database, collection);
        super.okPressed();
    }
}
