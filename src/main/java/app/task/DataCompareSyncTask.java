/*
 * Runs data compare and sync: a DcsUnit names source and target connections and a ComparisonSet of
 * collection pairs, which the main window's ComparisonRunner executes. runAll authenticates the
 * source connections and then the target connections, each distinct id once, opens a session for
 * each, and hands both session lists and the comparison set to the runner along with an Operation
 * that tracks progress. canRun and canSchedule warn above 20 collection pairs and otherwise defer
 * to the comparison license check. The task is saved as a map with an uppercase VERSION key and
 * the unit's own map under comparisonSet.
 */
package app.task;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import app.sharing.AccountKey;
import app.compare2.ComparisonRunner;
import app.compare2.ComparisonSet;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.TaskType;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.export.importunit.DcsUnit;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.dataio.ImportException;
import t3.utils.model.EditorModel;
import t3.utils.operations.Operation;
import t3.utils.tasks.TaskOption;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.TabFolderContainer;

public final class DataCompareSyncTask extends AbstractTask {

  private static final int VERSION = 1;
  /**
   * Holds the source and target connection ids and the ComparisonSet; it is final, so cloneTask
   * builds a new task instead of replacing it.
   */
  private final DcsUnit comparisonSet;

  private static final String TYPE_NAME = "DCSTask";

  public DataCompareSyncTask(String name, final DcsUnit comparisonSet) {
    super(name);
    this.comparisonSet = comparisonSet;
  }

  @SuppressWarnings({"rawtypes", "PMD.SwitchStmtsShouldHaveDefault", "PMD.MissingBreakInSwitch"})
  protected DataCompareSyncTask(Map map) {
    super(map);
    // Uses the uppercase VERSION key to match toMap here, unlike the lowercase version key of the
    // import and export tasks; any value other than 1 throws.
    final int version = (Integer) map.get("VERSION");
    switch (version) {
      case 1: {
        // The BaseTask factory routes the DCSUnit type name to DcsUnit.fromMap.
        comparisonSet = (DcsUnit) DcsUnit.create("DCSUnit", (Map) map.get("comparisonSet"));
        break;
      }
      default: {
        throw new IllegalArgumentException("Version " + version + " is not supported.");
      }
    }
  }

  @Override
  public AbstractTask cloneTask() {
    // The unit goes through copy(), which BaseTask implements as toMap followed by create.
    return new DataCompareSyncTask(getName(), (DcsUnit) comparisonSet.copy());
  }

  @Override
  public TaskType getTaskType() {
    return TaskType.DCS;
  }

  public ComparisonSet getComparisonSpec() {
    return comparisonSet.getComparisonSet();
  }

  @Override
  public List getConnectionIds() {
    // Sources come first, then targets; a null id list is skipped and duplicates are kept, so
    // sources [A, B] and targets [A] give [A, B, A].
    final List connectionUuids = new ArrayList<>();
    if (comparisonSet.getSourceIds() != null) {
      connectionUuids.addAll(comparisonSet.getSourceIds());
    }
    if (comparisonSet.getTargetIds() != null) {
      connectionUuids.addAll(comparisonSet.getTargetIds());
    }
    return connectionUuids;
  }

  @Override
  public void open(final TabFolderContainer tabFolder) {
    // Opening the tab is silently skipped when the license check fails.
    if (isLicensedForUse()) {
      OpenTabsManager.getInstance().openDataCompare(tabFolder, this);
    }
  }

