/*
 * Starts schema analyses and turns selections in an analysis into document queries. startAnalysis
 * builds an AnalysisTask whose callback reports back to the editor, wraps it in an AnalysisFuture
 * stored in the inherited tasks map under that editor, and starts it and a progress monitor on
 * separate threads. The two query methods build a filter document and pass it, with the target tab
 * container, to the inherited consumer, and do nothing when no consumer is set. notifyProgress is
 * called from the monitor thread and passes the counts to the editor on the display thread.
 */
package app.schema.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.SavedAnalysis;
import t3.analysis.AnalysisTask;
import t3.analysis.QueryBuilder;
import app.analysis.ui.AnalysisEditor;
import app.analysis.ui.SchemaAnalyzerBase;
import app.analysis.ui.ValueFilter;
import app.utils.DocumentUtils;
import app.utils.NamedThread;
import app.utils.connman.ConnectionManager;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.TabFolderContainer;

public class SchemaAnalyzer extends SchemaAnalyzerBase
{
    public SchemaAnalyzer(ConnectionManager cm)
    {
        super(cm);
    }

    @Override
    public void startAnalysis(AnalysisEditor item, Shell shell, AnalysisConfig config, String query, String match, SampleMode sampleMode, int sampleSize, boolean compact)
    {
        // A missing shell or editor makes the call a silent no-op; only a missing config is
        // logged.
        if (shell == null) {
            return;
        }

        if (item == null) {
            return;
        }

        if (config == null) {
            Logger.warn("Tried to start an analysis without a source");
            return;
        }

        Display display = shell.getDisplay();
        AnalysisCallback callback = new AnalysisCallback(this, item, display, shell);
        AnalysisTask task = new AnalysisTask(config, query, match, sampleMode, sampleSize, compact, callback);
        // The task is both the Runnable the future executes and the analysis that cancel aborts;
        // the null result makes the future's value null.
        AnalysisFuture taskWrapper = new AnalysisFuture(this, task, null, task);

        // The future is registered before either thread starts, so the entry is in place before
        // any callback can run.
        synchronized (this.tasks) {
            tasks.put(item, taskWrapper);
        }

        new NamedThread(taskWrapper, "analysisTask").start();
        ProgressMonitor monitor = new ProgressMonitor(this, item, task, taskWrapper);
        new NamedThread(monitor, "Analysis Progress Monitor").start();
    }

    @Override
    public void runDocumentQuery(SavedAnalysis analysis, FieldNode definition, Optional<ValueFilter> filter, TabFolderContainer f)
    {
        if (consumer == null) {
            return;
        }

        Document doc = QueryBuilder.buildFilter(analysis, definition, filter);

        consumer.accept(analysis, DocumentUtils.toFilter(doc), f);
    }

    @Override
    public void runFieldQuery(SavedAnalysis analysis, DocumentField selectedNode, TabFolderContainer f)
    {
        if (consumer == null) {
            return;
        }

        Document filter;
        // Matches documents in which the selected path does not exist.
        Document type = new Document(selectedNode.getFullPath(), new Document("$exists", false));
        Object doc = analysis.getInputDoc();

        // A non-empty input document is combined with the missing-field filter, e.g. {"$and":
        // [input, {"a.b": {"$exists": false}}]}; otherwise the missing-field filter is used alone.
        if ((doc instanceof Document) && !((Document) doc).isEmpty()) {
            List<Document> ands = new ArrayList<>();
            ands.add((Document) doc);
            ands.add(type);
            filter = new Document("$and", ands);
        } else {
            filter = type;
        }

        consumer.accept(analysis, DocumentUtils.toFilter(filter), f);
    }

    final void notifyProgress(AnalysisTask analysis, AnalysisEditor item)
    {
        // Both counts are read on the calling thread and captured, so the UI update shows values
        // taken at this moment.
        int progress = analysis.getProcessedCount();
        long count = analysis.getResultCount();

        Display.getDefault().asyncExec(() -> {
            // The editor may be disposed before the queued update runs, so it is checked on the
            // display thread.
            if (SwtUtils.isDisposed(item)) {
                return;
            }

            item.updateProgress(progress, count);
        });
    }
}
