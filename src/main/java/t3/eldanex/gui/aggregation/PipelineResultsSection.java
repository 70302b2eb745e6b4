/*
 * A results section with no overrides besides its message, so it keeps the default run shortcut
 * and layout of ResultsSection.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import t3.utils.aq.tabfolder.ContainerTabItem;

/**
 * The single results section of PipelineOutputPanel: the output of the whole pipeline.
 */
class PipelineResultsSection extends ResultsSection {
    final PipelineOutputPanel owner;

    PipelineResultsSection(PipelineOutputPanel owner, Composite parent, AggregationHost host, PipelineStage stageEntry,
                           int paneStyle, Runnable callback, Runnable collapseCallback, ContainerTabItem tabItem) {
        super(parent, host, stageEntry, paneStyle, callback, collapseCallback, tabItem);
        this.owner = owner;
    }

    @Override
    protected String getTitle() {
        // Shown before the first run, and again whenever displayData resets the section.
        return "To see the output of the pipeline, press the run button immediately above.";
    }
}