  @Override
  public boolean canRun(final Shell shell) {
    final int HIGH = 20;
    // Example: with 25 pairs the warning is shown and the result is whether the user picked the
    // first button; with 20 pairs there is no warning and the comparison license check decides,
    // given the pair count.
    if (comparisonSet.getComparisonSet().getPairs().size() > HIGH) {
      final String msg = "You're about to compare "
          + comparisonSet.getComparisonSet().getPairs().size()
          + " collection pairs at once. "
          + "That many comparisons could cause "
          + AppInfo.getName()
          + " to run out of memory if "
          + "the collections are very large and/or your computer has a limited amount of RAM.\n\n"
          + "Do you want to proceed anyway?";
      final String[] buttons = new String[] {"Yes, run comparisons", IDialogConstants.CANCEL_LABEL};
      // Index 0 is the Yes button, so comparing with 0 turns the dialog answer into a boolean;
      // this remembered-dialog key differs from the one in canSchedule.
      return DialogUtils.showRememberable(shell, "High number of comparisons", msg, 3,
          "ComparisonTab_many_comparisons_at_once_warning", buttons, 0, 1) == 0;
    } else {
      return LicenseDialogs.checkComparisonLicense(shell,
          comparisonSet.getComparisonSet().getPairs().size(), JobKind.JOB_EXECUTION);
    }
  }

  @Override
  public boolean canSchedule(final Shell shell) {
    final int HIGH = 20;
    // Same 20-pair threshold as canRun, but with scheduling wording, its own remembered-dialog key
    // and the scheduling job kind for the license check.
    if (comparisonSet.getComparisonSet().getPairs().size() > HIGH) {
      final String msg = "When executed, this task will compare "
          + comparisonSet.getComparisonSet().getPairs().size()
          + " collection pairs at once. "
          + "That many comparisons could cause "
          + AppInfo.getName()
          + " to run out of memory"
          + " if the collections are very large"
          + " and/or your computer has a limited amount of RAM.\n\n"
          + "Do you want to proceed anyway?";
      final String[] buttons = new String[] {"Yes, schedule comparisons", IDialogConstants.CANCEL_LABEL};
      return DialogUtils.showRememberable(shell, "High number of comparisons",
          msg,
          3,
          "dcs_job_scheduling_many_units",
          buttons,
          0, 1) == 0;
    } else {
      return LicenseDialogs.checkComparisonLicense(shell,
          comparisonSet.getComparisonSet().getPairs().size(), JobKind.JOB_SCHEDULING);
    }
  }

  @Override
  public void runTask(final boolean showDesktopNotification) {
    // Comparison results go to the main window's tab manager.
    runAll(AppWindow.getInstance().getTabManager(), showDesktopNotification);
  }

