/*
 * Builds and drives an SWT editor tab that turns a chosen mongodump folder into mongorestore
 * import units and saves or runs them as a task. The folder picker, the dump tree and the target
 * connection all feed refreshUnits, which rebuilds the units list and gives importJob its own list
 * of the same units. validateSourceFolder fills mongodumpFolders and the compressed flag, which
 * refreshUnits and collectValidationErrors read later. Both constructors hold suppressRefresh set
 * while widgets are built and state is applied, then clear it. buildState and the restoring
 * constructor carry the configuration through string keys of a BsonFolderSettings.
 */
package t3.utils.export.ui2;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.task.DisplayNames;
import app.task.BsonFolderImportTask;
import t3.tasks.editor.EditableTaskBuilder;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.JobKind;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.OpenConnection;
import t3.utils.export.FileSource;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.PathSelector;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Editor tab for importing a mongodump folder with mongorestore.
 */
public final class BsonFolderImportTab extends BaseImportTab {
  /**
   * Factory method to create and initialize a new form instance.
   *
   * @param parent the parent widget for this tab
   */
  public static BsonFolderImportTab createTab(final Composite parent, final t3.utils.aq.tabfolder.ContainerTabItem tabItem,
                                              final t3.utils.export.ImportJob importJob, final BsonFolderImportTask task, final String sourcePath) {
    // The new tab becomes the tab item's control first, and only then is finishCreation called on
    // it.
    final BsonFolderImportTab retval = new BsonFolderImportTab(parent, tabItem, importJob, task, sourcePath, true);
    tabItem.setControl(retval);
    retval.finishCreation();
    return retval;
  }

  private BsonFolderImportTab(Composite parent, t3.utils.aq.tabfolder.ContainerTabItem tabItem,
                              final t3.utils.export.ImportJob importJob, final BsonFolderImportTask task,
                              final String sourcePath, final boolean setupDefault) {
    super(parent, null);
    // Stays set for the rest of the constructor and is cleared at its end; the connection
    // callbacks below set and clear it themselves around their own refresh.
    suppressRefresh = true;
    tabItemHolder = new t3.utils.aq.tabfolder.TabItemHolder(tabItem);
    this.importJob = new t3.utils.export.ImportJob(new ArrayList<>());
    this.units = new ArrayList<>();
    if (importJob == null) {
      this.importJob = new t3.utils.export.ImportJob(Collections.emptyList());
    } else {
      this.importJob = importJob;
      // Only BsonImportUnit entries of the given job are taken, and each is stored as the result
      // of copy() rather than as the job's own object.
      for (t3.utils.export.importunit.ImportUnit unit : (List<t3.utils.export.importunit.ImportUnit>) this.importJob.getUnits()) {
        if (unit instanceof t3.utils.export.importunit.BsonImportUnit) {
          units.add((t3.utils.export.importunit.BsonImportUnit) unit.copy());
        }
      }
    }
    this.sourceFolderPath = sourcePath;
    initLayout(task);
    if (!units.isEmpty()) {
      // The option panels are filled from the first unit only; with no units nothing is shown
      // here.
      showOptions(units.get(0).getOptions().getOptions());
    }
    // A stored connection is only reselected when the job already has units and the tab context
    // has a target; the restoring constructor passes setupDefault false and calls
    // restoreConnection instead.
    if (!this.importJob.getUnits().isEmpty() && tabContextTarget().getTarget() != null) {
      final UUID lastKnownConnection = tabContextTarget().getTarget().getConnectionId();
      if (setupDefault && lastKnownConnection != null) {
        // When a connection is chosen, the target is set and the units are rebuilt with refreshing
        // suppressed, then suppression is lifted.
        selectConnection(lastKnownConnection, (final app.utils.connman.OpenConnection connection) -> {
          suppressRefresh = true;
          setTargetConnection(connection);
          refreshUnits();
          suppressRefresh = false;
        }, "target");
      }
    }
    // Cleared last, after any markDirty calls made while the widgets and units were set up.
    unsavedChanges = false;
    suppressRefresh = false;
  }

