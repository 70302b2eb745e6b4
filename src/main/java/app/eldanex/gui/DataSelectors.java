/*
 * Shows a tab's header of server, database, collection and index, with read-only drop-downs for
 * switching connection and database. The connections on offer sit in a list whose order matches
 * the connection combo's items, and liveConnection is the one in use. setConnection and
 * selectConnection change it, and addConnection changes it only when none is set.
 * refreshConnections and refreshDatabases refill the drop-downs; refreshDatabases reads the names
 * from the server. A user pick updates the header's state and then runs the listeners registered
 * through onConnectionChanged(Runnable) or onDatabaseChanged, while updateContent redraws
 * everything and turns a drop-down with nothing to choose into one disabled entry.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The breadcrumb header above a tab's content: the server, database and (for collection tabs)
 * collection the tab works on, and the index row when the tab names one. When the tab offers
 * several connections or lets the user pick the database, they are chosen in drop-downs.
 */
public class DataSelectors extends NodeHeader implements Stateful {

    /** Longest name shown in full; longer ones are shortened with "...". */
    private static final int DEFAULT_MAX_LENGTH = 60;

    /**
     * Connections offered in the drop-down; their order is the order of the combo's items, so a
     * combo index picks the list entry at the same position. A connection appears once, as each
     * later add checks contains first.
     */
    private final List<OpenConnection> connections = new ArrayList<>();
    /**
     * Run only after the user picks an item in the combo; setConnection and the other programmatic
     * changes don't run them.
     */
    private final List<Runnable> connectionListeners = new ArrayList<>();
    private final List<Runnable> databaseListeners = new ArrayList<>();

    private OpenConnection liveConnection;
    private Combo connectionCombo;
    private Combo databaseCombo;
    private Label collectionText;
    private Label indexText;
    /**
     * One limit for every name passed through shorten; setConnection(connection, maxLength),
     * setDatabaseName and setLabel replace it, and it applies from the next redraw on.
     */
    private int maxLength = DEFAULT_MAX_LENGTH;
    /** The lines of the server's tooltip: server, further detail and a note. */
    private String subtitle;
    private String detail;
    private String footer;

    /**
     * A null connection gives the header no settings and leaves the list empty, so the connection
     * drop-down shows only the label text, or nothing.
     */
    protected DataSelectors(Composite parent, OpenConnection connection, String database, String collection,
            CollectionNodeType type, Optional<String> queryText) {
        super(parent, SWT.NONE, connection == null ? null : connection.getConfig(), database, collection, queryText);
        setLayout(GridLayoutBuilder.create().numColumns(4).margins(0, 0).build());
        liveConnection = connection;
        if (connection != null) {
            connections.add(connection);
        }
        // build comes before updateContent because updateContent returns at once while
        // connectionCombo is null, and that field is set only in createServerComposite.
        build(type);
        updateContent();
    }

    public static DataSelectors create(Composite parent, OpenConnection connection, String database, String collection,
            CollectionNodeType type, Optional<String> queryText) {
        return new DataSelectors(parent, connection, database, collection, type, queryText);
    }

    /**
     * Shows the server, database and collection in the composite.
     */
    public static void fillCollectionInfo(Composite parent, OpenConnection connection, String database,
            String collection, CollectionNodeType type, Optional<String> queryText) {
        // The header takes the parent's full width but no extra height; laying out the parent with
        // all its descendants fits the new rows in.
        create(parent, connection, database, collection, type, queryText)
                .setLayoutData(GridDataBuilder.create().grab(true, false).build());
        parent.layout(true, true);
    }

    @Override
    protected Composite createServerComposite() {
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        // Read-only, so a name can only be picked from the items, never typed, and
        // getSelectionIndex lines up with the list.
        connectionCombo = new Combo(composite, SWT.READ_ONLY);
        connectionCombo.addSelectionListener(new ConnectionSelectionListener());
        return composite;
    }

    @Override
    protected Composite createDatabaseComposite() {
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        databaseCombo = new Combo(composite, SWT.READ_ONLY);
        databaseCombo.addSelectionListener(new DatabaseSelectionListener());
        return composite;
    }

