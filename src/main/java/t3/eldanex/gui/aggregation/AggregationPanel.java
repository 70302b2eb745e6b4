/*
 * Builds the pipeline view and forwards user actions to the AggregationHost. A bordered panel
 * holds a toolbar above a stack of two cards: the checkbox table of stages and a single-stage
 * panel that the owner supplies. Toolbar items, the context menu, check boxes, selection changes,
 * key shortcuts and drag and drop are each wired to a listener class or lambda that calls an owner
 * method. The table gets its rows from owner.stages when its input is set. updateButtons
 * recomputes toolbar enablement from the current table selection whenever it is called.
 */
package t3.eldanex.gui.aggregation;

import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/** Panel listing the stages of the pipeline, with a toolbar for adding, removing and moving stages.
 */
public class AggregationPanel extends Composite {
  /**
   * Host that performs the add, remove, move, run and show actions; it is package-visible so
   * helper listeners can reach it through panel.owner.
   */
  final AggregationHost owner;
  /**
   * Key bindings built by createShortcutTable. Both the traverse listener and onKeyPressed consult
   * them, so a bound key is first kept from moving focus and then dispatched.
   */
  private final ShortcutTable shortcutTable;

  /**
   * Viewer over the stage table; each row's data is a PipelineStage, which getSelectedStage reads
   * back.
   */
  protected CheckboxTableViewer stageViewer;
  /**
   * The two cards of the stack. tablePanel must contain only the table, because TableColumnLayout
   * lays out its composite's single table.
   */
  protected Composite tablePanel, stagePanel;
  /**
   * Only the control set as topControl is shown, and a change to it takes effect only after
   * cardPanel.layout is called.
   */
  protected StackLayout stackLayout;
  protected Composite cardPanel;
  /**
   * Kept as fields so updateButtons can toggle them; addItem is not among the items it changes.
   */
  protected ToolItem addItem, duplicateItem, moveUpItem, moveDownItem, deleteItem;
  
  /**
   * Order matters here. createTablePanel must run before showTablePanel, which uses stackLayout
   * and cardPanel. shortcutTable is assigned last, which works because the traverse lambda reads
   * the field when an event arrives, not when it is registered.
   */
  public AggregationPanel(Composite parent, AggregationHost owner) {
    super(parent, SWT.NONE);
    this.owner = owner;
    
    // One column with zero spacing and margins, so the bordered main panel fills this composite
    // edge to edge.
    setLayout(GridLayoutBuilder.createBlank().spacing(0, 0).margins(0, 0, 0, 0).marginSize(0, 0).columns(1).build());
    createTablePanel(this);
    showTablePanel();

    shortcutTable = createShortcutTable();
  }
  
  /** Switches the view to the panel of the single selected stage */
  void showStagePanel() {
    stackLayout.topControl = stagePanel;
    // layout(true) is what makes StackLayout hide the old card and show the new one; without it
    // the switch is not visible.
    cardPanel.layout(true);
  }
    
  /** Switches the viewer to list each stage in the pipeline in a tabular format */
  void showTablePanel() {
    stackLayout.topControl = tablePanel;
    cardPanel.layout(true);
  }
    
    /** Returns the currently selected stage of the pipeline, or null if none is selected. */
    PipelineStage getSelectedStage() {
      PipelineStage stage = null;
      // If several rows are selected, only the first one is used.
      if (stageViewer.getTable().getSelection().length > 0) {
        // JFace stores each row's element as the TableItem data, so the cast yields the element
        // the content provider supplied.
        stage = (PipelineStage) stageViewer.getTable().getSelection()[0].getData();
      }
      return stage;
    }

