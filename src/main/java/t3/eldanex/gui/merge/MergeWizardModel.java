package t3.eldanex.gui.merge;

import java.util.ArrayList;

import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.RootNode;
import t3.eldanex.gui.reschema.MergeQuery;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.eldanex.gui.reschema.SourceItem;

/**
 * What the merge wizard works on: the Reschema source (its connection, database, collection and
 * scanned schema), the chosen mode, the merge and the scan settings.
 */
public class MergeWizardModel {
    private final OpenConnection connection;
    private final String database;
    private final String collection;
    private final RootNode localRoot;
    private final SourceItem sourceData;
    private final ScanSettings scanSettings;
    private final MergeSpec mergeSpec;
    private MergeSourceMode sourceMode = MergeSourceMode.MERGE;

    /**
     * A model with no source yet: only {@link #getModel()} is of use.
     */
    public MergeWizardModel() {
        this(null, null, null, null, null, new ScanSettings());
    }

    /**
     * @param scanSettings the scan settings the wizard changes
     */
    public MergeWizardModel(OpenConnection connection, String database, String collection, RootNode localRoot,
            SourceItem sourceData, ScanSettings scanSettings) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.localRoot = localRoot;
        this.sourceData = sourceData;
        this.scanSettings = scanSettings;
        this.mergeSpec = new MergeSpec(sourceData instanceof MergeQuery
                ? ((MergeQuery) sourceData).getMergeFields() : new ArrayList<>());
    }

    /** The connections a new source (or other target) is picked from. */
    public ConnectionManager getModel() {
        return ConnectionManager.getInstance();
    }

    public OpenConnection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** The scanned schema of the source. */
    public RootNode getLocalRoot() {
        return localRoot;
    }

    /** The source as it is now. */
    public SourceItem getSourceData() {
        return sourceData;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public MergeSpec getMergeSpec() {
        return mergeSpec;
    }

    public MergeSourceMode getSourceMode() {
        return sourceMode;
    }

    public void setSourceMode(MergeSourceMode sourceMode) {
        this.sourceMode = sourceMode;
    }
}
