/*
 * Builds the data masking editor tab: a source and target collection section, a mapping tree with
 * its toolbar, and bottom tabs for a JSON preview, exception logs and history. Edits from buttons,
 * drag and drop and the tree bindings run as commands through one edit history owned by the panel.
 * The panel registers itself as a listener on the masking controller. Each controller event either
 * syncs the find toggle or refreshes the collections, preview, registered controls and tree. The
 * preview runs a masking transfer over a limited sample of source documents, and only the latest
 * run's callbacks are kept.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeSourceCommand;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.ChangeTargetAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;
import t3.history.HistoryFactory;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ui3.DocumentPreview;
import app.utils.gui.ClosableTab;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.query.FindQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;

public class MaskingTabPanel extends Composite
    implements ControlledPanel, SelectionProvider, ItemProvider, RefreshableView, ClosableTab {

  /**
   * Supplies the open connection the preview reads sample documents from; the preview is skipped
   * while it has none.
   */
  private final ConnectionHost connections;
  final MaskingUnit controller;
  /**
   * Package-visible so the toolbar listeners in this package can run their actions through it.
   */
  final EditHistory history;
  MappingTreeViewer mappingTree;
  DocumentPreview jsonPreview;
  /**
   * Receives the controller's primary log after each operation run through runWithSelection.
   */
  private CodeEditor historyText;
  /**
   * Passed to the preview's masking writer as its strategy, so it must exist before the first
   * updatePreview call.
   */
  private CodeEditor exceptionLogText;
  /**
   * Callbacks of the preview transfer started most recently; they are cancelled when a newer
   * preview starts.
   */
  private CancellableCallbacks dataSubscription;
  /**
   * These toolbar items are package-visible and start disabled; code outside this class sets their
   * enabled state.
   */
  ToolItem moveDownItem;
  ToolItem moveUpItem;
  ToolItem addChildItem;
  ToolItem editMaskItem;
  ToolItem addSiblingItem;
  ToolItem removeMaskItem;
  private ToolItem findItem;
  Combo modeCombo;

  private DragAndDropComposite sourcePanel;
  private DragAndDropComposite targetPanel;

  /**
   * Shared scratch list that is handed out live by getSelection. The drag-and-drop callbacks fill
   * it with the dropped components only while the change command runs, then clear it again.
   */
  private final List selection = new ArrayList();
  /**
   * Controls redrawn on every refreshAll, so paint code that reads controller state is run again.
   */
  private final List<Control> redrawControls = new ArrayList<>();

  @Override
  public List getSelection() {
    return selection;
  }

  public MaskingTabPanel(Composite parent, MaskingUnit controller, ConnectionHost connections) {
    super(parent, SWT.NONE);
    this.controller = controller;
    // Pairs with the dispose listener below, which removes the panel again so the controller does
    // not keep calling a disposed panel.
    controller.addListener(this);
    this.connections = connections;

    // The history is created before buildUi because the toolbar, the drag-and-drop callbacks and
    // the tree bindings all capture it.
    this.history = HistoryFactory.create(this);

    this.addDisposeListener(e -> controller.removeListener(MaskingTabPanel.this));

    buildUi();

  }

  private void buildUi() {

    this.setLayout(GridLayoutBuilder.fillDefaults().build());

    // The vertical split holds two children, the top editor area and the bottom tabs, which
    // matches the two weights set at the end of this method.
    SplitPane sash = new SplitPane(this, SWT.VERTICAL);
    sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    sash.setSashWidth(SwtUtils.scale(5));

    Composite top = new Composite(sash, SWT.NONE);
    top.setLayout(GridLayoutBuilder.fillDefaults().build());

    // The drag-and-drop callbacks built here use modeCombo, which is only created later in
    // buildMappingPanel; this works because the callbacks run on user action, after construction
    // has finished.
    buildSourceTargetSection(top);
    SwtUtils.addSeparator(top);
    buildMappingPanel(top);

    try {
      // The config is wrapped in a one-element array so the tree has a single root node. A failure
      // here is only logged, so the rest of the panel is still built.
      mappingTree.getViewer().setInput(new MaskingConfig[] {controller.getConfig()});
    } catch (Exception e) {
      Logger.error(e);
    }

    buildBottomTabs(sash);

    // 70 and 30 are relative weights, so the top area gets about 70% of the height and the bottom
    // tabs about 30%.
    sash.setWeights(new int[] {70, 30});

  }

  private void buildSourceTargetSection(Composite parent) {

    Composite top = new Composite(parent, SWT.NONE);
    top.setLayout(GridLayoutBuilder.swtDefaults().equalWidth(true).numColumns(2).spacing(5, 0).extendedMargins(8, 8, 0, 8).build());
    top.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Composite source = new Composite(top, SWT.NONE);
    source.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).build());
    source.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Composite sourceHeader = new Composite(source, SWT.NONE);
    sourceHeader.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).numColumns(2).build());
    sourceHeader.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Label sourceLabel = new Label(sourceHeader, SWT.NONE);
    sourceLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).build());
    Font sourceFont = sourceLabel.getFont();
    FontData[] sourceFontData = sourceFont.getFontData();
    // A derived bold font is created only when the label reports font data. The font is created
    // here, so it is disposed together with the label.
    if (sourceFontData.length > 0) {
      Font boldFont = new Font(sourceFont.getDevice(), sourceFontData[0].getName(), sourceFontData[0].getHeight(),
          sourceFontData[0].getStyle() | SWT.BOLD);
      sourceLabel.addDisposeListener(e -> boldFont.dispose());
      sourceLabel.setFont(boldFont);
    }
    sourceLabel.setText("Source Collection");

    // This button is never made visible. It takes up the same space as the target header's button,
    // which keeps the two headers lined up.
    Button hiddenOverwriteButton = new Button(sourceHeader, SWT.FLAT);
    hiddenOverwriteButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    hiddenOverwriteButton.setText("Click here to overwrite source");
    hiddenOverwriteButton.setVisible(false);

    // The first lambda reports whether the current source collection is valid. The second runs the
    // change-source command with an empty selection. The third runs it with the dropped components
    // in the selection and clears them afterwards. Both re-select the mode combo, because the
    // command can change the config's field filter.
    sourcePanel = new DragAndDropComposite(source, ComponentActionType.CHANGE_SOURCE,
        () -> controller.getSourceCollection().isValid(), () -> {
          selection.clear();
          history.execute(ChangeSourceCommand.instanceId);
          modeCombo.select(controller.getConfig().getFieldFilter().getIndex());
        }, components -> {
          selection.clear();
          selection.addAll((List) components);
          history.execute(ChangeSourceCommand.instanceId);
          selection.clear();
          modeCombo.select(controller.getConfig().getFieldFilter().getIndex());
        });

    sourcePanel.setContentPiece(controller.getSourceCollection());

    Composite target = new Composite(top, SWT.NONE);
    target.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).build());
    target.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Composite targetHeader = new Composite(target, SWT.NONE);
    targetHeader.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 0).numColumns(3).build());
    targetHeader.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

    Label targetLabel = new Label(targetHeader, SWT.NONE);
    targetLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).build());
    // Returns early if the source label's font is already disposed; in that case the target
    // header, button and panel are not built.
    if (sourceFont.isDisposed()) {
      return;
    }
    Font targetFont = targetLabel.getFont();
    FontData[] targetFontData = targetFont.getFontData();
    if (targetFontData.length > 0) {
      Font boldFont = new Font(targetFont.getDevice(), targetFontData[0].getName(), targetFontData[0].getHeight(),
          targetFontData[0].getStyle() | SWT.BOLD);
      targetLabel.addDisposeListener(e -> boldFont.dispose());
      targetLabel.setFont(boldFont);
    }
    targetLabel.setText("Target Collection");

    Label divider = new Label(targetHeader, SWT.NONE);
    divider.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).build());
    divider.setText("|");
    divider.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));

    Button overwriteSourceButton = new Button(targetHeader, SWT.FLAT);
    overwriteSourceButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
    overwriteSourceButton.setText("Click here to overwrite source");
    overwriteSourceButton.setBackground(target.getBackground());
    // Theme colour "links", with RGB 68,128,234 used as the default.
    overwriteSourceButton.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
    // Paint the button as link text, greyed out while in-place masking is not possible
    overwriteSourceButton.addPaintListener(e -> {
      e.gc.setBackground(target.getBackground());
      e.gc.fillRectangle(e.x, e.y, e.width, e.height);
      boolean inPlaceAllowed = controller.isInPlaceAllowed();
      e.gc.setForeground(inPlaceAllowed ? Theme.getColor("links", ColorUtils.rgb(68, 128, 234))
          : Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
      // The text is centred vertically, for example a 24-pixel-high area with 16-pixel text is
      // drawn at y = (24 - 16) / 2 = 4.
      e.gc.drawText(overwriteSourceButton.getText(), 0,
          (e.height - e.gc.textExtent(overwriteSourceButton.getText()).y) / 2);
    });
    overwriteSourceButton.addSelectionListener(new OverwriteSourceListener(this));
    overwriteSourceButton.setToolTipText("To use in-place Data Masking, source and target connection on the Overview Tab must be the same.");
    // Registered so that each refreshAll repaints it and reads isInPlaceAllowed again, for example
    // after the connections change.
    registerRedrawControl(overwriteSourceButton);

    // Built the same way as the source panel, but a target change does not update the mode combo.
    targetPanel = new DragAndDropComposite(target, ComponentActionType.CHANGE_TARGET,
        () -> controller.getTargetCollection().isValid(), () -> {
          selection.clear();
          history.execute(ChangeTargetAction.instanceUuid);
        }, components -> {
          selection.clear();
          selection.addAll((List) components);
          history.execute(ChangeTargetAction.instanceUuid);
          selection.clear();
        });
    targetPanel.setContentPiece(controller.getTargetCollection());

  }

  private void registerRedrawControl(Control control) {
    redrawControls.add(control);
  }

  private void buildBottomTabs(SplitPane sash) {
    Composite bottom = new Composite(sash, SWT.NONE);
    bottom.setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(8, 8, 0, 8).build());
    bottom.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

    ControlTabFolder tabs = new ControlTabFolder(bottom, true);
    tabs.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

    // The exception log is built before the JSON preview because building the preview calls
    // updatePreview, which passes exceptionLogText to the masking writer. The tab order set below
    // is independent of this build order.
    Composite exceptionLog = buildExceptionLogPanel(tabs);
    Composite jsonPreviewPanel = buildJsonPreviewPanel(tabs);
    Composite logsAndHistory = buildHistoryPanel(tabs);

    tabs.addTab("JSON Preview", jsonPreviewPanel);
    tabs.addTab("Exception Logs", exceptionLog);
    tabs.addTab("History", logsAndHistory);
  }

  private Composite buildHistoryPanel(Composite tabs) {

    // The local name is exceptionLog here too, but this composite holds the history editor.
    Composite exceptionLog = new Composite(tabs, SWT.NONE);
    exceptionLog.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    exceptionLog.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());

    // Should this be scrolled composite
    historyText =
        new CodeEditor(exceptionLog, SWT.BORDER, CodeLanguage.NO_LANGUAGE, 5);
    historyText.setLayout(GridLayoutBuilder.fillDefaults().build());
    historyText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    return exceptionLog;

  }

  private Composite buildExceptionLogPanel(Composite tabs) {

    Composite exceptionLog = new Composite(tabs, SWT.NONE);
    exceptionLog.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    exceptionLog.setLayout(GridLayoutBuilder.fillDefaults().equalWidth(false).build());

    // Should this be scrolled composite
    exceptionLogText =
        new CodeEditor(exceptionLog, SWT.BORDER, CodeLanguage.NO_LANGUAGE, 5);
    exceptionLogText.setLayout(GridLayoutBuilder.fillDefaults().build());
    exceptionLogText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    return exceptionLog;

  }

  private Composite buildJsonPreviewPanel(Composite tabs) {
    Composite panel = new Composite(tabs, SWT.NONE);
    panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    panel.setLayout(GridLayoutBuilder.fillDefaults().equalWidth(false).build());

    jsonPreview = new DocumentPreview(panel, SWT.NONE, false, true);
    jsonPreview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    // Any change the preview reports, such as its sample size, starts a new preview transfer.
    jsonPreview.addPreviewChangeListener(() -> updatePreview());
    updatePreview();
    return panel;
  }

  private void buildMappingPanel(Composite top) {
    // The local composite shadows the mappingTree field, so the field is assigned through this.
    // below.
    Composite mappingTree = new Composite(top, SWT.NONE);
    mappingTree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
    mappingTree.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 8, 0).build());

    Label mappingTreeLabel = new Label(mappingTree, SWT.NONE);
    mappingTreeLabel.setText("Mapping Tree");
    mappingTreeLabel
        .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    buildToolbar(mappingTree);

    SplitPane sash = new SplitPane(mappingTree, SWT.VERTICAL);
    sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

    this.mappingTree = new MappingTreeViewer(sash, this);
    // Every toolbar item that depends on the selection starts disabled further down, so until a
    // selection change arrives the only enabled items are reset, find and the mode combo.
    this.mappingTree.getViewer().addSelectionChangedListener(new SelectionButtonStateListener(this));

    // Tree shortcuts, in-place editing and the context menu run their changes through the same
    // history as the toolbar, so all of them share one undo and redo sequence.
    TreeActionBinder.attachTreeActions(this.history, this.mappingTree);
    TreeActionBinder.attachTreeEditing(this.history, this.mappingTree);
    TreeActionBinder.attachTreeMenu(this.history, this.mappingTree);
  }

  private void buildToolbar(Composite mappingTree) {
    Composite toolbarComposite = new Composite(mappingTree, SWT.NONE);
    toolbarComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    toolbarComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 5).numColumns(2).build());
    ToolBar toolBar =
        (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarComposite);
    toolBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
    toolBar.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).build());

    ToolItem reset = new ToolItem(toolBar, SWT.PUSH);
    reset.setImage(ImageRegistry.getImage(IconName.File));
    reset.setText("Reset Configuration");
    reset.setToolTipText("Reset configuration");
    ResetConfigAction menu = new ResetConfigAction(this);
    reset.addSelectionListener(menu);

    new ToolItem(toolBar, SWT.SEPARATOR);

    this.editMaskItem = new ToolItem(toolBar, SWT.BORDER);
    this.editMaskItem.setImage(ImageRegistry.getImage(IconName.Edit));
    this.editMaskItem.setText("Edit mask");
    this.editMaskItem.setToolTipText("Edit field to data masking method mapping");
    this.editMaskItem.addSelectionListener(new EditMaskListener(this));
    this.editMaskItem.setEnabled(false);

    this.removeMaskItem = new ToolItem(toolBar, SWT.BORDER);
    this.removeMaskItem.setImage(ImageRegistry.getImage(IconName.Delete));
    this.removeMaskItem.setText("Remove mask");
    this.removeMaskItem.setToolTipText("Remove selected mask from configuration");
    this.removeMaskItem.addSelectionListener(new RemoveMaskListener(this));
    this.removeMaskItem.setEnabled(false);

    this.addSiblingItem = new ToolItem(toolBar, SWT.BORDER);
    this.addSiblingItem.setImage(ImageRegistry.getImage(IconName.AddSiblingMapping));
    this.addSiblingItem.setText("Add sibling");
    this.addSiblingItem.setToolTipText("Add sibling to the selected field");
    this.addSiblingItem.addSelectionListener(new AddSiblingAction(this));
    this.addSiblingItem.setEnabled(false);

    this.addChildItem = new ToolItem(toolBar, SWT.BORDER);
    this.addChildItem.setImage(ImageRegistry.getImage(IconName.AddChildMapping));
    this.addChildItem.setText("Add child");
    this.addChildItem.setToolTipText("Add child to the selected mask");
    this.addChildItem.addSelectionListener(new AddChildListener(this));
    this.addChildItem.setEnabled(false);

    new ToolItem(toolBar, SWT.SEPARATOR);

    this.moveUpItem = new ToolItem(toolBar, SWT.BORDER);
    this.moveUpItem.setImage(ImageRegistry.getImage(IconName.MoveUp));
    this.moveUpItem.setToolTipText("Move selected mask up");
    this.moveUpItem.addSelectionListener(new ToolbarSelectionListener(this));
    this.moveUpItem.setEnabled(false);

    this.moveDownItem = new ToolItem(toolBar, SWT.BORDER);
    this.moveDownItem.setImage(ImageRegistry.getImage(IconName.MoveDown));
    this.moveDownItem.setToolTipText("Move selected mask down");
    this.moveDownItem.addSelectionListener(new MoveDownSelectionAction(this));
    this.moveDownItem.setEnabled(false);

    new ToolItem(toolBar, SWT.SEPARATOR);

    ToolItem undo = new ToolItem(toolBar, SWT.BORDER);
    undo.setImage(ImageRegistry.getImage(IconName.Undo));
    undo.setText("Undo");
    undo.setToolTipText("Undo");
    undo.addSelectionListener(new UndoAction(this));
    undo.setEnabled(false);

    ToolItem redo = new ToolItem(toolBar, SWT.BORDER);
    redo.setImage(ImageRegistry.getImage(IconName.Redo));
    redo.setText("Redo");
    redo.setToolTipText("Redo");
    redo.addSelectionListener(new RedoAction(this));
    redo.setEnabled(false);

    // A toggle whose checked state is also set from find-bar events in onEvent.
    this.findItem = new ToolItem(toolBar, SWT.CHECK | SWT.BORDER);
    this.findItem.setImage(ImageRegistry.getImage(IconName.Search));
    this.findItem.setText("Find");
    this.findItem.addSelectionListener(new FindAction(this));

    // Undo and redo start disabled and only follow the history's state after it notifies this
    // listener.
    this.history.addListener(o -> {
      undo.setEnabled(o.canUndo());
      redo.setEnabled(o.canRedo());
    });

    this.modeCombo =
        (Combo) WidgetFactory2.COMBO.create(toolbarComposite);
    this.modeCombo.setLayout(GridLayoutBuilder.create().build());
    this.modeCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).build());
    // The items follow the FieldFilter declaration order, which is how EnumSet iterates. Items are
    // selected by getIndex, so each constant's index must equal its position in this list.
    this.modeCombo
        .setItems(EnumSet.allOf(FieldFilter.class).stream().map((e) -> e.getDescription()).toArray((size) -> new String[size]));
    this.modeCombo.select(controller.getConfig().getFieldFilter().getIndex());
    this.modeCombo.addSelectionListener(new FieldFilterAction(this));

  }

  private void refreshTree() {
    // Deferred to the UI thread and skipped if the tree has been disposed by then. If a refresh
    // fails, the selection is cleared and the refresh is tried once more. An exception from that
    // second try is not caught.
    SwtUtils.asyncExec(() -> {
      TreeViewer tree = mappingTree.getViewer();
      if (SwtUtils.isAlive(tree.getTree())) {
        try {
          tree.refresh();
        } catch (Exception e) {
          Logger.error(e);
          tree.setSelection(StructuredSelection.EMPTY);
          tree.refresh();
        }
      }
    });

  }

  private void refreshAll() {

    // Each step checks that its widget is still alive, so a refresh arriving during disposal does
    // nothing to those widgets.
    SwtUtils.runIfAlive(sourcePanel, () -> sourcePanel.setContentPiece(controller.getSourceCollection()));

    SwtUtils.runIfAlive(targetPanel, () -> targetPanel.setContentPiece(controller.getTargetCollection()));

    updatePreview();

    redrawControls.forEach(r -> SwtUtils.runIfAlive(r, r::redraw));

    refreshTree();

  }

  private void updatePreview() {

    app.utils.connman.OpenConnection connection = connections.getConnection();
    // With no open connection the preview is left unchanged: no session or transfer is created and
    // the earlier subscription stays in place.
    if (connection == null)
      return;

    // Reads at most the preview's sample size of documents from the source collection's schema and
    // name.
    DocumentImportSession session =
        new DocumentImportSession(connection, FindQuery.forCollection(this.controller.getSourceCollection().getSchema(),
            this.controller.getSourceCollection().getName()).setLimit(this.jsonPreview.getPreviewSize()), true, false);

    PreviewSource target = new PreviewSource();

    // The documents are masked with the current rules and log channels, and the output goes into
    // the in-memory PreviewSource. ResultListener receives that same PreviewSource.
    MaskingDocumentWriter widget = ConfigBuilder.create(target, this.controller.getConfig().getRules(), this.controller.getLogChannels())
        .withStrategy(exceptionLogText).enableFlagOne().build();

    DocumentTransfer transfer = new DocumentTransfer(session, widget);

    CancellableCallbacks callbacks = new CancellableCallbacks(new ResultListener(this, target));

    transfer.setCallbacks(callbacks);

    // Cancels the previous run's callbacks before storing the new ones, so only one preview
    // subscription is held at a time.
    if (dataSubscription != null)
      dataSubscription.cancel();

    dataSubscription = callbacks;

    jsonPreview.setProgressVisible(true);

    transfer.run();
  }

  @Override
  public MaskingUnit getConfigs() {
    return controller;
  }

  @Override
  public void onEvent(Object event) {
    // A find-bar event only mirrors its state onto the find toggle; every other event refreshes
    // the whole panel.
    if (event instanceof MappingTreeFindBar) {
      MappingTreeFindBar c = (MappingTreeFindBar) event;
      findItem.setSelection(c.isFindSelected());
    } else {
      refreshAll();
    }
  }

  @Override
  public boolean requestClose(boolean force) {
    // Closing is never refused, whatever the value of force.
    return true;
  }

  @Override
  public void runWithSelection(Runnable operation) {
    // The primary log is written to the history editor only after the operation returns, so if the
    // operation throws, nothing is written.
    operation.run();
    LogWriter.write(controller.getLogChannels().getPrimaryLog(), historyText, true);
  }

  @Override
  public MappingTreeViewer getMappingTree() {
    return mappingTree;
  }


}
