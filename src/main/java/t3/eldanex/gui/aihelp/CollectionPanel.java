package t3.eldanex.gui.aihelp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.OpenConnection;
import t3.eldanex.gui.ai.AiHelperState;
import t3.utils.export.ExportSource;
import t3.utils.export.collections.CollectionItem;
import t3.utils.widgets.GridDataBuilder;

/**
 * The collections that the helper asks about, above the question: their names, and the source
 * (connection, database, collection) of the tab the helper belongs to.
 */
class CollectionPanel extends Composite {
    private final Object caller;
    private final Runnable onChanged;
    private final Runnable onSourceChanged;
    private final List<CollectionItem> items = new ArrayList<>();
    private final Label collectionsLabel;
    private OpenConnection connection;
    private UUID sessionId;
    private String database;
    private String collection;

    CollectionPanel(Composite parent, Object caller, OpenConnection connection, Runnable onChanged, Runnable onSourceChanged) {
        super(parent, SWT.NONE);
        this.caller = caller;
        this.connection = connection;
        this.onChanged = onChanged;
        this.onSourceChanged = onSourceChanged;
        collectionsLabel = new Label(this, SWT.WRAP);
        collectionsLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    }

    List<CollectionItem> getItems() {
        return items;
    }

    void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    void setConnection(OpenConnection connection) {
        this.connection = connection;
    }

    /** The helper's source changed to the collection of the connection. */
    void setConnection(OpenConnection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        load();
        onSourceChanged.run();
        onChanged.run();
    }

    /** The source of the helper: its connection's name, database and collection. */
    ExportSource getSource() {
        return new ExportSource(connection == null ? null : connection.getName(), database, collection);
    }

    /** Shows the collections asked about. */
    void load() {
        collectionsLabel.setText(items.isEmpty() ? "No collection chosen"
                : "Collections: " + items.stream().map(CollectionItem::getCollectionName).collect(Collectors.joining(", ")));
        refresh();
        layout(true, true);
    }

    /** Tells the helpers whether there are collections to ask about. */
    void refresh() {
        AiHelperState.setCollectionChosen(!items.isEmpty());
    }
}
