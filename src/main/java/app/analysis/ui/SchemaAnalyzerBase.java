package app.analysis.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionManager;
import t3.utils.aq.tabfolder.TabFolderContainer;

/**
 * Runs the schema analyses of the analysis editors (one at a time per editor), loads saved
 * analyses, and turns a field of a result into a query on the analysed collection.
 */
public abstract class SchemaAnalyzerBase {

    /** Receives the filter built from a result and shows the matching documents. */
    public interface QueryConsumer {
        void accept(SavedAnalysis analysis, String filter, TabFolderContainer tabs);
    }

    private final ConnectionManager connector;

    /** The running analysis of each editor. */
    protected final Map<AnalysisEditor, Future> tasks = new HashMap<>();

    /** Opens the analysed collection in a collection tab, with the filter in its query. */
    protected QueryConsumer consumer = (analysis, filter, tabs) -> {
        var tab = AppWindow.getInstance().openDocument(analysis.getConnection(), analysis.getGroup(), analysis.getKey(), "schema explorer");
        if (tab != null) {
            tab.setQueryText(filter);
        }
    };

    protected SchemaAnalyzerBase(ConnectionManager connector) {
        this.connector = connector;
    }

    public ConnectionManager getConnector() {
        return connector;
    }

    public abstract void startAnalysis(AnalysisEditor item, Shell shell, AnalysisConfig config, String query, String match,
            SampleMode sampleMode, int sampleSize, boolean compact);

    public abstract void runDocumentQuery(SavedAnalysis analysis, FieldNode definition, Optional<ValueFilter> filter, TabFolderContainer f);

    public abstract void runFieldQuery(SavedAnalysis analysis, DocumentField selectedNode, TabFolderContainer f);

    /** Shows the documents in which the node (a field or one of its types) occurs. */
    public void explore(SavedAnalysis analysis, FieldNode node, Optional<ValueFilter> filter, TabFolderContainer tabs) {
        runDocumentQuery(analysis, node, filter, tabs);
    }

    /** Shows the documents that lack the field. */
    public void exploreDocuments(SavedAnalysis analysis, DocumentField field, TabFolderContainer tabs) {
        runFieldQuery(analysis, field, tabs);
    }

    /** Cancels the running analysis of the editor, if any. */
    public void cancel(AnalysisEditor item) {
        Future task;
        synchronized (tasks) {
            task = tasks.get(item);
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    public boolean isRunning(AnalysisEditor item) {
        synchronized (tasks) {
            return tasks.containsKey(item);
        }
    }

    /** Forgets the editor's analysis once it has ended. */
    public void detach(AnalysisEditor item) {
        synchronized (tasks) {
            tasks.remove(item);
        }
    }
}
