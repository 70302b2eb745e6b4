/*
 * Holds the fixed settings of one index edit dialog (create or edit mode, read-only flag, server
 * version, options spec, index name, and the derived button label and title) together with the
 * mutable IndexDefinition model that the panels read and write. Panels report edits through the
 * two notify methods, which dispatch events through the inherited EventDispatcher.
 */
package t3.eldanex.gui.index2;

import static t3.eldanex.gui.index.IndexEventType.INDEX_INFO_CHANGED;
import static t3.eldanex.gui.index.IndexEventType.INDEX_INFO_CHANGED_FORCEFUL;

import t3.eldanex.gui.migration.EventDispatcher;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.RootNode;

public class IndexEditState extends EventDispatcher {
    /**
     * Model shared by the panels; it is null until setChangeListener is called, so it has to be
     * set before any panel that reads it builds its controls.
     */
    private IndexDefinition changeListener;
    private final boolean createMode;
    private final boolean readOnly;
    private final MongoServerVersion serverVersion;
    private final RootNode indexSpec;
    private final String indexName;
    private final String confirmLabel;
    private String title;
    private final boolean allowDetails;

    public IndexEditState(boolean createMode, boolean readOnly, MongoServerVersion serverVersion, RootNode optionsSpec, String indexName, boolean allowDetails, boolean clustered) {
        this.createMode = createMode;
        this.readOnly = readOnly;
        this.serverVersion = serverVersion;
        this.indexSpec = optionsSpec;
        this.indexName = indexName;
        // Read-only decides the button label and create mode decides the title: createMode and
        // readOnly both true give "OK" and "Add index"; both false give "Drop and recreate index"
        // and "Edit index".
        this.confirmLabel = readOnly ? "OK" : createMode ? "Create index" : "Drop and recreate index";
        this.title = createMode ? "Add index" : readOnly ? "View details" : "Edit index";
        // Clustered indexes get a suffix, for example "Edit index (Clustered Index)".
        if (clustered) {
            this.title = this.title + " (Clustered Index)";
        }

        this.allowDetails = allowDetails;
    }

    /**
     * Defaults clustered to false, so the title has no suffix.
     */
    public IndexEditState(boolean createMode, boolean readOnly, MongoServerVersion serverVersion, RootNode optionsSpec, String indexName, boolean allowDetails) {
        this(createMode, readOnly, serverVersion, optionsSpec, indexName, allowDetails, false);
    }

    public void setChangeListener(IndexDefinition changeListener) {
        this.changeListener = changeListener;
    }

    public IndexDefinition getChangeListener() {
        return this.changeListener;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public boolean isCreateMode() {
        return this.createMode;
    }

    public MongoServerVersion getServerVersion() {
        return this.serverVersion;
    }

    public RootNode getIndexSpec() {
        return this.indexSpec;
    }

    public String getConfirmLabel() {
        return this.confirmLabel;
    }

    public String getTitle() {
        return this.title;
    }

    public String getIndexName() {
        return this.indexName;
    }

    public boolean isAllowDetails() {
        return this.allowDetails;
    }

    public boolean isServerVersionAtLeast44() {
        return this.serverVersion.isAtLeast(MongoServerVersion.ofMajorMinor(4, 4));
    }

    public void notifyIndexInfoChanged() {
        dispatch(INDEX_INFO_CHANGED);
    }

    /**
     * Dispatches a different event type from notifyIndexInfoChanged, so listeners can tell the two
     * kinds of change apart.
     */
    public void notifyIndexInfoChangedForced() {
        dispatch(INDEX_INFO_CHANGED_FORCEFUL);
    }
}
