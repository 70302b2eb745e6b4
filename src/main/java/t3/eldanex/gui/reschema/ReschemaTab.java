/*
 * Hosts a reschema task editor: an overview tab that lists reschema units in a tree, one closable
 * editor tab per opened unit, and a task toolbar for saving and running the task. Each unit is
 * held twice, as a numbered TabEntry in units (the tree's input) and as a UnitConfig inside
 * reschemaJob, and adding, loading and removing units update both. Edits go through markDirty,
 * which the loading flag silences during construction and bulk changes, and which also reports the
 * change to the session. saveState and the TaskState constructor round-trip the units, which unit
 * tabs are open and selected, the job id and the dirty flag.
 */
package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.common.license.state.LicenseState;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import t3.eldanex.gui.changetype.ChangeTypeWizard;
import app.task.DisplayNames;
import app.task.ReschemaTask;
import app.schedule.ui.EditableTask;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.JobFormOwner;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.Feature;
import app.utils.Refreshable;
import app.utils.SearchableTab;
import app.utils.TabEventHandler;
import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import app.utils.gui.ClosableTab;
import app.utils.gui.EditorActivationSupport;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.nodes.ViewTreeNode;
import t3.utils.tutorial.TutorialTarget;

public class ReschemaTab extends AbstractTabContent
    implements
    JobFormOwner,
    TabEventHandler,
    SearchableTab,
    ClosableTab,
    Refreshable {

  /**
   * Its first tab is the overview, added in buildLayout, and each opened unit adds one more tab
   * after it.
   */
  private ControlTabFolder unitFolder;
  /**
   * Edit and Remove are switched by the tree's selection listener, by openUnitTab and by the
   * folder's selection listener.
   */
  ToolItem editUnitItem;
  ToolItem removeUnitItem;

  /**
   * Assigned in buildLayout, so it is null only while the constructor runs up to that call.
   */
  private EditableTask taskHandle;

  // Reschema units
  private List<TabEntry<UnitConfig>> units = new ArrayList<>();
  /**
   * Its input is the units list itself, so a refresh() shows entries added to or removed from that
   * list.
   */
  TreeViewer unitViewer;

  // State
  private TabItemHolder tabHolder;
  /**
   * Set only by markDirty. Cleared by a save and by loadTask, and written into the saved state.
   */
  private boolean unsavedChanges = false;
  /**
   * Starts true so that markDirty calls made while the layout is built leave the tab clean; bulk
   * operations raise it again to hold off the dirty mark.
   */
  private boolean loading = true;

  // Task
  private ReschemaJob reschemaJob;

  /**
   * Opens an empty, untitled reschema tab.
   */
  public static ReschemaTab create(Composite parent, ContainerTabItem tab) {
    var reschema = new ReschemaTab(parent, tab, null);
    reschema.initialize();
    TutorialTarget.RESCHEMA.getInAppTutorial(tab.getParentControl());
    return reschema;
  }

  /**
   * Opens a tab bound to an existing task; the task is used for its id, name and folder, and its
   * units are not loaded here.
   */
  public static ReschemaTab createForTask(Composite parent, ContainerTabItem tab,
      ReschemaTask task) {
    var reschema = new ReschemaTab(parent, tab, task);
    reschema.initialize();
    TutorialTarget.RESCHEMA.getInAppTutorial(tab.getParentControl());
    return reschema;
  }

  /**
   * Both factories call initialize() after this, once the layout exists.
   */
  private ReschemaTab(Composite parent, ContainerTabItem tabItem, ReschemaTask task) {
    super(parent, SWT.NONE);

    this.tabHolder = new TabItemHolder(tabItem);

    // Keep the task's parent shell in sync with the tab's control.
    tabItem.addChangeListener((oldTab, newTab) -> {
      // The lambda reads taskHandle only when it fires, so it can be registered before buildLayout
      // assigns the field.
      taskHandle.setShell(newTab.getParentControl().getShell());
    });

    // Must exist before buildLayout, because the task factory and the run dialog lambdas read this
    // field.
    this.reschemaJob = new ReschemaJob();

    buildLayout(task);

    loading = false;
  }

  private static final String TAB_STATE_KEY = "ReschemaTabState";

  /**
   * Restores a tab from saved session state. The task is looked up by the saved id and name; when
   * none is found the tab is built as untitled and is not registered as open.
   */
  ReschemaTab(TaskState state, TabContext context) {
    this((Composite) context.get("parent"), (ContainerTabItem) context.get("tabItem"),
        (ReschemaTask) DisplayNames.getInstance().findTask((UUID) state.get("taskId"),
            (String) state.get("taskName")));
    // The delegated constructor ended with loading set to false; it is raised again so that
    // restoring units does not mark the tab dirty.
    this.loading = true;

    var task = DisplayNames.getInstance().findTask((UUID) state.get("taskId"),
        (String) state.get("taskName"));
    if (task != null) {
      OpenTabsManager.getInstance().register(this, task.getId());
    }

    prepareState();
    readUnits(state);
    UUID reschemaJobId;
    // A mode of 1 gets a newly generated job id, and any other mode reuses the id that saveState
    // wrote.
    if (state.getMode() == 1) {
      reschemaJobId = UUID.randomUUID();
    } else {
      reschemaJobId = (UUID) state.get("reschemaJobId");
    }
    // Replaces the empty job built by the delegated constructor with one over the restored units,
    // in list order.
    reschemaJob = new ReschemaJob(reschemaJobId, collectConnections());

    // If the tab was dirty when we last saved it, preserve that state.
    this.unsavedChanges = (boolean) state.get("unsavedChanges");

    loading = false;

    // Deferred until the tab is ready, so the warning dialog has a realized shell to attach to.
    runWhenReady(this::showDisconnectedWarning);
  }

  /**
   * Builds a report section only for units with a missing source or missing targets. For example,
   * unit 2 with an unsaved source and two unsaved targets adds "Unit #2", "Source connection" and
   * "2 target connections". The error dialog opens only when at least one section was written, and
   * asynchronously.
   */
  private void showDisconnectedWarning() {
    boolean messageShown = false;
    var sb = new StringBuilder();
    sb.append("The following connections are no longer saved in the connection manager:\n\n");

    for (var tabEntry : units) {
      var unitConfig = tabEntry.getData();
      var unitSb = new StringBuilder();
      if (!ConnectionManager.getInstance().contains(unitConfig.getSource().getConnectionId())) {
        unitSb.append("\tSource connection\n");
      }
      long disconnectedTargets =
          unitConfig.getTargets().stream().filter(
              c -> !ConnectionManager.getInstance().contains(c.getConnectionId())).count();
      if (disconnectedTargets > 0) {
        unitSb.append("\t" + disconnectedTargets + " target "
            + TextUtils.pluralize("connection", disconnectedTargets) + "\n");
      }

      // An empty unitSb means every connection of this unit is still saved, so the unit is left
      // out of the report.
      if (unitSb.length() > 0) {
        sb.append("Unit #" + tabEntry.getIndex() + "\n");
        sb.append(unitSb);
        sb.append("\n");
        messageShown = true;
      }
    }

    sb.append("Functionality will be limited until working connections are provided.");

    if (messageShown) {
      SwtUtils.runAsync(() -> DialogUtils.showError(getShell(), "Failed to find connections",
          sb.toString()));
    }
  }

  /**
   * Lays out a three-column row of task toolbar, unit toolbar and a right-aligned spare toolbar,
   * with the unit folder below it. A null task gives null id, name and folder, i.e. a new task.
   */
  private void buildLayout(@Nullable ReschemaTask task) {
    setLayout(GridLayoutBuilder.create().build());
    setLayoutData(GridDataBuilder.create().fill(true, true).build());

    Composite row = new Composite(this, SWT.NONE);
    row.setLayout(GridLayoutBuilder.create().margins(8, 5).columns(3).build());
    row.setLayoutData(
        GridDataBuilder.newBuilder().align(4, 4).fill(true, false).build());

    UUID id = task != null ? task.getId() : null;
    String name = task != null ? task.getName() : null;
    UUID folderId = task != null ? task.getFolderId() : null;

    // The validator, dirty check and close handler all read this tab's live state at the moment
    // they are called.
    taskHandle = new EditableTaskBuilder().taskId(id).taskName(name)
        .folderId(folderId).taskType(TaskType.RESCHEMA).validator(this::collectValidationErrors)
        .shell(getShell()).taskFactory((n, b) -> {
          // When the factory's flag is true the job is reset before the task gets its copy of
          // reschemaJob.
          if (b) {
            reschemaJob.resetJob();
          }
          return new ReschemaTask(n, reschemaJob.copy());
        }).onSaved(task2 -> {
          // Setting the plain task name also drops any "*" that markDirty appended.
          ContainerTabItem tab = tabHolder.getTabItem();
          if (tab != null && !tab.isDisposed()) {
            tab.setText(task2.getName());
          }
          // Cleared so that the next markDirty appends the asterisk again.
          unsavedChanges = false;

          var tabsManager = OpenTabsManager.getInstance();
          tabsManager.register(ReschemaTab.this, task2.getId());

          updateTabState();
        }).onRun(() -> {
          // The license check is given the current number of units.
          if (!LicenseDialogs.checkLicense(getShell(), units.size(), JobKind.JOB_EXECUTION)) {
            return;
          }

          // check the reschema license here
          if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA)) {
            // Under a limited license, ReschemaTask.open runs first and the connection dialog
            // still opens afterwards.
            return;
          }
          if (LicenseState.isLimited()) {
            ReschemaTask.open(getShell());
          }

          // The dialog receives the live reschemaJob, not a copy.
          var dialog = new ConnectionSelectionDialog(AppWindow.getInstance().getShell(),
              ConnectionManager.getInstance(), unitFolder::getShell);
          dialog.open(reschemaJob, false);
        }).dirtyCheck(() -> unsavedChanges).tabItem(tabHolder)
        .closeHandler(this::canClose).build();

    // Save, run and similar task commands come from the standard task toolbar bound to taskHandle.
    new TaskToolbarBuilder().standard().create(row, SWT.NONE, taskHandle);

    // Toolbar with the unit commands.
    ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(row);
    toolbar.setLayoutData(GridDataBuilder.create().fill(true, false).build());
    toolbar.setLayout(GridLayoutBuilder.createToolbarLayout().build());
    SwtUtils.styleToolbar(toolbar);
    // Add unit is always enabled; Edit and Remove start disabled until the tree selection or a
    // unit tab enables them.
    ToolItem item = new ToolItem(toolbar, SWT.PUSH);
    item.setImage(ImageRegistry.get(IconName.Add));
    item.setText("Add unit");
    item.addSelectionListener(new ReschemaAction(this));

    editUnitItem = new ToolItem(toolbar, SWT.PUSH);
    editUnitItem.setText("Edit unit");
    editUnitItem.setImage(ImageRegistry.get(IconName.Edit));
    editUnitItem.addSelectionListener(new EditUnitListener(this));
    editUnitItem.setEnabled(false);

    removeUnitItem = new ToolItem(toolbar, SWT.PUSH);
    removeUnitItem.setImage(ImageRegistry.get(IconName.Delete));
    removeUnitItem.setText("Remove unit");
    removeUnitItem.addSelectionListener(new SelectionToggleListener(this));
    removeUnitItem.setEnabled(false);

    // Right-aligned third column of the row; nothing is added to it here.
    ToolBar tabFolderbar = (ToolBar) WidgetFactory2.TOOLBAR.create(row);
    tabFolderbar
        .setLayoutData(GridDataBuilder.create().align(SWT.END, 4).build());
    tabFolderbar.setLayout(GridLayoutBuilder.createRowLayout().build());

    Composite mainComposite = new Composite(this, SWT.NONE);
    mainComposite.setLayoutData(GridDataBuilder.newBuilder().align(4, 4).fill(true, true).build());
    mainComposite.setLayout(GridLayoutBuilder.create().extendedMargins(8, 8, 0, 8).build());

    unitFolder = SwtUtils.createControlTabFolder(mainComposite);
    unitFolder.setLayoutData(
        GridDataBuilder.newBuilder().fill(true, true).align(4, 4).span(2, 1).build());
    unitFolder.addSelectionListener(new FolderSelectionListener(this));

    // Added before any unit tab, so the overview sits at index 0, which isOverviewSelected relies
    // on.
    CTabItem tabItem = unitFolder.addTab("Reschema overview", createOverviewTab(unitFolder), false);

    if (StringUtils.isEmpty(name)) {
      unitFolder.setSelection(0);
    } else {
      unitFolder.setSelection(tabItem);
    }
  }

  /**
   * Returns the first connection problem alone, otherwise one message for each unit without
   * targets. For example, unit 1 with no targets and unit 2 with an unsaved target connection give
   * only the target-connection message, because the return drops the error collected for unit 1.
   */
  private List<String> collectValidationErrors() {
    var errors = new ArrayList<String>();

    if (units.isEmpty()) {
      return Collections.singletonList("You need to configure at least one reschema unit.");
    }

    // Every unit's source connection must still be saved.
    if (units.stream().anyMatch(
        c -> ConnectionManager.getInstance().getConnection(c.getData().getSource().getConnectionId()) == null)) {
      // Checked before any target, so a missing source hides every target problem.
      return Collections.singletonList(
          "One or more source connections set for this Reschema operation is no longer saved in the Connection Manager.");
    }

    for (var unit : units) {
      if (unit.getData().getTargets().isEmpty()) {
        errors.add("Unit #" + unit.getIndex() + " does not have a target");
      } else if (unit.getData().getTargets().stream().anyMatch(
          c -> ConnectionManager.getInstance().getConnection(c.getConnectionId()) == null)) {
        // Returns at once, discarding any "does not have a target" errors gathered so far.
        return Collections.singletonList(
            "One or more target connections set for this Reschema operation is no longer saved in the Connection Manager.");
      }
    }
    return errors;
  }

  /**
   * Appends the asterisk only on the change from clean to dirty, so repeated calls never stack
   * stars: "Nightly" becomes "Nightly*" once. While loading, the flag and the title are left
   * alone.
   */
  final void markDirty() {
    if (!unsavedChanges && !loading) {
      unsavedChanges = true;

      // Annotate the current tab's name to highlight that the tab contains unsaved changes.
      ContainerTabItem tab = tabHolder.getTabItem();
      if (tab != null && !tab.isDisposed()) {
        tab.setText(tab.getText() + "*");
      }
    }

    // Runs on every call, even when already dirty or loading, so the session state follows each
    // change.
    updateTabState();
  }

  /**
   * Relies on the overview being the folder's first tab.
   */
  final boolean isOverviewSelected() {
    return unitFolder.indexOf(unitFolder.getSelection()) == 0;
  }

  /**
   * Returns the unit configs in list order, for building a new ReschemaJob.
   */
  private List<UnitConfig> collectConnections() {
    List<UnitConfig> connections = new ArrayList<>();
    for (var entry : units) {
      connections.add(entry.getData());
    }
    return connections;
  }

  public void addUnit(ScanSettings cs, SourceItem ci) {
    addUnits(cs, Collections.singletonList(ci));
  }

  /**
   * Adds one unit per source, all with the same scan settings, and opens and rescans each one.
   * Because loading is held true throughout, the markDirty calls made by addUnitFor and
   * refreshUnits are suppressed, so callers mark the tab dirty themselves, as the drop handler
   * does.
   */
  public void addUnits(ScanSettings cs, List<SourceItem> list) {
    // Set this to true to defer marking the tab state dirty until we're done configuring all the
    // reschema units.
    loading = true;

    for (var source : list) {
      TabEntry w = addUnitFor(source, cs);
      // loadData true makes the new editor rescan its source with the given settings.
      openUnitTab(w, true);
    }

    loading = false;
  }

  /**
   * Numbers the unit one past the current count, so entries stay 1-based and match list position
   * as long as removeUnits renumbers after deletions.
   */
  public TabEntry<UnitConfig> addUnitFor(SourceItem ci, ScanSettings cs) {
    UnitConfig connection = new UnitConfig(ci, cs);

    TabEntry<UnitConfig> unit = new TabEntry<>(units.size() + 1, connection);
    units.add(unit);
    // The config goes into both the units list and reschemaJob, keeping the two collections in
    // step.
    reschemaJob.addUnit(connection);

    refreshUnits();
    return unit;
  }

  /**
   * Takes a copy of the task's job and appends a TabEntry for each of its units. The loading flag
   * and the explicit reset leave the tab clean afterwards, and disconnected connections are
   * reported straight away.
   */
  public void loadTask(ReschemaTask task) {
    loading = true;

    this.reschemaJob = task.getJob().copy();

    ContainerTabItem tabItem = tabHolder.getTabItem();
    if (tabItem != null && !tabItem.isDisposed()) {
      tabItem.setText(task.getName());
    }

    for (UnitConfig unit : reschemaJob.getUnits()) {
      // Numbers continue after any entries already present; with an empty list a three-unit job
      // yields 1, 2 and 3.
      var entry = new TabEntry<>(units.size() + 1, unit);
      units.add(entry);
    }
    refreshUnits();
    taskHandle.setName(task.getName());

    // Display a warning about disconnected units
    showDisconnectedWarning();

    // Cleared explicitly so that the loaded task starts clean whatever the flag was before.
    unsavedChanges = false;
    loading = false;
  }

  /**
   * Finds the overview by its title rather than its index. Does nothing if the folder is already
   * disposed.
   */
  public void selectOverviewTab() {
    if (SwtUtils.isDisposed(unitFolder)) {
      return;
    }
    for (var item : unitFolder.getItems()) {
      if ("Reschema overview".equals(item.getText())) {
        unitFolder.setSelection(item);
        // CTabFolder.setSelection does not send selection events, so one is fired by hand for
        // FolderSelectionListener to update the buttons.
        unitFolder.notifyListeners(SWT.Selection, null);
      }
    }
  }

  /**
   * Creates the unit's editor tab only on the first open and simply selects it after that. Edit is
   * turned off and Remove on, then the folder's selection listener runs and may adjust both again.
   */
  private void openUnitTab(TabEntry<UnitConfig> entry,
      boolean loadData) {
    if (entry.getTabItem() == null) {
      // Passing entry::getIndex lets the editor see the new number after removeUnits renumbers the
      // units.
      ReschemaEditor unitTab =
          new ReschemaEditor(unitFolder, entry::getIndex,
          entry.getData(), this::refreshUnits, this::closeTab);
      if (loadData) {
        unitTab.rescan(entry.getData().getSource(), entry.getData().getScanSettings());
      }

      CTabItem item = unitFolder.addTab(tabTitle(entry.getIndex()), unitTab, true);
      unitFolder.setSelection(item);
      entry.setTabItem(item);

      // Clearing the entry's tab item when the tab closes lets a later open build a fresh editor.
      item.addDisposeListener(e -> {
        entry.setTabItem(null);

        // Skips the session-state update while the application window is closing.
        if (!AppWindow.getInstance().isClosing()) {
          updateTabState();
        }
      });

      updateTabState();
    }

    // Runs for both new and existing tabs, bringing the unit's tab to the front.
    unitFolder.setSelection(unitFolder.indexOf(entry.getTabItem()));
    editUnitItem.setEnabled(false);
    removeUnitItem.setEnabled(true);
    updateButtons();
  }

  private String tabTitle(int index) {
    return "Reschema unit #" + index;
  }

  private Composite createOverviewTab(CTabFolder tabFolder) {
    Composite tabComposite = new Composite(tabFolder, SWT.NONE);
    tabComposite.setLayout(GridLayoutBuilder.create().build());
    tabComposite.setLayoutData(GridDataBuilder.create().fill(true, true).build());

    buildOverviewHeader(tabComposite);
    return tabComposite;
  }

  private void buildOverviewHeader(Composite tabComposite) {
    Composite titleComposite = new Composite(tabComposite, SWT.NONE);
    titleComposite.setLayout(GridLayoutBuilder.createRowLayout().margins(8, 8).build());
    titleComposite.setLayoutData(GridDataBuilder.create().fill(true, false).build());

    // Heading
    Label title = new Label(titleComposite, 1);
    title.setText("Reschema units");
    title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    // Description
    Label description = new Label(titleComposite, 1);
    description.setText("Add reschema units from the toolbar or drag and drop");

    Composite tableComposite = new Composite(tabComposite, SWT.NONE);
    tableComposite.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    tableComposite.setLayout(GridLayoutBuilder.create().margins(0, 0).build());

    buildUnitTable(tableComposite);
  }

  /**
   * Builds the four-column unit tree together with its editing support, selection-driven buttons,
   * remove shortcut, context menu and drop target.
   */
  private void buildUnitTable(Composite parent) {

    PanelComposite panel = new PanelComposite(this, parent, SWT.NONE);

    panel.setBackground(Theme.getColor("primary-background", parent.getBackground()));
    panel.setForeground(Theme.getColor("text", parent.getForeground()));
    panel.setLayout(GridLayoutBuilder.createRowLayout().margins(0, 0).build());
    panel.setLayoutData(GridDataBuilder.newBuilder().fill(true, true).align(4, 4).build());
    Composite parentTree = new Composite(panel, SWT.NONE);
    unitViewer = new TreeViewer((Tree) WidgetFactory2.TREE.create(parentTree));

    TreeViewerEditor.create(unitViewer, new EditorActivationSupport(unitViewer), 40);

    TreeViewerColumn unitColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
    unitColumn.setLabelProvider(new UnitNumberLabelProvider(this));
    unitColumn.getColumn().setText("Unit #");
    unitColumn.getColumn().setWidth(100);

    // Tooltips for overflowing text.
    ColumnViewerToolTipSupport.enableFor(unitColumn.getViewer());

    TreeViewerColumn inputColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
    inputColumn.setLabelProvider(
        new DelegatingStyledCellLabelProvider(new SourceLabelProvider(this)));
    inputColumn.getColumn().setText("Source");
    inputColumn.getColumn().setWidth(250);

    // Tooltips for overflowing text.
    ColumnViewerToolTipSupport.enableFor(inputColumn.getViewer());

    inputColumn.setEditingSupport(new SourceEditingSupport(this, unitViewer));

    TreeViewerColumn outputColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
    outputColumn.setLabelProvider(
        new DelegatingStyledCellLabelProvider(new TargetLabelProvider(this)));
    outputColumn.getColumn().setText("Target");
    outputColumn.getColumn().setWidth(250);

    outputColumn.setEditingSupport(new TargetEditingSupport(this, unitViewer));

    TreeViewerColumn jobColumn = new TreeViewerColumn(unitViewer, SWT.LEFT);
    jobColumn.setLabelProvider(new DescriptionLabelProvider(this));

    jobColumn.setEditingSupport(new FormatEditingSupport(this, unitViewer));
    jobColumn.getColumn().setText("Insertion Mode");
    jobColumn.getColumn().setWidth(250);

    TreeColumnLayout layout = new TreeColumnLayout();
    // Columns start at their minimum widths of 70, 300, 300 and 200, and any spare width is shared
    // in weights 1:12:12:12.
    layout.setColumnData(unitColumn.getColumn(), new ColumnWeightData(1, 70));
    layout.setColumnData(inputColumn.getColumn(), new ColumnWeightData(12, 300));
    layout.setColumnData(outputColumn.getColumn(), new ColumnWeightData(12, 300));
    layout.setColumnData(jobColumn.getColumn(), new ColumnWeightData(12, 200));

    parentTree.setLayout(layout);
    parentTree.setLayoutData(GridDataBuilder.newBuilder().fill(true, true).align(4, 4).build());
    // Edit and Remove are enabled only while at least one tree row is selected.
    unitViewer.addSelectionChangedListener(e -> {
      IStructuredSelection selection = e.getStructuredSelection();
      editUnitItem.setEnabled(!selection.isEmpty());
      removeUnitItem.setEnabled(!selection.isEmpty());
    });

    unitViewer.setContentProvider(new UnitContentProvider(this));

    ShortcutTable shortcuts = new ShortcutTable();
    // The remove shortcut goes through removeSelectedUnits, so it still asks for confirmation.
    shortcuts.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeSelectedUnits);
    ShortcutListeners.attach(unitViewer.getTree(), shortcuts);
    Menu menu = new Menu(unitViewer.getTree());
    unitViewer.getTree().setMenu(menu);
    menu.addMenuListener(new ContextMenuListener(this, menu));
    // The viewer is given the live list itself, not a snapshot.
    unitViewer.setInput(units);

    unitViewer.refresh();

    // Drag and drop
    DropTarget target = new DropTarget(panel, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
    // Accepts only text transfers; TargetDropListener turns a drop into the connection tree nodes
    // handed to the lambda below.
    target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    target.addDropListener(new TargetDropListener(this, panel, (Consumer<List<ConnectionTreeNode>>) list -> {
      if (!list.isEmpty()) {
        if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA)) {
          return;
        }
        // Only the first node is tested; if it has no connection the entire drop is ignored.
        if (list.get(0).getConnection() == null) {
          // We don't support adding staged sources to a reschema job.
          return;
        }

        List<SourceItem> sources = new ArrayList<>();
        for (ConnectionTreeNode node : list) {
          // Keeps collection and view nodes, leaving out filtered collection nodes; other node
          // kinds are skipped.
          if (((node instanceof CollectionNode) || (node instanceof ViewTreeNode))
              && (
                  // Skip filtered collection nodes.
              !(node instanceof CollectionNode) || !((CollectionNode) node).isFiltered())) {
            sources.add(
                new CollectionSource(node.getConnection().getId(), ((CollectionNode) node).getDatabaseName(),
                    node.getName()));
          }
        }

        if (sources.isEmpty()) {
          return;
        }

        // The wizard starts from new, default ScanSettings, and the settings it returns apply to
        // every dropped source.
        ChangeTypeWizard wizard =
            new ChangeTypeWizard("Add new reschema unit", false, true, true, new ScanSettings());

        PageContext cd = new PageContext(getShell(), wizard);
        if (cd.open() == IDialogConstants.OK_ID) {
          ScanSettings changeSet = wizard.getChangeSet();
          // addUnits holds off the dirty mark while it runs, so it is set here after a confirmed
          // drop.
          addUnits(changeSet, sources);

          // Mark the tab as modified
          markDirty();
        }
      }
    }, panel));
  }

  /**
   * Copies the tree selection in selection order, casting each element to a TabEntry.
   */
  private List<TabEntry<UnitConfig>> selectedUnits() {
    IStructuredSelection selection = unitViewer.getStructuredSelection();

    List<TabEntry<UnitConfig>> result = new ArrayList<>();
    for (var it = selection.iterator(); it.hasNext();) {
      @SuppressWarnings("unchecked")
      var entry = (TabEntry<UnitConfig>) it.next();
      result.add(entry);
    }
    return result;
  }

  /**
   * Opens or brings to the front a tab for each selected unit without rescanning; the last one
   * opened ends up selected.
   */
  final void editSelectedUnits() {
    if (!AppInfo.checkFeature(getShell(), Feature.RESCHEMA)) {
      return;
    }
    List<TabEntry<UnitConfig>> selectedObjects = selectedUnits();

    for (var unit : selectedObjects) {
      openUnitTab(unit, false);
    }
  }

  /**
   * Removes each unit from the list, from reschemaJob and from the folder, and then renumbers the
   * units that remain. For example, removing unit 2 of 1, 2, 3 turns the old unit 3 into unit 2
   * and renames its tab "Reschema unit #2".
   */
  private void removeUnits(List<TabEntry<UnitConfig>> toRemove) {
    for (var value : toRemove) {
      units.remove(value);

      // If the unit has been opened within the editor, dispose of the unit's tab item ...
      if (value.getTabItem() != null) {
        // Disposing also runs the tab's dispose listener, which clears the entry's tab item.
        value.getTabItem().dispose();
      }

      reschemaJob.removeUnit(value.getData());
    }

    // Re-number the remaining units.
    for (int i = 0; i < units.size(); ++i) {
      // Indexes are restored to match list positions, so addUnitFor's size + 1 stays unique.
      TabEntry<UnitConfig> entry = units.get(i);
      entry.setIndex(i + 1);
      if (entry.getTabItem() != null) {
        entry.getTabItem().setText(tabTitle(entry.getIndex()));
      }
    }

    refreshUnits();
    markDirty();
  }

  private void confirmRemoveUnits(List<TabEntry<UnitConfig>> toRemove) {
    if (!DialogUtils.confirmYesNo(getShell(), "Delete reschema units",
        "This action will permanently delete the selected reschema units.\n\nAre you sure you want to proceed?")) {
      return;
    }
    removeUnits(toRemove);
  }

  /**
   * Finds the unit whose tab is selected. When the overview is selected no entry matches and
   * nothing happens.
   */
  final void removeCurrentUnit() {
    TabEntry<UnitConfig> removed = null;

    for (var entry : units) {
      CTabItem tabItem = entry.getTabItem();
      if (tabItem != null && tabItem.equals(unitFolder.getSelection())) {
        removed = entry;
        break;
      }
    }

    if (removed != null) {
      confirmRemoveUnits(Collections.singletonList(removed));
    }
  }

  /**
   * An empty selection still brings up the confirmation prompt, and removing an empty list only
   * refreshes and marks the tab dirty.
   */
  final void removeSelectedUnits() {
    List<TabEntry<UnitConfig>> selectedObjects = selectedUnits();
    confirmRemoveUnits(selectedObjects);
  }

  /**
   * Refresh the whole table and mark the tab as dirty.
   */
  private void refreshUnits() {
    // The tree is always refreshed; markDirty decides, based on loading, whether the dirty flag
    // changes.
    unitViewer.refresh();
    markDirty();
  }

  @Override
  public void onModified() {
    markDirty();
  }

  @Override
  public void onClose(CloseEvent e) {
    if (unsavedChanges) {
      // Shows the save prompt only when there are unsaved changes.
      UnsavedChangesPrompt.promptToSaveChanges(this, e, taskHandle);
    }
  }

  @Override
  public boolean canClose(boolean force) {
    // A forced close skips the discard prompt; an accepted close also disposes the tab holder.
    boolean doClose = force || canDiscard();

    if (doClose) {
      tabHolder.dispose();
      return true;
    }
    return false;
  }

  /**
   * Brings this tab and the given unit editor to the front, unless the editor is disposed.
   *
   * @param unitTab The unit editor.
   */
  private void closeTab(ReschemaEditor unitTab) {
    if (!unitTab.isDisposed()) {
      TabFolderContainer.getManager(getShell()).selectContent(ReschemaTab.this);
      unitFolder.selectControl(unitTab);
    }
  }

  @Override
  public EditableTask getJobForm() {
    return taskHandle;
  }

  @Override
  public void onFocus() {
    // Does nothing unless the tab is active and a unit tab is selected; only a selected
    // ReschemaEditor gets its owner panel shown.
    if (!isActive()) {
      return;
    }

    if (isOverviewSelected()) {
      return;
    }

    if (unitFolder.getSelection().getControl() instanceof ReschemaEditor) {
      ReschemaEditor unitTab = (ReschemaEditor) unitFolder.getSelection().getControl();
      unitTab.showOwnerPanel();
    }
  }

  /**
   * Writes one map per unit, holding its config, its number, whether its tab is open and whether
   * that tab is the selected one.
   */
  private void writeUnits(TaskState state) {
    List<Map<String, Object>> units2 = new ArrayList<>();

    for (var entry : units) {
      UnitConfig jc = entry.getData();
      var unitState = new UnitState(jc.toMap(), entry.getIndex(), entry.getTabItem() != null,
          unitFolder.getSelection().equals(entry.getTabItem()));
      units2.add(unitState.toMap());
    }
    state.put("units", units2);
  }

  /**
   * Written keys match what the restoring constructor and prepareState read back.
   */
  public TaskState saveState() {
    TaskState state = new TaskState();
    saveBaseState(state);
    String tn = taskHandle.getTaskName();
    // A missing task name is stored as an empty string.
    state.put("taskName", tn == null ? "" : tn);
    // The task id is written only once the task has one.
    if (taskHandle.getTaskId() != null) {
      state.put("taskId", taskHandle.getTaskId());
    }
    // The job id is always written, and the restoring constructor reads it unless the state's mode
    // is 1.
    state.put("reschemaJobId", reschemaJob.getId());
    writeUnits(state);
    state.put("unsavedChanges", unsavedChanges);
    return state;
  }

  /**
   * Rebuilds the entries from the saved unit maps, keeping each saved number rather than its
   * position, and reopens saved tabs without rescanning.
   */
  private void readUnits(TaskState state) {
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> units2 = (List<Map<String, Object>>) state.get("units");

    TabEntry<UnitConfig> activeEntry = null;

    for (var um : units2) {
      var unitState = UnitState.fromMap(um);

      UnitConfig jc = UnitConfig.fromMap(unitState.unitMap);
      var entry = new TabEntry<>(unitState.unitNumber, jc);
      units.add(entry);

      if (unitState.unitOpen) {
        // loadData false: the tab is rebuilt from the stored config without rescanning the source.
        openUnitTab(entry, false);
      }

      if (unitState.tabSelected) {
        activeEntry = entry;
      }

      // Runs once per unit; the loading flag set by the caller keeps it from marking the tab
      // dirty.
      refreshUnits();
    }

    // Falls back to the overview when no open tab was saved as selected.
    if (activeEntry != null && activeEntry.getTabItem() != null) {
      unitFolder.setSelection(activeEntry.getTabItem());
    } else {
      unitFolder.setSelection(0);
    }
  }

  @Override
  public SavedState getState() {
    return saveState();
  }

  /** Records the tab's changed state with the session. */
  private void updateTabState() {
    onStateChanged();
  }

  /** Reads back, from the state being restored, what saveBaseState wrote. */
  private void prepareState() {
    // Reads Stateful's current section rather than the TaskState handed to the constructor.
    SavedState state = Stateful.getCurrentSection();
    if (state != null && state.get("subtitle") != null) {
      setSubtitle(state.get("subtitle"));
    }
  }

  /** Writes the tab's own settings (its subtitle) into the state. */
  private void saveBaseState(TaskState state) {
    state.put("subtitle", getSubtitle());
  }

  /** Edit and Remove follow the overview's selection, as FolderSelectionListener sets them. */
  private void updateButtons() {
    // Fires a selection event on the folder so that FolderSelectionListener sets the buttons for
    // the current tab.
    unitFolder.notifyListeners(SWT.Selection, null);
  }

  /** Whether the tab may be closed: nothing is unsaved, or the user agrees to discard it. */
  private boolean canDiscard() {
    // The dialog is skipped entirely when nothing is unsaved.
    return !unsavedChanges || DialogUtils.confirmYesNo(getShell(), "Unsaved changes",
        "This Reschema has unsaved changes.\n\nDo you want to discard them?");
  }

  /** Whether this tab is the selected tab of its folder. */
  private boolean isActive() {
    return isReady();
  }

}
