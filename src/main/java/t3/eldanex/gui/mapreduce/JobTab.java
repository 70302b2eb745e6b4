/*
 * A tab in the map-reduce editor's folder that shows one job's progress and outcome, fed by job
 * events through its setters. The constructor shows a waiting message and an elapsed-time spinner
 * on the results pane. refresh then rebuilds what is visible: the title, the error text, inline
 * results, or a collection view loaded from the result collection once the job has stopped and its
 * results are ready. The text view, results pane and collection view share one lazily created
 * container and are disposed and recreated on demand. setRunning(false) records the end time and
 * later, on the UI thread, disposes the results pane if results never became ready.
 */
package t3.eldanex.gui.mapreduce;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.docsview.DocsTreeModel;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;

final class JobTab extends AbstractJobTab implements Exportable, t3.utils.jobs.JobEvents {

  /**
   * Shown as the title once the job has stopped; null shows "...".
   */
  protected final String tabTitle;
  /**
   * Starts true, so the title reads "Running..." and refresh does not load the result collection
   * until setRunning(false).
   */
  protected boolean running = true;
  /**
   * Gates both loading the result collection in refresh and exporting documents.
   */
  protected boolean resultsReady = false;
  protected t3.utils.jobs.OutputAction outputAction = null;

  /** Database of the result collection; the editor's database is used when null. */
  protected String databaseName = null;

  /** Name of the result collection that is loaded once the job has finished. */
  protected String collectionName = null;

  protected boolean pinned = false;
  protected boolean autoClose = false;

  /**
   * Defaults to construction time and may be replaced by setStartTime; getDuration uses it with
   * endTime when no positive duration was reported.
   */
  protected Date startTime = new Date();
  protected Date endTime;

  /**
   * -1 until the matching setter is called; getDuration ignores durationMillis unless it is
   * positive.
   */
  protected long durationMillis = -1;
  protected long inputCount = -1;
  protected long outputCount = -1;
  protected long emitCount = -1;

  /**
   * Created by getContainer; parent of the text view, the results pane and the collection view.
   */
  protected Composite container = null;
  /**
   * Error messages added by addError; null until the first error, and any entry prefixes the title
   * with "[error] ".
   */
  protected List errors = null;
  /**
   * Copy of inline result documents; while non-null, refresh pushes them into the results pane.
   */
  protected List results = null;
  protected Text textView = null;
  protected DocsTreeModel resultsTab = null;
  protected LiveCollectionView mapReduceTab = null;
  /**
   * Read-only snapshot of the options passed to the constructor.
   */
  protected final Map options;
  protected t3.utils.aq.tabfolder.ContainerTabItem job;
  protected Consumer listener = new ShowDetailsButtonConsumer(this);
  private static final String TAB_NAME = "OptionsTab";

  final MapReduceEditor owner;

  public JobTab(final MapReduceEditor ownerP, final Map optionsP, final String tabTitleP, t3.utils.aq.tabfolder.ContainerTabItem jobP) {
    super(ownerP.tabFolder);

    this.owner = ownerP;
    this.tabTitle = tabTitleP;
    
    {
      final GridLayout layout = t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0)
          .build();

      this.setLayout(layout);
    }

