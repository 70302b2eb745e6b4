/*
 * Shows the results of the whole pipeline in a single results section titled "Pipeline Output". It
 * implements StageResultView but ignores every viewMode argument, forwarding each display and
 * enable call to that one section and dropping display calls once the panel is disposed. A refresh
 * from the section reruns the entire pipeline through AggregationHost.runPipeline, but only after
 * the section has left its placeholder state, so nothing runs before the first explicit run.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import t3.utils.query.AggregateQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.aq.tabfolder.ContainerTabItem;

/**
 * This results view shows the results of the pipeline.
 */
public class PipelineOutputPanel extends Composite implements StageResultView {
    private AggregationHost builder;
    protected ResultsSection resultsView;


    public PipelineOutputPanel
            (
                    Composite parent,
                    AggregationHost builder,
                    ContainerTabItem callbacks
            ) {
        super(parent, SWT.NONE);
        this.builder = builder;

        setLayout(GridLayoutBuilder.paneDefaults()
                .create()
        );

        buildResultsView(callbacks);
    }


    /**
     * Create the results view.
     */
    private void buildResultsView(ContainerTabItem callbacks) {
        // refresh() is handed in as a callback so a rerun request from the section reruns the
        // whole pipeline.
        resultsView = new PipelineResultsSection(
                this,
                this,
                builder,
                null,
                0,
                () -> refresh(),
                null,
                callbacks
        );

        resultsView.setTitle(
                "Pipeline Output");

        // Fills and grabs all space so the single section covers the whole panel.
        resultsView.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .create());
    }


    // ############################################################################
    // Public API
    // ############################################################################

    @Override
    public void displayData(OpenConnection cnn, PipelineViewMode viewMode) {
        // viewMode is ignored: there is only one section, and input or output requests alike are
        // shown in it.
        if (isDisposed()) return;
        resultsView.displayData(cnn);
    }


    @Override
    public void displayDataThen(OpenConnection cnn, PipelineViewMode viewMode, Runnable callback) {
        if (isDisposed()) return;
        resultsView.displayDataThen(cnn, callback);
    }


    @Override
    public void displayCursor
            (
                    OpenConnection cnn,
                    MongoCursor cursor,
                    Duration queryTime,
                    AggregateQuery query,
                    AggregateQuery modifiedQuery,
                    PipelineViewMode viewMode
            ) {
        if (isDisposed()) return;
        resultsView.displayCursor(cnn, cursor, queryTime, query, modifiedQuery);
    }


    @Override
    public void setStageEnabled(PipelineViewMode viewMode, boolean enabled) {
        // Only the section's execution action is switched; viewMode is again ignored.
        resultsView.setExecutionEnabled(enabled);
    }


    /**
     * Returns true if all stages in the pipeline have been executed (have live
     * results).
     */
    boolean isExecuted() {
        // True once the section has left its placeholder, whether or not any results came back.
        return resultsView.getExecutionState()
                != ExecutionState.ExecutionPlaceholder;
    }


    /**
     * Returns true if all stages have run and there have been produced some
     * results.
     */
    boolean hasResults() {
        return resultsView.getExecutionState()
                == ExecutionState.Results;
    }


    /// Refresh the pipeline.
    void refresh() {
        // A section still on its placeholder has never been run, so refresh does nothing until the
        // first explicit run.
        if (resultsView.getExecutionState()
                == ExecutionState.ExecutionPlaceholder)
            return;

        builder.runPipeline();
    }


    DocsView getDocument() {
        return resultsView.getDocsView();
    }

}
