/*
 * Builds the editor for a mongorestore import from one file and keeps a single import unit in step
 * with what is entered. Choosing a file in the selector, setUseArchive, edits of the target names
 * and setTargetConnection each run refreshUnits. It rebuilds the one BsonImportUnit from the
 * option tabs and the fields and stores it in the job. The job form built in initLayout validates
 * through collectValidationErrors, saves and runs through createTask, and reads unsavedChanges as
 * its dirty flag. buildState writes the keys that the restoring constructor reads back, and that
 * constructor chains to the main one with no job.
 */
package t3.utils.export.ui2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.EditableTask;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.task.BsonArchiveImportTask;
import app.task.DisplayNames;
import app.utils.AppInfo;
import app.utils.CommandLineOption;
import app.utils.Feature;
import app.utils.PathUtils;
import app.utils.connman.OpenConnection;
import app.utils.gui.PathSelector;
import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.TaskToolbarBuilder;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.formatoptions.CollectionMapping;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Editor tab for importing with mongorestore from one file: a mongodump archive (--archive), or
 * a single collection's .bson dump restored into the target database and collection named here.
 */
public final class BsonArchiveImportTab extends BaseImportTab {

  /** Whether the file is a mongodump archive; otherwise a single collection's .bson file. */
  private boolean useArchive = true;
  Button useArchiveCheck;
  /**
   * Its path is mirrored in sourceFolderPath, and that field, not the selector, is what sourcePath
   * and so refreshUnits read.
   */
  private PathSelector sourceFileField;
  private Text targetDatabaseText;
  private Text targetCollectionText;
  /**
   * Empty until the first refreshUnits, then a one-element list that is replaced on every refresh;
   * its size is the count the run license check gets.
   */
  private List<BsonImportUnit> units = new ArrayList<>();
  /**
   * Never null after construction, because a job without units is created when none is passed.
   */
  private ImportJob importJob;

  /**
   * A new tab on the job (and its task, when opened from one): the first BSON unit of the job gives
   * the file, the archive mode, the options and the target.
   */
  public static BsonArchiveImportTab create(final Composite parent, final ContainerTabItem tabItem,
                                            final ImportJob importJob, final BsonArchiveImportTask task) {
    final BsonArchiveImportTab retval = new BsonArchiveImportTab(parent, tabItem, importJob, task);
    tabItem.setControl(retval);
    retval.finishCreation();
    return retval;
  }

  private BsonArchiveImportTab(final Composite parent, final ContainerTabItem tabItem, final ImportJob importJob,
                               final BsonArchiveImportTask task) {
    super(parent, null);
    // Held true while the constructor fills the widgets and cleared at its end.
    suppressRefresh = true;
    tabItemHolder = new TabItemHolder(tabItem);
    this.importJob = importJob != null ? importJob : new ImportJob(Collections.emptyList());
    BsonImportUnit first = null;
    // Only the first BSON unit of the job is shown; units of other kinds and any later units are
    // skipped.
    for (ImportUnit unit : this.importJob.getUnits()) {
      if (unit instanceof BsonImportUnit) {
        first = (BsonImportUnit) unit.copy();
        break;
      }
    }
    initLayout(task);
    if (first != null) {
      // The options are shown before the unit, so that the refreshes run by showUnit build the
      // unit from the unit's own options.
      showOptions(first.getOptions().getOptions());
      showUnit(first);
    }
    // Filling the widgets runs refreshUnits, which calls markDirty, so the flag is cleared
    // afterwards and a freshly opened tab does not start out as edited.
    unsavedChanges = false;
    suppressRefresh = false;
  }

