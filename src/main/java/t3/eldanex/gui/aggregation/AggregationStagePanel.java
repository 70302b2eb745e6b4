/*
 * Shows the input and output of one aggregation pipeline stage as two result panes in a split,
 * either of which can be folded into a narrow clickable bar. Display calls from the host are
 * routed by PipelineViewMode to the input or output pane, and refresh requests go back to the
 * AggregationHost with this stage's index. Split orientation and collapse state are kept per panel
 * and also in static fields, so each new panel starts with the arrangement last chosen in any
 * panel. saveSettings and the state-restoring constructor round-trip the pane weights, collapse
 * state and orientation under fixed keys.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsView;
import app.utils.gui.RotatedLabel;
import t3.utils.query.AggregateQuery;
import t3.utils.state.StatefulFactory;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class AggregationStagePanel extends Composite implements StageResultView, Stateful {
    /**
     * Thickness in pixels of the collapsed bar across the split: its width in a horizontal split,
     * its height in a vertical one.
     */
    private static final int COLLAPSED_WIDTH = 20;


    /**
     * Index of the active pane: 0 for input, 1 for output.
     */
    int activeStage = 1;

    private final AggregationHost builder;
    /**
     * Indexed by INPUT_INDEX and OUTPUT_INDEX; buildPanes fills both entries before any other
     * method reads them.
     */
    private final ResultsSection[] stagePanes = new ResultsSection[2];

    private Composite rootPane;
    private Composite paneHost;
    private Composite collapsedPane;
    private SplitPane splitter;
    /**
     * Label on the current collapsed bar, replaced each time collapseStage builds a bar; after
     * restoreSplit it still refers to the disposed label, so users check collapsedPane first.
     */
    RotatedLabel collapsedLabel;

    final PipelineStage stageEntry;
    final ContainerTabItem tabItem;

    private static final int INPUT_INDEX = 0;
    private static final int OUTPUT_INDEX = 1;

    private static final String STATE_TYPE = "AggregationStageResults";

    /// Whether the results view is split horizontally or vertically.
    private boolean horizontalSplit = true;

    /// The orientation of the split, either SWT.VERTICAL or SWT.HORIZONTAL.
    private static int splitOrientation = SWT.HORIZONTAL;

    /// The expand state of this tab.
    private ExpandState expandState;

    /// The expand state of the last tab. New tabs adopt this expand state.
    private static ExpandState savedExpandState = ExpandState.Split;


    // ############################################################################
    // Constructor
    // ############################################################################

    /**
     * Creates the pipeline stage results panel.
     */
    public AggregationStagePanel
            (
                    Composite parent,
                    AggregationHost builder,
                    PipelineStage entry,
                    ContainerTabItem tabItem
            ) {
        super(parent, SWT.NONE);

        this.builder = builder;
        this.stageEntry = entry;
        this.tabItem = tabItem;

        // The composite fills all available space.
        setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        setLayout(GridLayoutBuilder.fillDefaults()
                .create()
        );

        // Order matters: buildPanes creates the splitter and panes that setHorizontalSplit uses,
        // and expandState is copied from the static savedExpandState first so setHorizontalSplit
        // collapses the same pane as the last panel did. For example, with savedExpandState
        // InputCollapsed a new panel calls collapseStage(0, false) and opens showing only the
        // output.
        buildPanes(this);
        expandState = savedExpandState;
        setHorizontalSplit(splitOrientation == SWT.HORIZONTAL);

        // A stage disabled in the pipeline disables both panes.
        setStagesEnabled(entry.isEnabled());
    }


    /**
     * Constructs the result view with the specified instance, and initializes it
     * with the settings from the state.
     */
    AggregationStagePanel
            (
                    AggregationStageResults state,
                    TabContext context
            ) {
        // Each context entry is cast to the type the main constructor needs; an entry of another
        // type throws ClassCastException here.
        this(
                (Composite) context.get("parent"),
                (AggregationHost) context.get("aggregationBuilder"),
                (PipelineStage) context.get("stageEntry"),
                (ContainerTabItem) context.get("tabItem")
        );

        // Each setting is restored in its own try block, so a missing key (unboxing null throws)
        // or an unexpected type skips only that setting and keeps what the main constructor set
        // up.
        try {
            int[] weights = new int[2];
            weights[0] = (Integer) state.get("inputWeight");
            weights[1] = (Integer) state.get("outputWeight");
            splitter.setWeights(weights);
        } catch (Exception ignored) {
        }

        // Get the panel display mode.
        try {
            // An index outside 0 to 2 gives null, which matches no branch and keeps the state
            // adopted from savedExpandState.
            ExpandState dm = ExpandState.fromIndex(
                    (Integer) state.get("expandState"));

            if (dm == ExpandState.InputCollapsed) {
                collapseStage(INPUT_INDEX, false);
            } else if (dm == ExpandState.OutputCollapsed) {
                collapseStage(OUTPUT_INDEX, false);
            } else if (dm == ExpandState.Split) {
                restoreSplit();
            }
        } catch (Exception ignored) {
        }

        // Applied after the expand state because setHorizontalSplit rebuilds the collapsed bar for
        // the restored orientation, which needs expandState already set.
        try {
            horizontalSplit = (Boolean) state.get("horizontalResultsSplit");
            setHorizontalSplit(horizontalSplit);
        } catch (Exception ignored) {
        }

        // Full relayout so the restored weights, bar and orientation show at once.
        layout(true, true);
    }


    // ############################################################################
    // Factory
    // ############################################################################

    /**
     * Creates a new stage results panel.
     */
    public static AggregationStagePanel create
            (
                    Composite parent,
                    AggregationHost builder,
                    PipelineStage stageEntry,
                    ContainerTabItem tabItem
            ) {
        // Panels created through this factory also record their first state (initState); the
        // state-restoring constructor does not call it.
        var panel = new AggregationStagePanel(
                parent,
                builder,
                stageEntry,
                tabItem
        );

        panel.initState();
        return panel;
    }


    // ############################################################################
    // PaneStages
    // ############################################################################

    /**
     * Build the stage panes.
     */
    private void buildPanes(Composite parent) {
        // Widget tree: rootPane holds paneHost, which holds the splitter and, while a pane is
        // collapsed, the collapsed bar as the splitter's sibling.
        rootPane = new Composite(parent, SWT.NONE);
        rootPane.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        rootPane.setLayout(GridLayoutBuilder.swtDefaults()
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create()
        );

        paneHost = new Composite(rootPane, SWT.NONE);
        paneHost.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // paneHost's column count is switched between 1 and 2 by collapseStage and restoreSplit;
        // the spacing separates the bar from the splitter.
        paneHost.setLayout(GridLayoutBuilder.fillDefaults()
                .margins(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .spacing(5, 5)
                .create()
        );

        splitter = new SplitPane(paneHost, SWT.HORIZONTAL);
        splitter.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true)
                .create());

        // Creation order fixes the splitter's child order: the input pane is first and gets
        // weights[0], the output pane second and gets weights[1].
        createStagePane(
                splitter,
                INPUT_INDEX,
                "Stage " + stageEntry.number + ": Input",
                "To see the input for this stage, press the run button immediately above.");


        createStagePane(
                splitter,
                OUTPUT_INDEX,
                "Stage " + stageEntry.number + ": Output",
                "To see the output of this stage, press the run button immediately above.");
    }


    /**
     * Create one of the stage panes.
     */
    private void createStagePane
            (
                    Composite parent,
                    int index,
                    String title,
                    String placeholderMessage
            ) {
        // The pane receives its index so its selection can update activeStage, a refresh action
        // mapping index 0 to PipelineViewMode.Input and 1 to Output, and a collapse action that
        // folds this pane and refreshes the view.
        stagePanes[index] = new StageOutputPanel(
                this,  // passed as owner
                parent,
                builder,
                stageEntry,
                (index == 0)
                        ? SWT.LEFT
                        : SWT.RIGHT,
                () -> refreshStage(
                        (index == 0)
                                ? PipelineViewMode.Input
                                : PipelineViewMode.Output),
                () -> collapseStage(index, true),
                tabItem,
                placeholderMessage,
                index
        );

        stagePanes[index].setTitle(title);
        // Any resize of a pane relays out the whole panel through refreshView.
        stagePanes[index].addListener(SWT.Resize,
                (e) -> refreshView());
    }


    /**
     * Restores split mode, showing both panes.
     */
    final void restoreSplit() {
        // Disposing the bar also disposes its child collapsedLabel; the null tells later collapses
        // and updateLabels that no bar exists.
        if (!SwtUtils.isNullOrDisposed(collapsedPane)) {
            collapsedPane.dispose();
            collapsedPane = null;
        }

        ((GridLayout) paneHost.getLayout()).numColumns = 1;
        // Recorded in the static field too, so panels created afterwards open split; activeStage
        // stays on the pane that was visible.
        expandState = ExpandState.Split;
        savedExpandState = expandState;
        // Passing null clears the maximized pane so both panes show again.
        splitter.setMaximizedControl(null);
        paneHost.layout(true, true);
    }


    /**
     * Returns the opposite index.
     */
    private static int otherIndex(int index) {
        // Any index other than INPUT_INDEX maps to INPUT_INDEX, so 0 gives 1 and 1 gives 0.
        return (index == INPUT_INDEX)
                ? OUTPUT_INDEX
                : INPUT_INDEX;
    }


    /**
     * @param refreshView Whether to refresh the view at the end.
     */
    private void collapseStage(int index, boolean refreshView) {
        // Bar that stands for the collapsed pane.
        ((GridLayout) paneHost.getLayout()).numColumns =
                (horizontalSplit)
                        ? 2
                        : 1;

        // Only one bar exists at a time: an older one is disposed before the new one is built, as
        // when setHorizontalSplit calls this again for an already collapsed pane.
        if (!SwtUtils.isNullOrDisposed(collapsedPane))
            collapsedPane.dispose();

        collapsedPane = new Composite(paneHost, SWT.NONE);

        // The bar grabs space only along the split: in a horizontal split it stretches vertically
        // and is COLLAPSED_WIDTH wide, in a vertical split it stretches horizontally and is
        // COLLAPSED_WIDTH tall; the -1 hint is SWT.DEFAULT, letting that side size itself.
        boolean horizFill = !horizontalSplit;
        boolean vertFill = horizontalSplit;

        collapsedPane.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(horizFill, vertFill)
                .align(SWT.FILL, SWT.FILL)
                // Fixed width of the expand button (bar).
                .hint(
                        (horizontalSplit)
                                ? COLLAPSED_WIDTH
                                : -1,
                        (horizontalSplit)
                                ? -1
                                : COLLAPSED_WIDTH
                )
                .create()
        );


        // Draw the borders of the collapsed bar.
        if (index == 0) {
            // Margins and border flags for index 0 are the ones StageOutputPanel.applyLayout uses
            // for the input pane, and the else branch matches the output pane, so the bar looks
            // like the pane it replaces.
            collapsedPane.setLayout(GridLayoutBuilder.fillDefaults()
                    .extendedMargins(0, 1, 1, 0)
                    .create()
            );

            collapsedPane.addPaintListener(
                    (e) -> SwtUtils.drawBorders(
                            e.gc,
                            collapsedPane,
                            true,
                            false,
                            false,
                            true
                    ));

        } else {
            collapsedPane.setLayout(GridLayoutBuilder.fillDefaults()
                    .extendedMargins(1, 0, 1, 0)
                    .create()
            );

            collapsedPane.addPaintListener(
                    (e) -> SwtUtils.drawBorders(
                            e.gc,
                            collapsedPane,
                            true,
                            false,
                            true,
                            false
                    ));
        }

        // Rotated by -90 degrees in a horizontal split so the title runs along the tall, narrow
        // bar; unrotated in a vertical split.
        collapsedLabel = new RotatedLabel(
                collapsedPane,
                (index == 0)
                        ? "Stage " + stageEntry.number + ": Input"
                        : "Stage " + stageEntry.number + ": Output",
                (horizontalSplit)
                        ? -90f
                        : 0f
        );

        collapsedLabel.setLayoutData(GridDataBuilder.swtDefaults()
                .grab(true, true)
                .align(SWT.FILL, SWT.FILL)
                .create()
        );

        // Clicks on the label go to a RestoreSplitListener that is given this panel.
        collapsedLabel.addMouseListener(new RestoreSplitListener(this));
        collapsedLabel.setToolTipText("Click to expand again");

        // Maximizing the other pane hides the collapsed one inside the splitter. For example,
        // collapseStage(0, true) maximizes stagePanes[1] and sets activeStage to 1.
        splitter.setMaximizedControl(stagePanes[otherIndex(index)]);
        activeStage = otherIndex(index); // The remaining visible pane becomes active.

        // A new bar is the last child of paneHost and so lands after the splitter; for the input
        // pane it is moved before it so the bar sits left or on top, where the input pane was.
        if (index == 0)
            collapsedPane.moveAbove(splitter);

        paneHost.layout(true, true);
        // Recorded statically too, so new panels open with the same pane collapsed.
        expandState = (index == 0)
                ? ExpandState.InputCollapsed : ExpandState.OutputCollapsed;

        savedExpandState = expandState;

        // paneHost is already laid out above; refreshView additionally lays out the whole panel,
        // which the pane's own collapse action requests.
        if (refreshView)
            refreshView();

        // The bar and its label both take the results-section background colour through
        // SwtUtils.applyStyle.
        SwtUtils.applyStyle(collapsedPane, (Runnable) () -> {
            collapsedPane.setBackground(ResultsSection.getBackgroundColor());
            collapsedLabel.setBackground(ResultsSection.getBackgroundColor());
        });
    }


    /**
     * Lays the panes out again after their size or arrangement changed.
     */
    void refreshView() {
        // Lays out this composite and all its descendants, whether or not they changed.
        layout(true, true);
    }


    /**
     * Update the labels in case the stages moved.
     */
    void updateLabels() {
        // Stage numbers change when stages are reordered, so every title is rebuilt from the
        // current stage number.
        stagePanes[0].setTitle("Stage " + stageEntry.number + ": Input");
        stagePanes[1].setTitle("Stage " + stageEntry.number + ": Output");

        // The collapsed bar carries its own copy of the title, so when a bar exists it is renamed
        // as well, with the text for whichever pane is collapsed.
        if (!SwtUtils.isNullOrDisposed(collapsedPane)) {
            if (expandState == ExpandState.InputCollapsed) {
                collapsedLabel.setText(
                        "Stage " + stageEntry.number + ": Input");
            } else if (expandState == ExpandState.OutputCollapsed) {
                collapsedLabel.setText(
                        "Stage " + stageEntry.number + ": Output");
            }
            // Requests a repaint so the rotated label shows the new text.
            collapsedLabel.redraw();
        }
    }


    /**
     * Enable or disable the stages.
     */
    void setStagesEnabled(boolean enabled) {
        // Enables or disables both panes as a whole; setStageEnabled below instead toggles only
        // the run action of one pane.
        stagePanes[0].setEnabled(enabled);
        stagePanes[1].setEnabled(enabled);
    }


    // ############################################################################
    // Public API
    // ############################################################################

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
        // Once the panel is disposed, incoming results are dropped rather than sent to disposed
        // panes.
        if (isDisposed()) return;

        // PipelineViewMode.Input selects the input pane; every other mode, including null, selects
        // the output pane.
        var view = (viewMode == PipelineViewMode.Input)
                ? stagePanes[INPUT_INDEX]
                : stagePanes[OUTPUT_INDEX];

        view.displayCursor(cnn, cursor, queryTime, query, modifiedQuery);
    }


    @Override
    public void displayDataThen(OpenConnection cnn, PipelineViewMode viewMode, Runnable callback) {
        if (isDisposed()) return;
        // Same routing as displayCursor; the callback is handed on to the chosen pane.
        if (viewMode == PipelineViewMode.Input)
            stagePanes[0].displayDataThen(cnn, callback);
        else
            stagePanes[1].displayDataThen(cnn, callback);
    }


    @Override
    public void displayData(OpenConnection cnn, PipelineViewMode viewMode) {
        if (isDisposed()) return;
        if (viewMode == PipelineViewMode.Input)
            stagePanes[0].displayData(cnn);
        else
            stagePanes[1].displayData(cnn);
    }


    @Override
    public void setStageEnabled(PipelineViewMode viewMode, boolean enabled) {
        // Only the chosen pane's execution action is switched, through setExecutionEnabled.
        if (viewMode == PipelineViewMode.Input)
            stagePanes[0].setExecutionEnabled(enabled);
        else
            stagePanes[1].setExecutionEnabled(enabled);
    }


    /**
     * Refresh the pipeline.
     */
    void refresh() {
        // Refreshes whichever pane is active, which is the output pane until another pane is
        // selected or collapsed, since activeStage starts at 1.
        refreshStage(
                (activeStage == INPUT_INDEX)
                        ? PipelineViewMode.Input
                        : PipelineViewMode.Output
        );
    }


    void refreshStage(PipelineViewMode viewMode) {
        // A pane still showing its placeholder has never been run, so refreshing it does nothing;
        // otherwise the host reruns this stage's input or output by the stage's current index. For
        // example, once the output pane has results, refreshStage(Output) calls
        // builder.showStageOutput(stageEntry.getIndex()).
        if (viewMode == PipelineViewMode.Input) {
            if (stagePanes[0].getExecutionState()
                    == ExecutionState.ExecutionPlaceholder)
                return;

            builder.showStageInput(stageEntry.getIndex());

        } else {
            if (stagePanes[1].getExecutionState()
                    == ExecutionState.ExecutionPlaceholder)
                return;

            builder.showStageOutput(stageEntry.getIndex());
        }
    }


    /**
     * Returns true if the active stage has been executed (has live results).
     */
    boolean isStageExecuted() {
        // True for any state but the placeholder, so it can be true while hasStageResults is
        // false.
        return stagePanes[activeStage].getExecutionState()
                != ExecutionState.ExecutionPlaceholder;
    }


    /**
     * Returns true if the active stage has results.
     */
    boolean hasStageResults() {
        // Stricter than isStageExecuted: only the Results state counts.
        return stagePanes[activeStage].getExecutionState()
                == ExecutionState.Results;
    }


    /**
     * Return the currently active document view.
     */
    DocsView getDocument() {
        // Follows activeStage, which StageOutputPanel.onSelected and collapseStage update.
        return stagePanes[activeStage].getDocsView();
    }


    /**
     * Set whether the stages are laid out horizontally (side by side) or vertically
     * (one on top of the other).
     */
    public void setHorizontalSplit(boolean horizontalSplit) {
        // Also sets the static splitOrientation, which the constructor reads, so new panels use
        // the orientation last chosen in any panel.
        if (horizontalSplit) {
            // One to the left of the other.
            splitter.setOrientation(SWT.HORIZONTAL);
            stagePanes[0].setPaneStyle(SWT.LEFT);
            stagePanes[1].setPaneStyle(SWT.RIGHT);
            splitOrientation = SWT.HORIZONTAL;
            this.horizontalSplit = true;
        } else {
            // One on top of the other.
            splitter.setOrientation(SWT.VERTICAL);
            stagePanes[0].setPaneStyle(SWT.TOP);
            stagePanes[1].setPaneStyle(SWT.BOTTOM);
            splitOrientation = SWT.VERTICAL;
            this.horizontalSplit = false;
        }

        splitter.layout(true, true);

        // The bar's size hint, column count and label rotation depend on horizontalSplit, so a
        // collapsed pane is collapsed again to rebuild its bar for the new orientation.
        if (expandState == ExpandState.InputCollapsed) {
            collapseStage(0, false);
        } else if (expandState == ExpandState.OutputCollapsed) {
            collapseStage(1, false);
        } else {
            // Split mode: both panes stay visible.
            refreshView();
        }
    }


    public boolean isHorizontalSplit() {
        return horizontalSplit;
    }


    /**
     * Returns the state of the panel.
     */
    public AggregationStageResults saveSettings() {
        AggregationStageResults results =
                new AggregationStageResults();

        // Save the split state.
        int[] weights = splitter.getWeights();
        // One weight per pane is expected; with any other length both weights are saved as 10,
        // which restores an even split.
        if (weights.length == 2) {
            results.put("inputWeight", weights[0]);
            results.put("outputWeight", weights[1]);
        } else {
            results.put("inputWeight", 10);
            results.put("outputWeight", 10);
        }

        // Stored as 0, 1 or 2 from ExpandState.getIndex; the state constructor converts it back
        // with fromIndex.
        results.put("expandState",
                ExpandState.getIndex(expandState));

        // The keys written here must match those the state-restoring constructor reads.
        results.put("horizontalResultsSplit", horizontalSplit);
        return results;
    }


    // ############################################################################
    // Stateful
    // ############################################################################

    @Override
    public StatefulFactory saveState() {
        // The AggregationStageResults serves as the StatefulFactory; it carries only layout
        // settings, no result data.
        return saveSettings();
    }

}