  public void runAll(final TabFolderContainer tabFolderContainer,
      final boolean showDesktopNotification) {
    // Nothing is cleared, connected or started when the task may not execute now.
    if (!canExecuteNow()) {
      return;
    }
    final ComparisonRunner comparisonRunner = AppWindow.getInstance().getComparisonRunner();
    final Shell shell = AppWindow.getInstance().getShell();

    final ZoneId zoneId = ZoneId.systemDefault();
    final ZonedDateTime operationTime = ZonedDateTime.ofInstant(Instant.now(), zoneId);
    // The shared error log is cleared at the start of each run, so entries from earlier runs are
    // gone afterwards.
    AppWindow.getInstance().getErrorLog().clear();

    String taskName = DisplayNames.getInstance().getName(getId());
    // A null or blank display name becomes Unsaved Task in the operation title.
    taskName = StringUtils.isBlank(taskName) ? "Unsaved Task" : taskName;

    // Progress is counted in finished child operations, and the description joins the task name
    // and the local start time in ISO local date-time form with an @.
    final Operation operation = AppWindow.getInstance().getTaskService()
        .newOperation()
        .setTitle(String.format("Data Compare & Sync - %s", taskName))
        .addOption(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
        .setDescription(getName() + "@"
            + operationTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ");

    // Caches authenticated connections by UUID, so an id that appears several times, or as both
    // source and target, is connected only once.
    final Map connections = new HashMap<>();

    final List<Connection2> sources = new ArrayList<>();
    for (final UUID id : (List<UUID>) comparisonSet.getSourceIds()) {
      if (connections.containsKey(id)) {
        sources.add((Connection2) connections.get(id));
        continue;
      }
      final Connection2 connection = (Connection2) ConnectionManager.getInstance().getConnection(id);
      final Connection2 auth = ConnectionManager.getInstance().connect(connection, shell, showDesktopNotification);
      // A null result from connect counts as failed authentication: the error goes on the
      // operation and the whole run stops before any comparison starts.
      if (auth == null) {
        operation.addError("Failed to execute comparison", new ImportException("Authentication failed"));
        return;
      }
      connections.put(id, auth);
      sources.add(auth);
    }
    final List<Connection2> targets = new ArrayList<>();
    // Targets go through the same loop, reusing connections already cached from the sources.
    for (final UUID id : (List<UUID>) comparisonSet.getTargetIds()) {
      if (connections.containsKey(id)) {
        targets.add((Connection2) connections.get(id));
        continue;
      }
      final Connection2 connection = (Connection2) ConnectionManager.getInstance().getConnection(id);
      final Connection2 auth = ConnectionManager.getInstance().connect(connection, shell, showDesktopNotification);
      if (auth == null) {
        operation.addError("Failed to execute comparison", new ImportException("Authentication failed"));
        return;
      }
      connections.put(id, auth);
      targets.add(auth);
    }

    final List<OpenConnection> sessions = new ArrayList<>();
    // sessionsSrc is only a second name for sessions; sources and targets collect into separate
    // lists.
    final List<OpenConnection> sessionsSrc = sessions;
    final List<OpenConnection> sessionsDst = new ArrayList<>();

    // Sessions are opened in source order, then in target order; a connection whose session fails
    // is left out of its list, so the lists can be shorter than sources and targets.
    for (final Connection2 conn : sources) {
      connectAndCollect(shell, conn, sessionsSrc::add);
    }
    for (final Connection2 conn : targets) {
      connectAndCollect(shell, conn, sessionsDst::add);
    }

    operation.update("Data compare & sync", "Comparisons are now running");
    // Inside the runInUi block the operation is attached to the shared runner only around
    // startWithOptions and reset to null afterwards.
    SwtUtils.runInUi(shell, () -> {
      comparisonRunner.setOperation(operation);
      comparisonRunner.startWithOptions(sessionsSrc, sessionsDst, comparisonSet.getComparisonSet(),
          tabFolderContainer,
          false,
          getName(),
          Instant.now());
      comparisonRunner.setOperation(null);
    });
  }

  private void connectAndCollect(final Shell shell, final Connection2 conn,
      final Consumer<OpenConnection> consumer) {
    // Any exception from creating the session or from the consumer is caught; the error dialog is
    // queued on the shell's display and no session is added.
    try {
      final OpenConnection session = new OpenConnection(conn);
      consumer.accept(session);
    } catch (Exception e) {
      SwtUtils.runAsync(shell.getDisplay(), () -> {
        DialogUtils.showError(shell, "Failed to Connect", "Failed to Connect to one of the involved connections", e);
      });
    }
  }

  @Override
  protected Map toMap() {
    final Map map = super.toMap();
    // This key must stay VERSION to match the map constructor.
    map.put("VERSION", VERSION);
    map.put("comparisonSet", comparisonSet.toMap());
    return map;
  }

  public DataCompareSyncTask getSelf() {
    // copy3 below calls this method, so this goes to the superclass implementation and casts its
    // result.
    return (DataCompareSyncTask) super.copy3();
  }

  @Override
  public String getDetails() {
    // In SWT labels a single & marks a mnemonic, so && is what shows as one ampersand.
    final String SPACE = "&&";
    return "Data Compare " + SPACE + " Sync\n\n"
        + comparisonSet.getDetails();
  }

  @Override
  public EditorModel createEditorModel() {
    return new DcsTaskNode(this);
  }

  @Override
  public AbstractTask copy3() {
    return getSelf();
  }

  @Override
  public AccountKey getNodeType() {
    return getTaskType();
  }
}