    this.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true)
        .build());

    this.job = jobP;
    // Copied into a new HashMap before wrapping, so later changes to the caller's map do not reach
    // this tab.
    this.options = Collections.unmodifiableMap(new HashMap(optionsP));
    tabItem.setShowClose(true);
    // The results pane is created now because the spinner setup below reads from it.
    this.getResultsTab(false);

    final app.utils.gui.ElapsedTimeClock spinner = this.resultsTab.getSpinner();
    spinner.setElapsed(Duration.ZERO, false);
    {
      // The timer task is created only while the spinner widget is alive, and is handed to the
      // results pane.
      if (!spinner.isDisposed())
      {
        final LocalDateTime now = LocalDateTime.now();
        spinner.setStartTime(now);

        final TimerTask spinnerTask = t3.utils.timing.Timers.createSpinnerTask(spinner, now);
        this.resultsTab.setSpinnerTask(spinnerTask);
      }
    }
    this.resultsTab.showMessage("Waiting for database...", true, false);
    // The pane stays unloaded and locked while the job runs.
    this.resultsTab.setLoaded(false);
    this.resultsTab.setLocked(true);
    // Applies the initial "Running..." title and selects this tab in the folder.
    this.refresh();
  }

  public JobTab(final MapReduceEditor ownerP, final Map optionsP, t3.utils.aq.tabfolder.ContainerTabItem jobP) {
    this(ownerP, optionsP, "Finished job", jobP);
  }

  /**
   * Creates the shared composite on first use; later calls return the same instance.
   */
  protected Composite getContainer() {
    if (null != container) {
      return container;

    } else {
      container = new Composite(this, SWT.NONE);

      {
        final GridLayout layout = t3.utils.widgets.GridLayoutBuilder.create()
            .build();

        container.setLayout(layout);
      }

      container.setLayoutData(t3.utils.widgets.GridDataBuilder.create()
          .grab(true, true).build());
      return container;
    }
  }

  /**
   * Returns the view for results written to a collection, first disposing a live results pane so
   * the two views do not both occupy the container. An existing view is reused unless
   * forceCreation is set or it is disposed; otherwise it is disposed and replaced by a new view on
   * the owner's connection and the preferred default result view.
   */
  protected LiveCollectionView getMapReduceTab(boolean forceCreation) {
    if (null == resultsTab || resultsTab.isDisposed()) {
      // nothing

    } else {
      resultsTab.dispose();
    }

    if (null != mapReduceTab) {
      if (forceCreation || mapReduceTab.isDisposed()) {
        mapReduceTab.dispose();

      } else {
        return mapReduceTab;
      }
    }

    mapReduceTab = new ResultsViewTab(this, getContainer(),
        app.utils.docsview.DocsViewType.MAP_REDUCE, owner.appWindow.getWindowContext(), owner.getConnection(),
        t3.utils.preferences.AppPreferences.getInstance().getDefaultResultView(), app.utils.Feature.MAP_REDUCE);
    mapReduceTab.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());
    mapReduceTab.setEmbedded(true);
    mapReduceTab.setOwner(job);
    
    return mapReduceTab;
  }

  /**
   * Returns the inline-results pane, reusing the current one unless forceCreation is set or it is
   * disposed, in which case it is disposed and rebuilt.
   */
  protected DocsTreeModel getResultsTab(boolean forceCreation) {

    if (null != resultsTab) {
      if (forceCreation || resultsTab.isDisposed()) {
        // nothing

      } else {
        return resultsTab;
      }

      this.resultsTab.dispose();
    }

    app.utils.connman.OpenConnection connection = owner.getConnection();
    
    // The connection's own page size wins when its settings override the default; otherwise, or
    // with no connection, the app-wide preference is used.
    final int pageSize;
    if (connection != null && !connection.getSettings().usesDefaultPageSize()) {
        
      pageSize = connection.getSettings().getPageSize();
    } else {
      pageSize = t3.utils.preferences.AppPreferences.getInstance().getPageSize();
    }
    
    this.resultsTab = new ResultsPane(this, getContainer(),
        app.utils.docsview.DocsViewMode.DEFAULT, owner.appWindow.getWindowContext(),
        app.utils.docsview.ViewMode.valueOf(t3.utils.preferences.AppPreferences.getInstance().getDefaultResultView().name().replace("_VIEW", "")), pageSize);
    resultsTab.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());
    resultsTab.setEmbedded(true);
    resultsTab.setCaption("Map-Reduce job results");
    resultsTab.setCallbacks(job);

    return resultsTab;
  }

  /**
   * Returns the read-only error text view, reusing it unless forceCreation is set or it is
   * disposed.
   */
  protected Text getTextView(boolean forceCreation) {
    if (null == textView) {
      // nothing

    } else {
      if (forceCreation || textView.isDisposed()) {
        // nothing

      } else {
        return textView;
      }

      textView.dispose();
    }

    this.textView = new Text(getContainer(), SWT.MULTI | SWT.WRAP);

    this.textView.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());
    this.textView.setEditable(false);
    // Moves the view to the front of the container's child order, which GridLayout also follows,
    // so errors appear before any result view.
    this.textView.moveAbove(null);
    this.textView.addFocusListener(new ResultsTabFocusListener(this));

    return textView;
  }

  /**
   * Prefers a positive duration reported by setDuration; otherwise subtracts the times, e.g. start
   * at 1000 ms and end at 3500 ms give 2500 ms; null when either time is missing.
   */
  protected Duration getDuration() {
    if (durationMillis > 0) {
      return Duration.ofMillis(durationMillis);

    } else if ((startTime != null) && (endTime != null)) {
      return Duration.ofMillis(endTime.getTime() - startTime.getTime());

    } else {
      return null;
    }
  }

  /**
   * While running the title is "Running...", afterwards tabTitle or "..."; any recorded error adds
   * a prefix, e.g. "[error] Finished job".
   */
  @Override
  public String getTitle() {
    final String title;

    if (running) {
      title = "Running...";

    } else {
      title = tabTitle == null ? "..." : tabTitle;
    }

    if ((errors == null) || errors.isEmpty()) {
      return title;

    } else {
      return "[error] " + title;
    }
  }

  @Override
  public void setResults(List resultsP) {
    // Stores a copy, so later changes to the caller's list do not change what refresh shows; a
    // null list throws NullPointerException.
    this.results = new ArrayList(resultsP);
  }

  @Override
  public void refresh() {
    if (isDisposed()) {
      return;
    }

    // All updates live in one Runnable so they can run either directly or later on the UI thread.
    final Runnable update = () -> {
      JobTab.this.tabItem.setText(JobTab.this.getTitle());

      if (null != errors) {
        // The text view is rebuilt on each refresh and shows every error so far, separated by
        // blank lines.
        JobTab.this.getTextView(true).setText(String.join("\n\n", errors));
      }

      if (null != JobTab.this.results) {
        // Inline results are shown with the owner's current connection, database and collection,
        // then redrawn.
        JobTab.this.resultsTab.setConnection(owner.getConnection());
        JobTab.this.resultsTab.setCollectionName(owner.getCollectionName());
        JobTab.this.resultsTab.setDatabaseName(owner.getDatabaseName());
        JobTab.this.resultsTab.setDocuments(JobTab.this.results);
        JobTab.this.resultsTab.refreshView();
      }

      // The result collection is queried only after the job has stopped and reported its results
      // ready.
      if (JobTab.this.collectionName != null && !JobTab.this.running && JobTab.this.resultsReady) {
        try {
          // A database reported by the job wins; otherwise the editor's database is used.
          final String dbName = JobTab.this.databaseName == null ? owner.getDatabaseName() : JobTab.this.databaseName;

          final t3.utils.query.FindQuery query = t3.utils.query.FindQuery.forConnection(
              owner.getConnection(), dbName,
              JobTab.this.collectionName);

          // Forces a new collection view on each load, which also disposes the results pane.
          JobTab.this.getMapReduceTab(true).loadView(owner.getConnection(), query);

        } catch (Exception e) {
          // Load failures are logged and appended to the error text instead of propagating.
          Logger.error(e);
          JobTab.this.getTextView(false).append("\n\n" + e.getMessage());
        }
      }

      JobTab.this.getContainer().layout();
      // The parent is cast to CTabFolder, and the tab is selected after every update.
      final CTabFolder folder = (CTabFolder) JobTab.this.getParent();
      folder.setSelection(JobTab.this.tabItem);

      // Focus goes back to the editor only when it currently sits on the folder or on this tab's
      // control.
      if (folder.isFocusControl() || tabItem.getControl().isFocusControl())
      {
        owner.restoreFocus();
      }
    };

    // checkWidget throws SWTException off the UI thread or after disposal; the update is then
    // posted to the default display's UI thread.
    try { // may fail if this tab was disposed of
      this.checkWidget();
      update.run();

    } catch (SWTException e) {
      Display.getDefault().asyncExec(update);
    }
  }

  @Override
  public void exportDocuments() {
    // Nothing is exported while running or before results are ready; inline results are preferred
    // over the result collection, and an error is logged when neither exists.
    if (JobTab.this.running || !JobTab.this.resultsReady) {
      // nothing

    } else if (results != null) {
      this.getResultsTab(false).exportDocuments();

    } else if (collectionName != null) {
      this.getMapReduceTab(false).exportDocuments();

    } else {
      Logger.error("Job has successfully finished but no result references exist.");
    }
  }

  @Override
  public void setRunning(boolean runningP) {
    // Ignored once the tab is disposed.
    if (this.isDisposed()) {
      return;

    } else {
      this.running = runningP;

      if (!runningP) {
        // An end time already set through setEndTime is kept; otherwise the stop moment is
        // recorded.
        if (null == endTime) {
          endTime = new Date();

        } else {
          // nothing
        }

        // Runs later on the UI thread and checks disposal again, since the tab may close before it
        // runs; a pane whose results never became ready is refreshed once, then disposed.
        Runnable syncRunner = () -> {
          if (JobTab.this.isDisposed()) {
            return;

          }

          if (!resultsReady && !resultsTab.isDisposed()) {
            resultsTab.refreshView();
            resultsTab.dispose();
          }
          JobTab.this.layout(true, true);
        };

        this.getDisplay().asyncExec(syncRunner);
      }
    }
  }

  @Override
  public void addError(final Throwable throwable, final boolean show) {
    // Each call adds one message: the described throwable, or plain "Error" for null.
    if (errors == null) {
      errors = new ArrayList();
    }

    if (null != throwable) {
      errors.add(app.utils.ExceptionMessages.describe(null, throwable));

    } else {
      errors.add("Error");
    }

    // With show set, the job is treated as stopped and the tab refreshed, so the error text and
    // "[error]" title appear at once.
    if (show) {
      this.setRunning(false);
      this.refresh();
    }
  }

  @Override
  public void setInputCount(long inputCountP) {
    this.inputCount = inputCountP;
  }

  @Override
  public void setOutputCount(final long outputCountP) {
    this.outputCount = outputCountP;
  }

  @Override
  public void setEmitCount(final long emitCountP) {
    this.emitCount = emitCountP;
  }

  /**
   * A value of zero or less leaves getDuration to subtract start from end.
   */
  @Override
  public void setDuration(final long durationMillisP) {
    this.durationMillis = durationMillisP;
  }

  /**
   * Takes effect on the next refresh, and only once running is false and resultsReady is true.
   */
  @Override
  public void setCollectionName(final String collectionNameP) {
    this.collectionName = collectionNameP;
  }

  @Override
  public void setDatabaseName(final String databaseNameP) {
    // null makes refresh load the collection from the editor's database.
    this.databaseName = databaseNameP;
  }

  @Override
  public void setStartTime(final Date startTimeP) {
    this.startTime = startTimeP;
  }

  @Override
  public void setEndTime(final Date endTimeP) {
    // A time set here is kept by setRunning(false) rather than overwritten.
    this.endTime = endTimeP;
  }

  @Override
  public void setResultsReady(final boolean resultsReadyP) {
    this.resultsReady = resultsReadyP;
  }

  @Override
  public void setOutputAction(final t3.utils.jobs.OutputAction outputActionP) {
    this.outputAction = outputActionP;
  }

  @Override
  public void setPinned(final boolean pinnedP) {
    this.pinned = pinnedP;
  }

  @Override
  public void setAutoClose(final boolean autoCloseP) {
    this.autoClose = autoCloseP;
  }

  @Override
  public void closeTab() {
    // asyncExec lets this be called from any thread; the close happens later on the UI thread.
    this.getDisplay().asyncExec(() -> JobTab.this.close());
  }

  /**
   * Blocks the caller until the dialog on the UI thread is answered and returns true only for
   * "Yes" (button 0). The one-element array lets the lambda hand the answer back. The remember key
   * includes the message, so each distinct question is remembered on its own.
   */
  @Override
  public boolean askPermission(String message) {
    final Boolean[] answer = { false };

    getDisplay().syncExec(() -> {
      answer[0] = t3.utils.gui.dialogs.DialogUtils.showRememberable(this.getShell(),
          "Map-Reduce Job",
          message,
          5,
          "MapReduceJobs" + "_userPermits_" + message,
          new String[] { "Yes", "No" }, 0, 1) == 0;
    });

    return answer[0];
  }

  /**
   * Builds and opens a ParametersDialog for this tab on the given shell; ShowDialogListener calls
   * it with this tab's shell.
   */
  protected void showDialog(final Shell parent) {
      t3.utils.gui.dialogs.BaseDialog dialog = new ParametersDialog(this, parent);
      dialog.create();
      dialog.open();
  }

  @Override
  public final t3.utils.state.TabState saveState() {
    return new OptionsTabFactory(this);
  }
}