    @Override
    protected Composite createCollectionComposite(CollectionNodeType nodeType) {
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        collectionText = new Label(composite, SWT.NONE);
        return composite;
    }

    @Override
    protected Composite createIndexComposite() {
        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        indexText = new Label(composite, SWT.NONE);
        return composite;
    }

    /** Picks a connection from the drop-down. */
    private class ConnectionSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            int index = connectionCombo.getSelectionIndex();
            // Skips the pick when nothing is selected (-1), or when the combo holds
            // updateContent's single placeholder entry while the list is empty.
            if (index >= 0 && index < connections.size()) {
                liveConnection = connections.get(index);
                // Only the header's saved settings change here; nothing reloads the database
                // drop-down unless a listener run next calls refreshDatabases.
                setConnection(liveConnection.getConfig());
                connectionListeners.forEach(Runnable::run);
            }
        }
    }

    /** Picks a database from the drop-down. */
    private class DatabaseSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // getText is the item as shown; refreshDatabases fills the items with unshortened
            // names, so this is the full database name.
            setDbName(databaseCombo.getText());
            databaseListeners.forEach(Runnable::run);
        }
    }

    public void setConnection(OpenConnection connection) {
        setConnection(connection, maxLength);
    }

    /**
     * @param maxLength the longest name shown in full
     */
    public void setConnection(OpenConnection connection, int maxLength) {
        // The connection becomes current and, if new, joins the list, but the combo's items stay
        // as they are until refreshConnections runs; any text set by setLabel is cleared.
        this.liveConnection = connection;
        this.maxLength = maxLength;
        if (connection != null && !connections.contains(connection)) {
            connections.add(connection);
        }
        setConnection(connection == null ? null : connection.getConfig());
        setConnectionLabel(null);
        refreshServerImage();
        updateContent();
    }

    @Override
    public void onConnectionChanged(Connection2 connection) {
        setConnection(connection);
        refreshName();
        refreshServerImage();
        updateContent();
    }

    /** Offers one more connection to choose from. */
    /**
     * The open connection chosen in the panel (getConnection() gives its saved settings).
     */
    public OpenConnection getLiveConnection() {
        return liveConnection;
    }

    /**
     * Adds without switching: the added connection becomes current only when none is, e.g. the
     * first one added to a header created without a connection.
     */
    public void addConnection(OpenConnection added) {
        if (!connections.contains(added)) {
            connections.add(added);
        }
        if (liveConnection == null) {
            setConnection(added);
        }
    }

    public void selectConnection(OpenConnection selected) {
        setConnection(selected);
        // Refills the combo after setConnection so the selection moves to the new current
        // connection.
        refreshConnections();
    }

    /** Fills the connection drop-down with the connections offered, the current one selected. */
    public void refreshConnections() {
        connectionCombo.removeAll();
        for (OpenConnection each : connections) {
            connectionCombo.add(shorten(each.getDisplayName()));
        }
        // indexOf gives -1 when liveConnection is null or not listed; SWT ignores a select outside
        // the item range, leaving nothing selected.
        connectionCombo.select(connections.indexOf(liveConnection));
        // With one connection the combo is disabled, and the next updateContent then replaces its
        // items with the label text, since it treats a disabled combo as a plain caption.
        connectionCombo.setEnabled(connections.size() > 1);
    }

    /**
     * Fills the database drop-down with the databases of the current connection, read from the
     * server; keeps the current database selected.
     */
    public void refreshDatabases() {
        List<String> names = Collections.emptyList();
        try {
            // If the call throws, names stays empty: the catch only logs, and the drop-down is
            // then cleared.
            names = liveConnection == null ? names : liveConnection.getDatabaseNames();
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not list the databases of {}", liveConnection.getName());
        }
        databaseCombo.setItems(names.toArray(new String[0]));
        // Enabled even when the list is empty, unlike updateContent's single-entry placeholder.
        databaseCombo.setEnabled(true);
        // Example: names [admin, shop] with database shop select index 1; with database gone,
        // admin is selected and becomes the database. With no names the database is kept and
        // nothing is selected. The database listeners run in neither case.
        if (getDbName() != null && names.contains(getDbName())) {
            databaseCombo.select(names.indexOf(getDbName()));
        } else if (!names.isEmpty()) {
            databaseCombo.select(0);
            setDbName(names.get(0));
        }
        showSeparators();
        layout(true, true);
    }

    public void onConnectionChanged(Runnable listener) {
        connectionListeners.add(listener);
    }

    public void onDatabaseChanged(Runnable listener) {
        databaseListeners.add(listener);
    }

    public String getDatabase() {
        return getDbName();
    }

    public void setDatabase(String database) {
        setDbName(database);
        updateContent();
    }

    public void setDatabaseName(String database, int maxLength) {
        this.maxLength = maxLength;
        setDatabase(database);
    }

    public void selectDatabase(String database) {
        setDbName(database);
        // A null database is looked up as an empty item; SWT's select sends no selection event, so
        // the database listeners don't run.
        int index = databaseCombo.indexOf(database == null ? "" : database);
        if (index >= 0) {
            databaseCombo.select(index);
        } else {
            // When the name isn't an item, updateContent turns the combo into one disabled entry
            // holding that name.
            updateContent();
        }
    }

    public void setCollection(String collection) {
        setCollName(collection);
        updateContent();
    }

    /**
     * Shows the database, as {@link #create} takes it (the validator dialog passes its database
     * here too); names longer than maxLength are shortened.
     */
    public void setCollection(String database, int maxLength) {
        setDatabaseName(database, maxLength);
    }

    public void setCollectionName(String collection) {
        setCollection(collection);
    }

    /** Shows the text instead of the connection's name. */
    public void setLabel(String label, int maxLength) {
        // The label shows only while the connection combo is empty or disabled, the case in which
        // updateContent fills it with the label.
        this.maxLength = maxLength;
        setConnectionLabel(label);
        updateContent();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        updateContent();
    }

    public void setDetail(String detail) {
        this.detail = detail;
        updateContent();
    }

    public void setFooter(String footer) {
        this.footer = footer;
        updateContent();
    }

    /**
     * Shows the current server, database, collection and index.
     */
    @Override
    public void updateContent() {
        if (isDisposed() || connectionCombo == null) {
            return;
        }
        // A combo without items, or disabled as with a single connection, is reused as a caption
        // holding the shortened connection label; an enabled list from refreshConnections is left
        // alone.
        if (connectionCombo.getItemCount() == 0 || !connectionCombo.getEnabled()) {
            String label = getConnectionLabel();
            connectionCombo.setItems(shorten(label == null ? "" : label));
            connectionCombo.select(0);
            connectionCombo.setEnabled(false);
        }
        List<String> tooltip = new ArrayList<>();
        // Blank lines are dropped and the rest joined by newlines: subtitle srv, a blank detail
        // and footer note give srv and note on two lines; with none left the tooltip is removed.
        for (String line : new String[] { subtitle, detail, footer }) {
            if (StringUtils.isNotBlank(line)) {
                tooltip.add(line);
            }
        }
        connectionCombo.setToolTipText(tooltip.isEmpty() ? null : String.join("\n", tooltip));
        String database = getDbName() == null ? "" : getDbName();
        // An enabled list holding the database keeps its items and selection; otherwise the combo
        // becomes one disabled entry, e.g. database x over items [admin, shop] leaves just x.
        if (databaseCombo.indexOf(database) < 0) {
            databaseCombo.setItems(shorten(database));
            databaseCombo.select(0);
            databaseCombo.setEnabled(false);
        }
        collectionText.setText(shorten(getCollName() == null ? "" : getCollName()));
        // indexText stays null when createIndexComposite hasn't run; the index text is shown
        // unshortened.
        if (indexText != null) {
            indexText.setText(getQueryText() == null ? "" : getQueryText());
        }
        layout(true, true);
        // the ancestors cached the header's size while its rows were built: they take it again
        getShell().layout(new Control[] { this });
    }

    public void refresh() {
        updateContent();
    }

    private String shorten(String text) {
        // abbreviate needs a width of at least 4, so smaller limits leave the text whole. Example:
        // limit 60 and a 75-character name give its first 57 characters plus ..., 60 in all. text
        // must not be null.
        return text.length() > maxLength && maxLength >= 4 ? StringUtils.abbreviate(text, maxLength) : text;
    }
}