    private void createTablePanel(Composite parent) {
      // Set up the table panel that will contain the tools and table
      Composite mainPanel = new Composite(parent, SWT.BORDER);
      // The panel grabs space in both directions so it takes the whole area of the parent's
      // one-column grid.
      mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      mainPanel.setLayout(GridLayoutBuilder.create().spacing(0, 0).build());

      // Create the toolbar
      createToolbar(mainPanel);

      // The stage panel and stage list will appear within a StackLayout, 
      // keeping everything else in the view while switching between them.  
      cardPanel = new Composite(mainPanel, SWT.NONE);
      // The card panel grabs all remaining space below the toolbar, which does not grab
      // vertically.
      cardPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
      stackLayout = new StackLayout();
      cardPanel.setLayout(stackLayout);

      // Now create the two "cards"
      stagePanel = owner.createStagePanel(cardPanel);
      // Both cards are children of cardPanel, and the stack shows only the current topControl.
      tablePanel = new Composite(cardPanel, SWT.NONE);
      tablePanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

      // The factory is expected to return a Table here; the cast fails otherwise.
      Table table = (Table) WidgetFactory2.CHECKBOX_TABLE.create(tablePanel);

      stageViewer = new CheckboxTableViewer(table);
      // Check marks come from StageCheckStateProvider each time the viewer refreshes, rather than
      // being held in the viewer.
      stageViewer.setCheckStateProvider(new StageCheckStateProvider(this));
      
      // A user toggle passes the row's stage and its new checked state to the owner.
      stageViewer.addCheckStateListener(event -> {
        owner.setStageEnabled((PipelineStage) event.getElement(), event.getChecked());
      });

      // This is the only column in the table.
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText("Stages");
      
      TableViewerColumn viewerColumn = new TableViewerColumn(stageViewer, column);
      // Wrapping StageLabelProvider in DelegatingStyledCellLabelProvider lets it return styled
      // text for each row.
      viewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StageLabelProvider(this)));
            
      TableColumnLayout viewerColumnLayout = new TableColumnLayout();
      // A weight of 1 on the only column makes it take the full table width as the panel resizes.
      viewerColumnLayout.setColumnData(column, new ColumnWeightData(1));
      
      tablePanel.setLayout(viewerColumnLayout);

      stageViewer.setContentProvider(new StageContentProvider(this));
      // The viewer input is the array built from owner.stages at this moment.
      stageViewer.setInput(owner.stages.toArray());

      stageViewer.addSelectionChangedListener(event -> {
        // SWT reports -1 when nothing is selected, and that value is passed on to the owner
        // unchanged.
        int selectionIndex = stageViewer.getTable().getSelectionIndex();
        owner.selectStage(selectionIndex);
      });

      // Focus handling for the table
      stageViewer.getTable().addFocusListener(new TableFocusListener(this));

      // Right-click context menu
      Menu rightClickMenu = new Menu(stageViewer.getTable());
      stageViewer.getTable().setMenu(rightClickMenu);
      // StageContextMenu receives the menu's shown and hidden events for the table's right-click
      // menu.
      rightClickMenu.addMenuListener(new StageContextMenu(this, rightClickMenu));

      // Add keyboard interactivity for table and keyboard shortcuts
      stageViewer.getTable().addKeyListener(new TableKeyListener(this));
      // Setting doit to false on a traverse event cancels the focus move. A key such as Tab or
      // Return that has a shortcut is then delivered as a key press to TableKeyListener. Events
      // whose traversal is already cancelled are left alone.
      stageViewer.getTable().addTraverseListener(event -> {
        if (event.doit && shortcutTable.hasShortcut(event.keyCode, event.stateMask)) {
          event.doit = false;
        }
      });
      
      // Activate drag & drop
      Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
      // Text transfer with move only, for both the drag source and the drop target built by the
      // helpers below.
      stageViewer.addDragSupport(DND.DROP_MOVE, transferTypes, this.createDragSource());
      stageViewer.addDropSupport(DND.DROP_MOVE, transferTypes, this.createDropTarget());
    }

    private void createToolbar(Composite parent) {
      Composite toolbar = new Composite(parent, SWT.NONE);
      // The strip spans the width but not the height; its two columns hold the header label and
      // the tool bar.
      toolbar.setLayoutData(GridDataBuilder.create().grab(true, false).build());      
      toolbar.setLayout(GridLayoutBuilder.create().columns(2).spacing(8, 5).build());
      // On each paint, one side of the strip's border is drawn, separating it from the card area.
      toolbar.addPaintListener(event -> {
        SwtUtils.drawBorder(event.gc, toolbar, false, true, false, false);
      });
      
      Composite header = new Composite(toolbar, SWT.NONE);
      header.setLayoutData(GridDataBuilder.create().grab(false, false).build());
      header.setLayout(GridLayoutBuilder.create().spacing(5, 5).build());

      Label label = new Label(header, SWT.NONE);
      label.setText("Pipeline");
      label.setLayoutData(GridDataBuilder.createPlain().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
      // The bold font copies the name and height of the label's first font data. If there is no
      // font data, the default font is kept.
      FontData[] fd = label.getFont().getFontData();
      if (fd.length > 0) {
        Font f = new Font(Display.getDefault(), fd[0].getName(), fd[0].getHeight(), SWT.BOLD);
        label.setFont(f);
        // SWT fonts hold native resources that garbage collection does not free, so the font is
        // disposed together with the label.
        label.addDisposeListener(e -> f.dispose());
      }
      
      ToolBar toolbar2 = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbar);
      toolbar2.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
      SwtUtils.styleToolBar(toolbar2);      

      // The menu's parent is the shell, not this panel, so it would outlive the panel; the dispose
      // listener ties its lifetime to the panel.
      Menu addMenu = new Menu(getShell(), SWT.POP_UP);
      addDisposeListener(e -> addMenu.dispose());
      SwtUtils.attachMenu(toolbar2, addMenu);

      AcceleratorMenuItem addStageMenuItem = new AcceleratorMenuItem(addMenu, SWT.PUSH);
      addStageMenuItem.setText("&Add New Stage");
      addStageMenuItem.addSelectionListener(new AddStageMenuListener(this));

      AcceleratorMenuItem addBeforeMenuItem = new AcceleratorMenuItem(addMenu, SWT.PUSH);
      addBeforeMenuItem.setText("Add New Stage &Before Selected Stage");
      addBeforeMenuItem.addSelectionListener(new AddBeforeStageListener(this));

      AcceleratorMenuItem addAfterMenuItem = new AcceleratorMenuItem(addMenu, SWT.PUSH);
      addAfterMenuItem.setText("Add New Stage A&fter Selected Stage");
      addAfterMenuItem.addSelectionListener(new AddAfterStageListener(this));

      // The accelerator is re-applied each time the menu is shown, so the Add New Stage item shows
      // the current binding. The Before and After items get no accelerator.
      addMenu.addMenuListener(MenuListener.menuShownAdapter(e -> {
        ShortcutBinder.applyAccelerator(addStageMenuItem, CommandId.AGGREGATION_ADD_NEW_STAGE);
      }));

      // DROP_DOWN gives the item an arrow; AddStageToolListener receives the tool bar and the menu
      // so it can pop the menu up.
      addItem = new ToolItem(toolbar2, SWT.DROP_DOWN);
      addItem.setImage(ImageRegistry.get(IconName.Add));
      addItem.setText("Add stage");
      addItem.setToolTipText("Add a new stage to the pipeline");
      addItem.addSelectionListener(new AddStageToolListener(this, toolbar2, addMenu));

      // A second listener on the same menu gets the Before and After items. Both listeners run
      // each time the menu is shown.
      addMenu.addMenuListener(new StageMenuShownListener(this, addBeforeMenuItem, addAfterMenuItem));

      // Leaves a 4-unit gap between the add item and the items that act on the selected stage.
      SwtUtils.addSpacer(toolbar2, 4);

      deleteItem = new ToolItem(toolbar2, SWT.PUSH);
      deleteItem.setImage(ImageRegistry.get(IconName.Delete));
      deleteItem.setToolTipText("Delete the selected stage from the pipeline");
      deleteItem.addSelectionListener(new DeleteStageToolListener(this));

      duplicateItem = new ToolItem(toolbar2, SWT.PUSH);
      duplicateItem.setImage(ImageRegistry.get(IconName.Duplicate));
      duplicateItem.setToolTipText("Duplicate the selected stage");
      duplicateItem.addSelectionListener(new DuplicateStageToolListener(this));

      moveUpItem = new ToolItem(toolbar2, SWT.PUSH);
      moveUpItem.setImage(ImageRegistry.get(IconName.MoveUp));
      // Unlike the delete and duplicate tooltips, this tooltip is set through the command id, so
      // it can include the bound shortcut.
      ShortcutBinder.setTooltipDefault(moveUpItem, 
          "Move the selected stage up to earlier in the pipeline",
          CommandId.AGGREGATION_MOVE_STAGE_UP);
      moveUpItem.addSelectionListener(new MoveStageUpListener(this));

      moveDownItem = new ToolItem(toolbar2, SWT.PUSH);
      moveDownItem.setImage(ImageRegistry.get(IconName.MoveDown));
      ShortcutBinder.setTooltipDefault(moveDownItem, 
          "Move the selected stage down to later in the pipeline",
          CommandId.AGGREGATION_MOVE_STAGE_DOWN);
      moveDownItem.addSelectionListener(new MoveStageDownListener(this));
    }
    
    /** Enables and disables the buttons in the pipeline toolbar. */
    public void updateButtons() {
      PipelineStage stage = getSelectedStage();
      // Stage numbers run from 1 to the row count. With 3 rows, stage 1 enables only Down, stage 2
      // enables both, and stage 3 enables only Up because 3 < 3 is false. With no selection, all
      // four items are disabled.
      moveUpItem.setEnabled((stage != null) && (stage.number != 1));
      moveDownItem.setEnabled((stage != null) && (stage.number < stageViewer.getTable().getItemCount()));
      duplicateItem.setEnabled(stage != null);
      deleteItem.setEnabled(stage != null);
    }

    /** Passes a key event to the panel's shortcut table and consumes it if a shortcut handled it. */
    void onKeyPressed(KeyEvent kevent) {
      // Events already consumed by another listener are skipped, and doit is cleared only when the
      // table reports that it handled the key.
      if (kevent.doit && shortcutTable.dispatchKey(kevent.keyCode, kevent.stateMask)) {
        kevent.doit = false;
      }
    }
    
    /**
     * Does nothing when no stage is selected, so shortcuts that need a selection fail silently.
     */
    private void withSelectedStage(Consumer<PipelineStage> consumer) {
      PipelineStage stage = getSelectedStage();
      if (stage != null) {
        consumer.accept(stage);
      }
    }
    
    private ShortcutTable createShortcutTable() {
      ShortcutTable table = new ShortcutTable();

      // Removal by keyboard first asks owner.confirmRemove; the context-menu DeleteStageListener
      // removes without asking.
      table.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(() -> {
        withSelectedStage(stage -> {
          if (owner.confirmRemove()) {
            owner.removeStage(stage);
          }
        });
      });

      // Running the pipeline and adding a stage do not depend on any selection.
      table.createForBinding(CommandId.AGGREGATION_RUN_PIPELINE).bindRunnable(() -> {
        owner.runPipeline();
      });
      
      table.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE).bindRunnable(() -> {
        // The show commands pass the stage's index rather than the stage itself.
        withSelectedStage(stage -> owner.showInputToStage(stage.getIndex()));  
      });
      
      table.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE).bindRunnable(() -> {
        withSelectedStage(stage -> owner.showOutputFromStage(stage.getIndex()));  
      });
      
      table.createForBinding(CommandId.AGGREGATION_ADD_NEW_STAGE).bindRunnable(() -> {
        owner.addNewStage(true);
      });

      table.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_DOWN).bindRunnable(() -> {
        // Moves go through the owner, which receives the stage object.
        withSelectedStage(stage -> owner.moveStageDown(stage));
      });
      
      table.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_UP).bindRunnable(() -> {
        withSelectedStage(stage -> owner.moveStageUp(stage));
      });

      return table;
    }
    
    boolean dragInProgress = false;
    
    private DragSourceListener createDragSource() {
      Table table = this.stageViewer.getTable();
      // The drag source works on the raw SWT table, while the drop side uses the JFace viewer.
      return new TableDragSourceAdapter(this, table);
    }
    
    private DropTargetListener createDropTarget() {
      ViewerDropAdapter dropListener = new StageDropAdapter(this, this.stageViewer);

      // Turning off expansion and feedback stops ViewerDropAdapter from expanding items on hover
      // and from drawing its insertion or selection marks during a drag.
      dropListener.setExpandEnabled(false);
      dropListener.setFeedbackEnabled(false);
      return dropListener;
    }
}