  /**
   * Constructor called when restoring tab state.
   * The import job keeps its stored ID, or gets a new one if none was stored.
   */
  BsonFolderImportTab(final BsonFolderSettings state, final t3.utils.state.TabContext context) {
    // Delegates with no import job and setupDefault false, so no connection is picked there; the
    // task is looked up by the stored id and name and may be null.
    this((Composite) context.get("parent"),
        (t3.utils.aq.tabfolder.ContainerTabItem) context.get("tabItem"),
        null,
        (BsonFolderImportTask) DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName")),
        (String) state.get("sourceFolder"), false);
    suppressRefresh = true;
    // importJob here is the empty job made by the delegated constructor, so it gets the stored id,
    // or a random one.
    if (state.get("importJobId") != null) {
      this.importJob.setId((UUID) state.get("importJobId"));
    } else {
      this.importJob.setId(UUID.randomUUID());
    }
    // Units and tree are restored first, then the base-class hook runs, then the folder field gets
    // the stored 'selectedPath'.
    restoreUnits(state);
    afterStateRestored();
    restoreSourcePath(state);
    // The task is looked up a second time; the tab is registered with OpenTabsManager only when
    // one is found.
    final app.task.AbstractTask task = DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName"));
    if (task != null) {
      OpenTabsManager.getInstance().register(this, task.getId());
    }
    // The state must hold a Boolean under 'unsavedChanges'; unboxing a missing value throws a
    // NullPointerException.
    this.unsavedChanges = (Boolean) state.get("unsavedChanges");
    // A restored tab with unsaved changes gets a trailing '*', e.g. 'Nightly restore*'.
    tabItemHolder.getTabItem().setText(displayName((String) state.get("taskName")) + (this.unsavedChanges ? "*" : ""));
    restoreConnection(state, (final app.utils.connman.OpenConnection connection) -> {
      suppressRefresh = true;
      setTargetConnection(connection);
      refreshUnits();
      suppressRefresh = false;
    }, "target");
    suppressRefresh = false;
  }

  /**
   * The name to show in the editor tab.
   */
  private static String displayName(final String name) {
    // Null, empty and whitespace-only names all fall back to the fixed title.
    return StringUtils.isBlank(name) ? "BSON Folder Import" : name;
  }