  /**
   * Constructor called when restoring tab state.
   */
  BsonArchiveImportTab(final ProfilerView state, final TabContext context) {
    // Passing no job gives an empty one, whose id is then set from the state; the task is looked
    // up by its saved id and name.
    this((Composite) context.get("parent"), (ContainerTabItem) context.get("tabItem"), null,
        (BsonArchiveImportTask) DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName")));
    suppressRefresh = true;
    if (state.get("importJobId") != null) {
      importJob.setId((UUID) state.get("importJobId"));
    }
    // A state without this key, or with any value other than FALSE, opens in archive mode.
    setUseArchive(!Boolean.FALSE.equals(state.get("useArchive")));
    sourceFileField.setPath((String) state.get("sourceFile"));
    // Set directly as well, because sourcePath reads this field and not the selector.
    sourceFolderPath = (String) state.get("sourceFile");
    targetDatabaseText.setText(Strings.nullToEmpty((String) state.get("targetDatabase")));
    targetCollectionText.setText(Strings.nullToEmpty((String) state.get("targetCollection")));
    afterStateRestored();
    final app.task.AbstractTask task = DisplayNames.getInstance().findTask((UUID) state.get("taskId"), (String) state.get("taskName"));
    if (task != null) {
      OpenTabsManager.getInstance().register(this, task.getId());
    }
    // Only a stored TRUE counts as unsaved; the title then gets a trailing "*".
    unsavedChanges = Boolean.TRUE.equals(state.get("unsavedChanges"));
    tabItemHolder.getTabItem().setText(displayName((String) state.get("taskName")) + (unsavedChanges ? "*" : ""));
    // The restored target connection goes through setTargetConnection, which also picks the
    // restore tool and rebuilds the unit.
    restoreConnection(state, (final OpenConnection connection) -> {
      suppressRefresh = true;
      setTargetConnection(connection);
      suppressRefresh = false;
    }, "target");
    suppressRefresh = false;
  }

  private static String displayName(final String name) {
    // A blank or null task name falls back to the fixed title.
    return StringUtils.isBlank(name) ? "BSON Archive Import" : name;
  }

  private void initLayout(final BsonArchiveImportTask task) {
    setLayout(GridLayoutBuilder.createCompact().build());
    setLayoutData(GridDataBuilder.fill().grab(true, true).build());

    // The form's validator, task factory and dirty check all call back into this tab, so the form
    // always sees the current unit and flag.
    jobForm = new EditableTaskBuilder()
        .taskId(task != null ? task.getId() : null)
        .taskName(task != null ? task.getName() : null)
        .folderId(task != null ? task.getFolderId() : null)
        .taskType(TaskType.BSON_ARCHIVE_IMPORT)
        .validator(this::collectValidationErrors)
        .shell(getShell())
        .taskFactory((name, visible) -> createTask(name, visible))
        .onSaved((newTask) -> {
          // The tab item may already be disposed when a save completes, so its title is only set
          // while it is alive.
          final ContainerTabItem tabItem = tabItemHolder.getTabItem();
          if (!SwtUtils.isDisposed(tabItem)) {
            tabItem.setText(newTask.getName());
          }
          unsavedChanges = false;
          OpenTabsManager.getInstance().register(this, newTask.getId());
          afterTaskSaved();
        })
        .onRun(() -> {
          // units holds zero or one unit here, and that is the count the license check receives.
          if (!LicenseDialogs.checkImportLicense(getShell(), units.size(), JobKind.JOB_EXECUTION)) {
            return;
          }
          if (!AppInfo.checkFeature(getShell(), Feature.IMPORT_FROM_MONGODUMP_ARCHIVE)) {
            return;
          }
          // The run builds a task from the current job without regenerating the job id and hands
          // its import set to the main window.
          AppWindow.getInstance().runImportJob(createTask(jobForm.getTaskName(), false).getImportSet(), false);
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

    final Composite sourceComposite = new Composite(this, SWT.NONE);
    sourceComposite.setLayout(GridLayoutBuilder.create().margins(10, 5).spacing(8, 8).columns(2).equalWidth(true).build());
    sourceComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    buildSourceFileRow(sourceComposite);
    buildSourceOptions(sourceComposite);
    SwtUtils.addSeparator(this);

    // The target section is built before the target name row, and that row's fields stay null
    // until buildTargetNamesRow runs.
    createTargetSection(this, SWT.NONE, 0).setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    buildTargetNamesRow(this);
    createOptionTabs();
    tabItemHolder.getTabItem().setText(displayName(jobForm.getTaskName()));
  }

  private void buildSourceFileRow(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
    composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    final Label label = new Label(composite, SWT.NONE);
    label.setText("Source file");
    label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    // Choosing a path through the selector records it and rebuilds the unit.
    sourceFileField = PathSelector.builder(composite, (String path) -> {
      sourceFolderPath = path;
      refreshUnits();
    }, null)
        .files(true)
        .folders(false)
        .save(false)
        .multiple(false)
        .build();
    sourceFileField.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    sourceFileField.setButtonText("Select file");
    // This listener only records the path; it does not rebuild the unit.
    sourceFileField.onPathChanged(path -> sourceFolderPath = path);
    useArchiveCheck = new Button(composite, SWT.CHECK);
    useArchiveCheck.setText("The file is a mongodump archive (--archive)");
    useArchiveCheck.setSelection(useArchive);
    useArchiveCheck.addSelectionListener(new ArchiveSourceListener(this));
  }

  /** The target database and collection of a single .bson file. */
  private void buildTargetNamesRow(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(GridLayoutBuilder.create().margins(10, 5).columns(4).build());
    composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    new Label(composite, SWT.NONE).setText("Target database");
    targetDatabaseText = new Text(composite, SWT.BORDER);
    targetDatabaseText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    new Label(composite, SWT.NONE).setText("Target collection");
    targetCollectionText = new Text(composite, SWT.BORDER);
    targetCollectionText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    final TargetNameListener listener = new TargetNameListener();
    targetDatabaseText.addModifyListener(listener);
    targetCollectionText.addModifyListener(listener);
    // Applies the current mode to the new fields, which start out enabled; with the default
    // archive mode both end up disabled.
    showArchiveMode();
  }

  /** Shows the file, mode and target of a unit of the job the tab was opened on. */
  private void showUnit(final BsonImportUnit unit) {
    setUseArchive(unit.getOptions().isArchive());
    // In archive mode the file is the value of the --archive option; otherwise it is the unit's
    // source path, or null when the unit has none.
    final String path = unit.getOptions().isArchive() ? archivePath(unit.getOptions())
        : unit.getSource() != null ? unit.getSource().toString() : null;
    sourceFileField.setPath(path);
    sourceFolderPath = path;
    final ConnectionRef target = unit.getTarget();
    if (target != null) {
      targetDatabaseText.setText(Strings.nullToEmpty(target.getTargetDatabase()));
      targetCollectionText.setText(Strings.nullToEmpty(target.getTargetCollection()));
      if (target.getConnectionId() != null) {
        selectConnection(target.getConnectionId(), (final OpenConnection connection) -> {
          suppressRefresh = true;
          setTargetConnection(connection);
          suppressRefresh = false;
        }, "target");
      }
    }
  }

  /**
   * Returns the value of the first --archive option, or null when there is none.
   */
  private static String archivePath(final CommandLineOptions options) {
    for (CommandLineOption option : options.getOptions()) {
      if ("--archive".equals(option.getName())) {
        return option.getValue();
      }
    }
    return null;
  }

  /**
   * Switches between a mongodump archive and a single .bson file; only the latter takes target
   * names.
   */
  void setUseArchive(final boolean useArchive) {
    this.useArchive = useArchive;
    // Keeps the checkbox matching when the mode is set from code, as in showUnit or a restored
    // state.
    if (useArchiveCheck.getSelection() != useArchive) {
      useArchiveCheck.setSelection(useArchive);
    }
    showArchiveMode();
    // The options are refreshed before the unit, which reads them.
    refreshOptions();
    refreshUnits();
  }

  private void showArchiveMode() {
    // Guards calls made before the target name row exists.
    if (targetDatabaseText != null) {
      targetDatabaseText.setEnabled(!useArchive);
      targetCollectionText.setEnabled(!useArchive);
    }
  }

  private Path sourcePath() {
    // A value PathUtils rejects gives null, and the checks below treat null as no file; a valid
    // value is trimmed before it becomes a path.
    return PathUtils.isValidPath(sourceFolderPath) ? Paths.get(sourceFolderPath.trim()) : null;
  }

  @Override
  protected boolean isCompressed() {
    final Path path = sourcePath();
    // Only the file name's suffix is tested, so "dump.archive.gz" counts as compressed and
    // "dump.gz.bak" does not.
    return path != null && path.getFileName() != null && path.getFileName().toString().endsWith(".gz");
  }

  @Override
  public List<BsonImportUnit> getUnits() {
    return units;
  }

  @Override
  protected boolean hasSelectedSources() {
    final Path path = sourcePath();
    // False for a missing file or a folder.
    return path != null && Files.isRegularFile(path);
  }

  /** A whole archive is restored, so its oplog can be replayed. */
  @Override
  protected boolean hasCompressedUnits() {
    // Reports the archive mode itself, so a .bson file never counts.
    return useArchive;
  }

  /**
   * Builds the single unit: the archive with --archive, or the .bson file into the target
   * database and collection.
   */
  @Override
  final void refreshUnits() {
    // The unit reads the target name fields, so nothing is built until they exist.
    if (targetDatabaseText == null) {
      return;
    }
    final Path path = sourcePath();
    final CommandLineOptions options = new CommandLineOptions(getGeneralOptions());
    options.addOptions(getSourceOptions());
    final List<CollectionMapping> mappings = new ArrayList<>();
    final String database = targetDatabaseText.getText().trim();
    final String collection = targetCollectionText.getText().trim();
    if (useArchive) {
      options.addOptions(getSingleUnitOptions());
      // In archive mode --archive is always added, with an empty value when there is no valid
      // path.
      options.addOption(new CommandLineOption("--archive", path != null ? path.toString() : ""));
      // A ".gz" archive also gets --gzip, which collectValidationErrors checks against the restore
      // tool.
      if (isCompressed()) {
        options.addOption(new CommandLineOption("--gzip"));
      }
    } else {
      options.addOption(new CommandLineOption("--db", database));
      options.addOption(new CommandLineOption("--collection", collection));
      if (path != null && path.getFileName() != null) {
        // Strips a trailing ".bson", ".gz" or ".bson.gz", so "/dump/shop/orders.bson.gz" gives the
        // collection "orders".
        final String fileName = path.getFileName().toString().replaceAll("(\\.bson)?(\\.gz)?$", "");
        // The parent folder's name is taken as the source database, "shop" in the example above,
        // or empty when the path has no parent.
        final String sourceDatabase = path.getParent() != null && path.getParent().getFileName() != null
            ? path.getParent().getFileName().toString() : "";
        mappings.add(new CollectionMapping(sourceDatabase, fileName, database, collection));
      }
    }
    // With no valid path the unit gets an empty path as its source.
    final BsonImportUnit unit = new BsonImportUnit(FileSource.fromPath(path != null ? path : Paths.get("")), options, mappings);
    // The target names only apply in .bson mode; in archive mode the database and collection are
    // left null.
    unit.setTarget(new ConnectionRef(getTargetInfo(), useArchive ? null : database, useArchive ? null : collection, null));
    units = Collections.singletonList(unit);
    // The job receives its own mutable list holding the same unit.
    importJob.setUnits(new ArrayList<>(units));
    markDirty();
  }

  @Override
  protected List<String> collectValidationErrors() {
    final List<String> errors = super.collectValidationErrors();
    // Each check adds one message, and several can apply at once.
    if (getTargetConnectionId() == null) {
      errors.add("No target connection selected");
    }
    if (restoreTool == null) {
      errors.add("No 'mongorestore' executable present");
    }
    // The gzip check only runs when a restore tool exists, so a missing tool yields just its own
    // message.
    if (isCompressed() && restoreTool != null && !restoreTool.supportsOption("--gzip")) {
      errors.add("The selected archive file is compressed but your mongorestore executable "
                 + "does not support compression (the --gzip flag)");
    }
    // Names made only of spaces count as missing; archive mode skips this check.
    if (!useArchive && (targetDatabaseText.getText().isBlank() || targetCollectionText.getText().isBlank())) {
      errors.add("Please enter the target database and collection");
    }
    return errors;
  }

  @Override
  protected void setTargetConnection(final OpenConnection connection) {
    super.setTargetConnection(connection);
    updateRestoreTool();
    refreshUnits();
  }

  private BsonArchiveImportTask createTask(final String taskName, final boolean forReviewOnly) {
    // An empty job is filled first, so a task is never made from a job whose unit was not yet
    // built.
    if (importJob.getUnits().isEmpty()) {
      refreshUnits();
    }
    if (forReviewOnly) {
      // Only a task made for review gets a new job id; save and run keep the current one.
      importJob.regenerateJobId();
    }
    // The task is given a copy of the job.
    return new BsonArchiveImportTask(taskName, importJob.copy());
  }

  @Override
  public EditableTask getTaskBuilder() {
    return jobForm;
  }

  /**
   * The state the restoring constructor reads back.
   */
  public ProfilerView buildState() {
    final ProfilerView state = new ProfilerView();
    writeBaseState(state);
    // The task name and id are written only when set; on restore a missing key reads as null.
    if (jobForm.getTaskName() != null) {
      state.put("taskName", jobForm.getTaskName());
    }
    if (jobForm.getTaskId() != null) {
      state.put("taskId", jobForm.getTaskId());
    }
    // The job id is always written, so a restored tab keeps the job's identity.
    state.put("importJobId", importJob.getId());
    state.put("unsavedChanges", unsavedChanges);
    state.put("useArchive", useArchive);
    // A selector without a path is stored as an empty string.
    state.put("sourceFile", Strings.nullToEmpty(sourceFileField.getPath()));
    state.put("targetDatabase", targetDatabaseText.getText());
    state.put("targetCollection", targetCollectionText.getText());
    writeTargetState(state);
    return state;
  }

  @Override
  public TabState saveState() {
    return buildState();
  }

  private final class TargetNameListener implements ModifyListener {
    @Override
    public void modifyText(final ModifyEvent e) {
      // Every keystroke in either name field rebuilds the unit.
      refreshUnits();
    }
  }
}
