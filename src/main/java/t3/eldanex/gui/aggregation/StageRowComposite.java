/*
 * Shows one pipeline stage as a ResultsSection at a given row of an AggregationStageTab. It
 * supplies the section's title and stage, adds shortcuts that show the stage's input or output,
 * and records its row in the tab when activated. Row 0 and later rows differ only in their margins
 * and painted border sides.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.widgets.Composite;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;

/** Stage view placed at a given position within an AggregationStageTab. */
class StageRowComposite extends ResultsSection {
  final String title;
  /**
   * Row index within the tab. Row 0 gets its own margins and border sides, and the value is copied
   * to the tab's visibleSectionIndex on activation.
   */
  final int position;
  final AggregationStageTab parent;
  
  StageRowComposite(
      AggregationStageTab tab,
      Composite parent, 
      AggregationHost ph,  
      PipelineStage stage,
      int mode,
      Runnable prevMethod,
      Runnable nextMethod,
      ContainerTabItem callbacks,
      String title,
      int position)
  {
    super(parent, ph, stage, mode, prevMethod, nextMethod, callbacks);
    
    this.parent = tab;
    this.title = title;
    this.position = position;
  }
  
  @Override
  protected String getTitle() {
    return title;
  }
  
  @Override
  protected PipelineStage getStageEntry() {
    return stageEntry;
  }
  
  @Override
  protected void configureMenu(ShortcutTable shortcuts) {
    super.configureMenu(shortcuts);
    
    // Both handlers read stageEntry when the key fires and pass its index to the host; they are
    // added after the bindings set up by super.configureMenu.
    shortcuts.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE).bindRunnable(() -> {
      host.showInputToStage(stageEntry.getIndex());
    });
         
    shortcuts.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).bindRunnable(() -> {
      host.showOutputFromStage(stageEntry.getIndex());
    });
  }
  
  @Override
  protected void onSelected() {
    super.onSelected();
    // This runs after the inherited selection handling, so the tab's visibleSectionIndex ends up
    // holding the row of the last activated section.
    parent.visibleSectionIndex = position;
  }

  @Override
  protected void applyLayout() {
    // Row 0 swaps the first two margin values and the last two border flags of the other rows.
    if (position == 0) {
      setLayout(GridLayoutBuilder.create().margins(0, 1, 1, 0).build());
      addPaintListener(e -> {
        SwtUtils.drawBorder(e.gc, this, true, false, false, true);
      });
    } else {
      setLayout(GridLayoutBuilder.create().margins(1, 0, 1, 0).build());
      addPaintListener(e -> {
        SwtUtils.drawBorder(e.gc, this, true, false, true, false);
      });
    }
  }
}