  /**
   * Initialization method for the widgets of the form.
   */
  private void initLayout(final BsonFolderImportTask task) {
    setLayout(GridLayoutBuilder.createCompact().build());
    setLayoutData(GridDataBuilder.fill().grab(true, true).build());

    // A null task gives a form with no id, name or folder, which is an unsaved task.
    final UUID taskId = task != null ? task.getId() : null;
    final String taskName = task != null ? task.getName() : null;
    final UUID taskFolderId = task != null ? task.getFolderId() : null;
    // Validation goes to collectValidationErrors and task creation to createTask; the save, run,
    // dirty and close callbacks all lead back into this tab.
    jobForm = new EditableTaskBuilder()
        .taskId(taskId)
        .taskName(taskName)
        .folderId(taskFolderId)
        .taskType(TaskType.BSON_FOLDER_IMPORT)
        .validator(this::collectValidationErrors)
        .shell(getShell())
        .taskFactory((name, visible) -> createTask(name, visible))
        .onSaved((newTask) -> {
          // The tab item may already be disposed when a save finishes, so its title is only
          // changed while it is alive.
          final t3.utils.aq.tabfolder.ContainerTabItem tabItem = tabItemHolder.getTabItem();
          if (!SwtUtils.isDisposed(tabItem)) {
            tabItem.setText(newTask.getName());
          }
          this.unsavedChanges = false;
          OpenTabsManager.getInstance().register(this, newTask.getId());
          afterTaskSaved();
        })
        .onRun(() -> {
          // Running first checks the license against the number of units and then the
          // mongodump-folder feature; either check failing ends the run with nothing started.
          final int unitCount = this.units.size();
          if (!LicenseDialogs.checkImportLicense(getShell(), unitCount, JobKind.JOB_EXECUTION)) {
            return;
          }
          if (!AppInfo.checkFeature(getShell(), Feature.IMPORT_FROM_MONGODUMP_FOLDER)) {
            return;
          }
          // A known but disconnected target is reconnected first and the task is opened from that
          // callback; with no target or a live one the task opens at once.
          if (getTargetConnection() != null && !getTargetConnection().isConnected()) {
            selectConnection(getTargetConnectionId(), (final OpenConnection newSselectionection) -> {
              suppressRefresh = true;
              setTargetConnection(newSselectionection);
              refreshUnits();
              suppressRefresh = false;
              openTask(jobForm.getTaskName());
            }, "target");
          } else
            openTask(jobForm.getTaskName());
        })
        .dirtyCheck(() -> unsavedChanges)
        .closeHandler(this::handleClose)
        .tabItem(tabItemHolder)
        .build();

    final Composite actionPanelContainer = new Composite(this, SWT.NONE);
    actionPanelContainer.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    actionPanelContainer.setLayout(GridLayoutBuilder.create().spacing(8, 5).build());
    actionPanel = new TaskToolbarBuilder().standard().create(actionPanelContainer, SWT.NONE, jobForm);
    actionPanel.setActionsVisible(true);
    SwtUtils.addSeparator(this);

    buildSourceSection(this);
    SwtUtils.addSeparator(this);
    // Horizontal expansion is switched off here and turned on again only after the content and
    // minimum size are set below.
    final ScrolledComposite formScroller = new ScrolledComposite(this, SWT.V_SCROLL);
    formScroller.setLayoutData(GridDataBuilder.fill().align(4, 4).grab(true, true).build());
    formScroller.setExpandVertical(true);
    formScroller.setExpandHorizontal(false);

    final Composite formbox = new Composite(formScroller, SWT.NONE);
    formbox.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
    formbox.setLayout(GridLayoutBuilder.createCompact().build());

    // The namespaces option host is added to tabManager after createOptionTabs has run.
    createOptionTabs();
    tabManager.addHost(new NamespacesOptionHost(this));

    buildTreeSection(formbox);

    // Runs after buildTreeSection so sourceTree exists for the reload with the saved selection;
    // the selection listener is only attached afterward.
    updateSourceFolder(sourceFolderPath, true);
    sourceTree.addSelectionListener((node) -> refreshUnits());

    formScroller.setContent(formbox);
    formScroller.setExpandHorizontal(true);
    formScroller.setExpandVertical(true);
    // The minimum size comes from the form's preferred size, so the scroller shows a vertical bar
    // when the tab is shorter than the form.
    formScroller.setMinSize(formbox.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    tabItemHolder.getTabItem().setText(displayName(jobForm.getTaskName()));
  }

  private void openTask(final String taskName) {
    // forReviewOnly is false, so the job keeps its id; the new task's job is handed to the
    // application window to run.
    final BsonFolderImportTask newTask = createTask(taskName, false);
    AppWindow.getInstance()
        .runImportJob(newTask.getExportJob(), false);
  }

  /**
   * Builds the "configuration" section of the form.
   */
  private void buildSourceSection(final Composite parent) {
    final Composite configComposite = new Composite(parent, SWT.NONE);
    // Two equal-width columns hold the folder row and the source options.
    configComposite.setLayout(GridLayoutBuilder.create().margins(10, 5).spacing(8, 8).columns(2).equalWidth(true).build());
    configComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    buildSourceFolderRow(configComposite);
    buildSourceOptions(configComposite);
  }

  /**
   * Builds the 'source folder selection' controls.
   */
  private void buildSourceFolderRow(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    final Label archiveLabel = new Label(composite, SWT.NONE);
    archiveLabel.setText("Source folder");
    archiveLabel.setFont(JFaceResources.getFontRegistry()
        .getBold(JFaceResources.DEFAULT_FONT));

    // On a path change the folder is validated and the tree reloaded, then each current unit gets
    // '--gzip' if the data is compressed and its source set to the resolved path, before units and
    // options are rebuilt and the tab is marked dirty.
    sourceFolderField = PathSelector.builder(composite, (String pathValue) -> {
      updateSourceFolder(pathValue, false);
      for (t3.utils.export.importunit.BsonImportUnit unit : (List<t3.utils.export.importunit.BsonImportUnit>) getUnits()) {
        t3.utils.export.formatoptions.CommandLineOptions options = unit.getOptions();
        if (isCompressed()) {
          options.addOption(new app.utils.CommandLineOption("--gzip"));
        }
        unit.setSource(FileSource.fromPath(sourcePath()));
      }
      refreshUnits();
      refreshOptions();
      markDirty();
    }, this::browseFolder)
        .files(false)
        .folders(true)
        .save(false)
        .multiple(false)
        .build();
    sourceFolderField.setLayoutData(GridDataBuilder.fill()
        .grab(true, false)
        .span(2, 1)
        .build());
    sourceFolderField.setPath(sourceFolderPath);
    sourceFolderField.setButtonText("Select folder");
    // This listener writes every new path into sourceFolderPath whether or not it validates, while
    // updateSourceFolder stores it only when valid.
    sourceFolderField.onPathChanged(path -> sourceFolderPath = path);
  }

  @Override
  protected List<String> collectValidationErrors() {
    final List<String> errors = super.collectValidationErrors();
    if (getTargetConnectionId() == null) {
      errors.add("No target connection selected");
    }
    if (restoreTool == null) {
      errors.add("No 'mongorestore' executable present");
    }
    if (isCompressed() && restoreTool != null && !restoreTool.supportsOption("--gzip")) {
      errors.add("The selected archive file is compressed but your mongodump executable " +
                 "does not support  compression (the --gzip flag)");
    }
    final String sourceErrors = validateSourceFolder(sourceFolderPath);
    if (!sourceErrors.isEmpty()) {
      errors.add(sourceErrors);
    }
    final String importErrors = sourceTree.getValidationError();
    if (!importErrors.isEmpty()) {
      errors.add(importErrors);
    }
    return errors;
  }

  /**
   * The selected source folder as a path, or an empty path if it is not valid.
   *
   * @return the source folder path
   */
  private Path sourcePath() {
    // A valid string is parsed and passed through HomePaths.resolveAgainstHome; an invalid one
    // gives the empty path Paths.get("").
    if (PathUtils.isValidPath(sourceFolderPath)) {
      final Path absolutePath = HomePaths.resolveAgainstHome((Path) HomePaths.parsePath(sourceFolderPath).orElse(Paths.get("")));
      return absolutePath;
    } else
      return Paths.get("");
  }

  @Override
  protected boolean isCompressed() {
    // Set only by validateSourceFolder, when all scanned entries share one flag value.
    return compressed;
  }

  /**
   * Returns the import units generated by {@link #refreshUnits()}.
   */
  @Override
  public List<t3.utils.export.importunit.BsonImportUnit> getUnits() {
    return units;
  }

  /**
   * Generates the import units using the current parameters. The result
   * is available using {@link #getUnits()}.
   */
  final void refreshUnits() {
    // Whole-folder mode yields one unit with general, source and single-unit options plus the
    // selected collections; otherwise each selected node becomes its own unit with its own copy of
    // the general options.
    if (isSingleFolderMode()) {
      final t3.utils.export.formatoptions.CommandLineOptions options = new t3.utils.export.formatoptions.CommandLineOptions(getGeneralOptions());
      options.addOptions(getSourceOptions());
      options.addOptions(getSingleUnitOptions());
      // '--gzip' goes after the other options whenever the last folder scan found compressed data.
      if (isCompressed()) {
        options.addOption(new app.utils.CommandLineOption("--gzip"));
      }
      final t3.utils.export.importunit.BsonImportUnit unit = unitForFolder(sourcePath(), options, sourceTree.selectedCollections().collect(Collectors.<DumpCollectionNode>toList()));
      unit.setTarget(new t3.utils.export.importunit.ConnectionRef(getTargetInfo(), null, null, null));
      // units and the job each get a singleton list holding the same unit.
      units = Collections.singletonList(unit);
      importJob.setUnits(Collections.singletonList(unit));
    } else {
      final List<t3.utils.export.importunit.BsonImportUnit> allUnits = new ArrayList<>();
      sourceTree.selectedNodes().forEach((DumpTreeNode node) -> {
        // Each node starts from a fresh ArrayList of the general options, so the --db and
        // --collection entries added by unitForNode stay with that unit.
        t3.utils.export.formatoptions.CommandLineOptions fileOptionsCopy = new t3.utils.export.formatoptions.CommandLineOptions(new ArrayList<>(getGeneralOptions()));
        if (isCompressed()) {
          fileOptionsCopy.addOption(new app.utils.CommandLineOption("--gzip"));
        }
        t3.utils.export.importunit.BsonImportUnit bsonIu = unitForNode(fileOptionsCopy, node);
        bsonIu.setTarget(new t3.utils.export.importunit.ConnectionRef(getTargetInfo(), null, null, null));
        // Source options are added only when the unit reports its source option as enabled, and
        // they come after the --db and --collection entries.
        if (bsonIu.isSourceOptionEnabled()) {
          fileOptionsCopy.addOptions(getSourceOptions());
        }
        allUnits.add(bsonIu);
      });
      units = allUnits;
      // The job receives a separate ArrayList holding the same units.
      importJob.setUnits(new ArrayList<>(allUnits));
    }
    // Every rebuild marks the tab dirty, including rebuilds made during construction, which the
    // constructor then overrides by clearing unsavedChanges at its end.
    markDirty();
  }

  /**
   * Merges the source-target mappings of all units by source namespace, in unit order; a namespace
   * found twice keeps the later mapping, e.g. 'db.a' in units 1 and 2 maps to unit 2's entry.
   */
  final Map<String, CollectionMapping> collectMappingsByNamespace() {
    final Map<String, CollectionMapping> mappingsByNamespace = new LinkedHashMap<>();
    for (final t3.utils.export.importunit.BsonImportUnit unit : units) {
      for (final CollectionMapping mapping : (List<CollectionMapping>) unit.getSourceTargetDescriptors()) {
        mappingsByNamespace.put(mapping.getSourceNamespace(), mapping);
      }
    }
    return mappingsByNamespace;
  }

  protected String browseFolder() {
    // Opens a folder chooser on the tab's shell and returns what it gives back.
    return new t3.utils.widgets.FolderDialog(getShell(), "Select mongodump folder").open();
  }

  /**
   * Save the result of the latest source folder validation.
   */
  final String validateSourceFolder(final String localPath) {
    // Clearing first means an early return for an empty, missing, unreadable or non-directory path
    // leaves mongodumpFolders empty and compressed at its earlier value.
    mongodumpFolders.clear();
    String errMessage;
    // This method also saves the list of mongodump files scanned by OplogFolderScanner - in mongodumpFolders
    final String comparisonPath = Strings.nullToEmpty(localPath).trim();
    if (comparisonPath.isEmpty()) {
      errMessage = "Please select a directory";
    } else {
      try {
        // The path is made absolute and normalized for the checks and messages, but the scan below
        // gets the trimmed input string.
        final Path folderPath = Paths.get(new File(comparisonPath).getAbsolutePath()).normalize();
        final File selectedFile = folderPath.toFile();
        if (!selectedFile.exists()) {
          return "Directory does not exist: " + folderPath;
        } else if (!selectedFile.canRead()) {
          return "You don't have read permission for " + folderPath;
        } else if (!selectedFile.isDirectory()) {
          return "The selected path already exists and is not a directory.";
        } else {
          mongodumpFolders.addAll(t3.utils.export.OplogFolderScanner.scanFolder(comparisonPath));
          errMessage = "";
        }
      } catch (IOException | InvalidPathException x) {
        errMessage = "Error reading directory: " + x.getMessage();
        return errMessage;
      }
      if (mongodumpFolders.isEmpty()) {
        errMessage = "The selected folder does not seem to contain any mongodump exported data.\n\n"
                     + "mongodump folders have the following structure:\n\n"
                     + "|___ mongodump_root_folder\n"
                     + "       |\n"
                     + "       |___ first_database\n"
                     + "       |      |___ one_collection.bson\n"
                     + "       |      |___ one_collection.metadata.json\n"
                     + "       |\n"
                     + "       |___ second_database (optional)\n"
                     + "       |      |___ another_collection.bson\n"
                     + "       |      |___ another_collection.metadata.json\n"
                     + "       |\n"
                     + "       |___ oplog.bson (optional)\n\n"
                     + "Please select a mongodump root folder.";
      } else { // mongodumpFolders not empty
        // Distinct isFlagged values over the scanned entries: one value means uniform data and
        // sets compressed, two mean a mix; e.g. flags [true, true, false] reduce to [true, false],
        // size 2, which is an error.
        final List<Boolean> compressionFlags = mongodumpFolders.stream()
            .map(t3.utils.export.ExportFile::isFlagged)
            .distinct()
            .collect(Collectors.toList());
        if (compressionFlags.size() != 1) {
          errMessage = "The selected directory contains both compressed and uncompressed data.";
        } else {
          compressed = compressionFlags.get(0);
          // With no restore tool known, compressed data passes here; collectValidationErrors
          // reports the missing tool on its own.
          if (compressed && restoreTool != null && !restoreTool.supportsOption("--gzip")) {
            errMessage = "The selected directory has compressed data but your mongorestore executable " +
                         "does not support compression (the --gzip flag)";
          }
        }
      }
    }
    return errMessage;
  }

  private boolean isValidSourceFolder(String value) {
    // Valid means validateSourceFolder returned an empty message; the call rescans the folder as a
    // side effect.
    return Strings.isNullOrEmpty(validateSourceFolder(value));
  }

  @Override
  protected boolean hasSelectedSources() {
    return sourceTree.checkedItems().count() > 0;
  }

  @Override
  protected boolean hasCompressedUnits() {
    return mongodumpFolders.stream().anyMatch(t3.utils.export.ExportFile::isOplogEntry) &&
           sourceTree.isAllSelected();
  }

  /*
   * Checks if a single import unit is generated for the whole source folder
   * instead of one unit per selected database or collection.
   */
  private boolean isSingleFolderMode() {
    // Needs both a single target and every tree item selected; e.g. unchecking one collection
    // switches to one unit per selected node.
    return !tabManager.isMultiTarget() &&
           sourceTree.isAllSelected();
  }

  /**
   * Builds an import unit from a database or collection {@link DumpTreeNode}.
   *
   * @param fileOptions the formatting options for this import unit
   * @param treeNode    a database or collection node
   * @return a new {@link t3.utils.export.importunit.BsonImportUnit} with the specified source files and options
   */
  private t3.utils.export.importunit.BsonImportUnit unitForNode(final t3.utils.export.formatoptions.CommandLineOptions fileOptions, final DumpTreeNode treeNode) {
    // Database nodes add '--db <name>' and take all their collections; collection nodes add '--db
    // <parent>' and '--collection <name>' with one descriptor. Options go into the caller's
    // object, so each unit needs its own. Any other node type throws IllegalArgumentException.
    final String targetPath;
    final Path basePath = treeNode.getBasePath();
    final List collectionList;
    if (treeNode instanceof DumpDatabaseNode) {
      targetPath = treeNode.getName();
      collectionList = (List) ((DumpDatabaseNode) treeNode).getCollections().stream()
          .map(DumpCollectionNode::getDescriptor)
          .collect(Collectors.toList());
      fileOptions.addOption(new app.utils.CommandLineOption("--db", targetPath));
    } else if (treeNode instanceof DumpCollectionNode) {
      targetPath = treeNode.getParent().getName();
      final String collectionName = treeNode.getName();
      collectionList = Collections.singletonList(((DumpCollectionNode) treeNode).getDescriptor());
      fileOptions.addOption(new app.utils.CommandLineOption("--db", targetPath));
      fileOptions.addOption(new app.utils.CommandLineOption("--collection", collectionName));
    } else {
      throw new IllegalArgumentException("treeNode");
    }
    return new t3.utils.export.importunit.BsonImportUnit(basePath, fileOptions, collectionList);
  }

  /*
   * Validates the folder and, when it is usable, stores it and reloads the
   * source tree. An invalid folder only reloads a tree that already has nodes.
   */
  private void updateSourceFolder(String sourceFolder, final boolean useSavedSelection) {
    // An invalid folder keeps the previous sourceFolderPath and skips markDirty; the tree is still
    // reloaded if it already holds nodes.
    if (!isValidSourceFolder(sourceFolder)) {
      if (SwtUtils.isAlive(sourceTree)) {
        if (sourceTree.nodes.size() > 0)
          sourceTree.reload(useSavedSelection);
      }
      return;
    }
    this.sourceFolderPath = sourceFolder;
    if (SwtUtils.isAlive(sourceTree)) {
      sourceTree.reload(useSavedSelection);
    }
    markDirty();
  }

  private BsonFolderImportTask createTask(final String taskName, final boolean forReviewOnly) {
    // A missing or empty job is replaced and rebuilt from the current widgets before the task is
    // built.
    if (importJob == null || importJob.getUnits().isEmpty()) {
      importJob = new t3.utils.export.ImportJob(Collections.emptyList());
      refreshUnits();
    }
    // Only tasks for review give the job a new id.
    if (forReviewOnly) {
      importJob.regenerateJobId();
    }
    // The task gets the result of importJob.copy() rather than the tab's own job object.
    final BsonFolderImportTask newTask = new BsonFolderImportTask(taskName, importJob.copy(), sourceFolderPath);
    return newTask;
  }

  private t3.utils.export.importunit.BsonImportUnit unitForFolder(final Path baseDirectory, final t3.utils.export.formatoptions.CommandLineOptions fileOptions, final List<DumpCollectionNode> collections) {
    // Collects the descriptor of each given collection; an empty selection gives a unit with an
    // empty collection list.
    final List collectionList = new ArrayList<>();
    for (DumpCollectionNode collection : collections) {
      collectionList.add(collection.getDescriptor());
    }
    return new t3.utils.export.importunit.BsonImportUnit(baseDirectory, fileOptions, collectionList);
  }

  private void buildTreeSection(final Composite parent) {
    final Composite treeComposite = new Composite(parent, SWT.NONE);
    treeComposite.setLayout(GridLayoutBuilder.create().spacing(8, 8).build());
    treeComposite.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

    sourceTree = new DumpFolderTree(this, treeComposite, "Import sources");
    final GridData treeLayoutData = GridDataBuilder.create()
        .align(4, 128)
        .grab(true, false).build();
    // The tree's preferred height is fixed at 240, and it grabs horizontal space only.
    treeLayoutData.heightHint = 240;
    sourceTree.setLayoutData(treeLayoutData);

    SwtUtils.addSeparator(treeComposite);
    // The target section sits below the tree in the same composite.
    createTargetSection(treeComposite, SWT.NONE, 0)
        .setLayoutData(GridDataBuilder.fill().grab(true, false).build());
  }

  @Override
  protected void setTargetConnection(OpenConnection connection) {
    // After the base class stores the connection, updateRestoreTool runs before the units are
    // rebuilt, so the new units carry the new target info.
    super.setTargetConnection(connection);
    updateRestoreTool();
    refreshUnits();
  }

  @Override
  public app.schedule.ui.EditableTask getTaskBuilder() {
    return jobForm;
  }

  /**
   * Returns a tab state suitable for restoring a new instance of this tab with the same configuration.
   *
   * @return the current tab state.
   */
  public BsonFolderSettings buildState() {
    final BsonFolderSettings state = new BsonFolderSettings();
    // 'sourceFolder' and 'selectedPath' both hold the folder: the restoring constructor passes
    // 'sourceFolder' to the main constructor and later applies 'selectedPath' to the field.
    writeBaseState(state);
    // saveSourcePath also reloads sourceFolderPath from the field before 'sourceFolder' is written
    // below.
    saveSourcePath(state);
    saveUnits(state);
    if (jobForm.getTaskName() != null) {
      state.put("taskName", jobForm.getTaskName());
    }
    if (jobForm.getTaskId() != null) {
      state.put("taskId", jobForm.getTaskId());
    }
    state.put("importJobId", importJob.getId());
    state.put("unsavedChanges", unsavedChanges);
    state.put("sourceFolder", sourceFolderPath);
    writeTargetState(state);
    return state;
  }

  /**
   * Saves the current import units into the specified state instance
   * under the "unit" key.
   */
  private void saveUnits(final BsonFolderSettings state) {
    // No 'unit' key is written when there are no units, which restoreUnits treats as nothing to
    // restore.
    if (units == null || units.isEmpty()) {
      return;
    }
    final List<Map<String, Object>> objs = new ArrayList<>();
    for (t3.utils.export.importunit.BsonImportUnit unit : units) {
      objs.add(unit.toMap());
    }
    state.put("unit", objs);
  }

  /**
   * Restores the import units stored under the "unit" key and reloads
   * the source tree.
   */
  @SuppressWarnings("unchecked")
  private void restoreUnits(BsonFolderSettings state) {
    List<Map<String, Object>> unitsList = (List<Map<String, Object>>) state.get("unit");
    // A missing key leaves the units from construction in place and skips the tree reload.
    if (unitsList == null) {
      return;
    }
    List<t3.utils.export.importunit.BsonImportUnit> allUnits = new ArrayList<>();
    for (Map<String, Object> data : unitsList) {
      t3.utils.export.importunit.BsonImportUnit unit;
      try {
        unit = (t3.utils.export.importunit.BsonImportUnit) ImportUnit.fromMap("BSONImportUnit", data);
      } catch (IllegalStateException x) {
        // Unreadable entries are logged and skipped, so the restored list may be shorter than the
        // saved one.
        Logger.error(x, "Cannot read Task Unit from map!");
        continue;
      }
      allUnits.add(unit);
    }
    units = allUnits;
    importJob.setUnits(new ArrayList<>(allUnits));

    // The tree reloads with its saved selection once the units are in place.
    sourceTree.reload(true);
  }

  private void saveSourcePath(final BsonFolderSettings state) {
    sourceFolderPath = sourceFolderField.getPath();
    state.put("selectedPath", Strings.nullToEmpty(sourceFolderPath));
  }

  private void restoreSourcePath(final BsonFolderSettings state) {
    final String storedPath = (String) state.get("selectedPath");
    sourceFolderField.setPath(storedPath);
    // sourceFolderPath becomes null when the state has no 'selectedPath'.
    sourceFolderPath = storedPath;
  }

  @Override
  public TabState saveState() {
    return buildState();
  }

  private PathSelector sourceFolderField;

  /**
   * Entries found by the last successful validateSourceFolder scan; empty after a check that fails
   * before scanning.
   */
  final List<t3.utils.export.ExportFile> mongodumpFolders = new ArrayList<>();
  /**
   * Whether the last uniform scan found flagged data; keeps its earlier value when a later check
   * fails or finds mixed data.
   */
  private boolean compressed;

  private DumpFolderTree sourceTree;

  /**
   * Replaced as a whole by refreshUnits and restoreUnits; starts as the copied BsonImportUnits of
   * the passed job.
   */
  private List<t3.utils.export.importunit.BsonImportUnit> units;
  /**
   * Kept in step with units by refreshUnits and restoreUnits, which give it its own list of the
   * same units.
   */
  private t3.utils.export.ImportJob importJob;
  private static final String TAB_ID = "BsonFolderImportTab";
}
