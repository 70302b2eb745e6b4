/*
 * One of the two result panes of an AggregationStagePanel, with stageIndex 0 for input and 1 for
 * output. On top of ResultsSection it binds four stage commands (show input, show output, move
 * down, move up) that act on this pane's stage through the host. Selecting the pane makes it the
 * owner's active pane, and its margins and borders are mirrored by index so input and output panes
 * face each other.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

class StageOutputPanel extends ResultsSection {
    /**
     * Holds the placeholderMessage argument, which getTitle returns.
     */
    final String title;
    /**
     * 0 for the input pane and 1 for the output pane, as assigned by
     * AggregationStagePanel.createStagePane.
     */
    final int stageIndex;
    final AggregationStagePanel owner;


    StageOutputPanel
            (
                    AggregationStagePanel owner,
                    Composite parent,
                    AggregationHost builder,
                    PipelineStage stageEntry,
                    int typeFlags,
                    Runnable callback,
                    Runnable collapseCallback,
                    ContainerTabItem tabGroup,
                    String placeholderMessage,
                    int stageIndex
            ) {
        super(
                parent,
                builder,
                stageEntry,
                typeFlags,
                callback,
                collapseCallback,
                tabGroup
        );

        // The superclass calls the overrides below only after this constructor has finished.
        this.owner = owner;
        this.title = placeholderMessage;
        this.stageIndex = stageIndex;
    }


    /**
     * The superclass calls these overrides once construction has finished, so they may rely on
     * the fields assigned above.
     */
    @Override
    protected String getTitle() {
        return title;
    }


    @Override
    protected PipelineStage getStageEntry() {
        return stageEntry;
    }


    @Override
    protected void configureMenu(ShortcutTable bindings) {
        // Base bindings come first, then the four stage commands; the show commands pass the
        // stage's index and the move commands the stage entry itself, both read when the command
        // runs.
        super.configureMenu(bindings);

        bindings.createForBinding(
                CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE
        ).bindRunnable(
                () -> {
                    this.host.showStageInput(stageEntry.getIndex());
                }
        );


        bindings.createForBinding(
                CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE
        ).bindRunnable(
                () -> {
                    this.host.showStageOutput(stageEntry.getIndex());
                }
        );

        bindings.createForBinding(
                CommandId.AGGREGATION_MOVE_STAGE_DOWN
        ).bindRunnable(
                () -> {
                    this.host.moveStageDown(stageEntry);
                }
        );

        bindings.createForBinding(
                CommandId.AGGREGATION_MOVE_STAGE_UP
        ).bindRunnable(
                () -> {
                    this.host.moveStageUp(stageEntry);
                }
        );
    }


    @Override
    protected void onSelected() {
        super.onSelected();
        // Runs after the base selection handling and points the owner's refresh and getDocument at
        // the pane last selected.
        owner.activeStage = stageIndex;
    }


    @Override
    protected void applyLayout() {
        // Index 0 and index 1 use mirrored margins and border flags, the same pairs
        // AggregationStagePanel uses for the collapsed bar of that pane.
        if (stageIndex == 0) {
            setLayout(GridLayoutBuilder.paneDefaults()
                    .extendedMargins(0, 1, 1, 0)
                    .create()
            );

            addPaintListener(
                    (e) -> SwtUtils.drawBorders(
                            e.gc,
                            this,
                            true,
                            false,
                            false,
                            true
                    ));

        } else {
            setLayout(GridLayoutBuilder.paneDefaults()
                    .extendedMargins(1, 0, 1, 0)
                    .create()
            );

            addPaintListener(
                    (e) -> SwtUtils.drawBorders(
                            e.gc,
                            this,
                            true,
                            false,
                            true,
                            false
                    ));
        }
    }

}
