package t3.eldanex.gui.shell;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import java.util.List;

import app.command.MongoShell;
import app.eldanex.gui.AppWindow;
import app.command.ToolProcess;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.NamedThread;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionStringCodec;
import t3.eldanex.gui.bookmarks.SaveQueryDialog;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.eldanex.gui.tour.IntelliShellTour;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.bookmark.HistoryBookmarkManagerWindow;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.TabKind;
import t3.utils.bookmark.TabType;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.exec.ShellResolver;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceKey;
import t3.utils.query.result.ArrayResult;
import t3.utils.query.result.CollectionResult;
import t3.utils.query.result.QueryResultParser;
import t3.utils.shell.model.ShellOutput;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * The IntelliShell tab: a script editor on a connection and database. The script runs in the
 * connection's mongo shell and what the shell prints shows below the editor.
 */
public class ScriptEditor extends ConnectionTabContent {

  /** A "use <db>" line, which the shell takes at its prompt but not in the script given by --eval. */
  private static final Pattern USE_DATABASE = Pattern.compile("(?m)^[ \\t]*use[ \\t]+([^;\\s]+)[ \\t]*(;|$|(?=//))");

  private String databaseName;
  private final CodeEditor editor;
  private final CodeEditor output;
  private final SplitPane split;
  /** The result views of the documents and arrays the shell printed; made on the first result. */
  private IntelliShellPanel resultsPanel;
  private final ToolItem runItem;
  private final ToolItem stopItem;
  /** The saved scripts item, and the toolbar its drop-down menu opens below. */
  final ToolItem dropDownControl;
  final ToolBar anchorControl;
  private final ScriptActions actions = new ScriptActions(this::run);
  private volatile ToolProcess process;
  /** Set on the UI thread from the start of a run until its output is complete. */
  private boolean running;
  /** The script task unit the editor is bound to (see {@link #bind}); null for a plain IntelliShell. */
  private ScriptJobUnit unit;

  /**
   * @param databaseName the database the script runs in; null or empty for the shell's default
   * @param script the text the editor starts with
   */
  public ScriptEditor(Composite parent, OpenConnection connection, String databaseName, String script) {
    super(parent, SWT.NONE, connection);
    this.databaseName = databaseName;
    setLayout(GridLayoutBuilder.create().build());

    ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
    runItem = new ToolItem(toolBar, SWT.PUSH);
    runItem.setText("Run");
    runItem.setImage(ImageRegistry.get(IconName.Run));
    runItem.addSelectionListener(new OpenSelectionListener(this));
    stopItem = new ToolItem(toolBar, SWT.PUSH);
    stopItem.setText("Stop");
    stopItem.setImage(ImageRegistry.get(IconName.Cancel));
    stopItem.addSelectionListener(new StopSelectionListener(this));
    anchorControl = toolBar;
    dropDownControl = new ToolItem(toolBar, SWT.DROP_DOWN);
    dropDownControl.setText("Saved scripts");
    dropDownControl.setImage(ImageRegistry.get(IconName.LoadBookmark));
    // The menu is made on the shell, so it is disposed with the tab.
    Menu menu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> menu.dispose());
    MenuItem saved = new MenuItem(menu, SWT.PUSH);
    saved.setText("Saved scripts");
    saved.addListener(SWT.Selection, e -> {
      if (AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
        showSavedQueries();
      }
    });
    MenuItem history = new MenuItem(menu, SWT.PUSH);
    history.setText("Script history");
    history.addListener(SWT.Selection, e -> showHistory());
    dropDownControl.addSelectionListener(new SavedQueriesMenuSelectionListener(this, menu));

    split = new SplitPane(this, SWT.VERTICAL);
    split.setLayoutData(GridDataBuilder.create().fill(true, true).build());
    editor = new CodeEditor(split, SWT.NONE, CodeLanguage.JAVA_JSON, CodeEditor.SCROLL_BARS | CodeEditor.CONTENT_ASSIST,
        new ShellCompletionProcessor(this::listCollections));
    output = new CodeEditor(split, SWT.NONE, CodeLanguage.NO_LANGUAGE, CodeEditor.READ_ONLY | CodeEditor.SCROLL_BARS);
    split.setWeights(new int[] { 3, 2 });
    editor.setText(script == null ? "" : script);
    // The shell process does not outlive the tab.
    addDisposeListener(e -> stop());
    updateButtons();
    showFeatureTour();
  }

  /**
   * Shows the IntelliShell tour at most once, as the SQL tab shows its own: the flag is stored
   * before the tour starts. Steps 1, 4 and 5 point at the editor, the toolbar and the output; the
   * tab has no visual builder or natural-language item for steps 2 and 3 to point at, so they are
   * passed in the direction of travel: onward from step 1, back from step 4.
   */
  private void showFeatureTour() {
    if (AppPreferences.getInstance().getString(PreferenceKey.FeatureTour).equals("A")
        || AppPreferences.getInstance().getStore().getInt("feature_tour_intellishell_tab") == 1) {
      return;
    }

    AppPreferences.getInstance().getStore().putInt("feature_tour_intellishell_tab", 1);
    IntelliShellTour.initialize(getShell());
    IntelliShellTour tour = IntelliShellTour.getInstance();
    tour.showWelcomeStep();

    tour.registerAction(0, tour::showWelcomeStep, null);
    boolean[] onward = { true };
    tour.registerAction(1, () -> { onward[0] = true; tour.showWriteScriptsStep(editor); }, editor);
    tour.registerAction(2, () -> tour.passStep(onward[0]), null);
    tour.registerAction(3, () -> tour.passStep(onward[0]), null);
    tour.registerAction(4, () -> { onward[0] = false; tour.showRunSaveStep(anchorControl); }, anchorControl);
    tour.registerAction(5, () -> tour.showExploreStep(output), output);
    tour.registerAction(6, tour::showAllSetStep, null);
  }

  /**
   * Rebuilds the tab from its saved state: the database and script at once, the connection once
   * it is loaded.
   */
  public ScriptEditor(IntelliShellCompositeItem state, TabContext host) {
    this((Composite) host.get("parent"), null, (String) state.getValue("database"), (String) state.getValue("script"));
    // One opened without a connection was saved without an id, and stays without one.
    if (state.get("connectionId") != null) {
      restoreAsync(state, connection -> updateButtons());
    }
  }

  /**
   * Binds the editor to a unit of an IntelliShell script task: each edit is stored as the unit's
   * script and reported to the listener. {@link #load()} shows the unit's script.
   */
  public void bind(ScriptJobUnit unit, Runnable onChange) {
    this.unit = unit;
    editor.addModifyListener(e -> {
      unit.setScript(editor.getText());
      onChange.run();
    });
  }

  /**
   * Shows the script of the unit the editor is bound to.
   */
  public void load() {
    editor.setText(unit.getScript() == null ? "" : unit.getScript());
  }

  @Override
  public String getCollectionName() {
    return databaseName;
  }

  /**
   * Loads the saved or history item's script into the editor, with the caret at its end.
   */
  public void openItem(AbstractHistoryItem item, boolean highlight) {
    editor.setText(item.toString());
    int end = editor.getText().length();
    editor.setSelection(end, end);
    if (highlight) {
      editor.setFocus();
    }
  }

  /**
   * The script with its "use <db>" lines turned into the statements the shell runs in a script
   * given by --eval; a line inside a template literal (after an odd number of backticks) stays.
   */
  public static String useDatabases(String script) {
    return USE_DATABASE.matcher(script).replaceAll(use -> Matcher.quoteReplacement(
        script.substring(0, use.start()).chars().filter(c -> c == '`').count() % 2 == 1 ? use.group() :
        "db = db.getSiblingDB('" + StringEscapeUtils.escapeEcmaScript(use.group(1)) + "');"));
  }

  /**
   * Runs the script in the connection's mongo shell, in the background; the shell's output
   * replaces what the output pane showed, and the result views show only this run's results.
   */
  void run() {
    if (getConnection() == null || running) {
      return;
    }
    String script = editor.getText();
    ScriptHistorySettings.getInstance().add(new IntelliShellBookmarkType(script, Instant.now()));
    script = useDatabases(script);
    if (databaseName != null && !databaseName.isEmpty()) {
      script = "db = db.getSiblingDB('" + StringEscapeUtils.escapeEcmaScript(databaseName) + "'); " + script;
    }
    // the shell starts without a database (MongoShell passes --nodb): the script connects first, to the
    // URI (with its password) that runShell writes to the shell's input, off its command line and output;
    // the statements put before the script share its first line, so errors name the script's own lines
    String uri = ConnectionStringCodec.toConnectionString(getConnection().getConfig(), id -> null, true, true, false, false);
    script = "db = connect(require('fs').readFileSync(0, 'utf8')); " + script;
    String toRun = script;
    output.setText("");
    if (resultsPanel != null) {
      resultsPanel.addChild(null);
    }
    running = true;
    new NamedThread(() -> runShell(toRun, uri), "ScriptEditor::run").start();
    updateButtons();
  }

  ScriptActions getActions() {
    return actions;
  }

  /**
   * Opens the browser of the saved scripts; a script opened there replaces the editor's text.
   */
  void showSavedQueries() {
    openScriptBrowser(TabKind.BOOKMARK);
  }

  /**
   * Opens the history of the scripts run; an entry can be opened, or saved as a saved script.
   */
  void showHistory() {
    openScriptBrowser(TabKind.HISTORY);
  }

  private void openScriptBrowser(TabKind section) {
    new HistoryBookmarkManagerWindow(getShell(), TabType.INTELLI_SHELL, section, Optional.empty(),
        ScriptHistorySettings.getInstance(), SourceRegistry.cacheSource,
        (item, highlight) -> openItem((AbstractHistoryItem) item, (Boolean) highlight), null,
        (point, item) -> SaveQueryDialog.saveQuery(getShell(), (AbstractHistoryItem) item, false, (QueryActionPoint) point,
            TabType.INTELLI_SHELL, this::openItem, null)).open();
  }

  private void runShell(String script, String uri) {
    try {
      // the connection's own shell, else the one the preferences (or the machine) give
      MongoShell shell = getConnection().getConfig().isShellConfigurable() && getConnection().getConfig().getShellLocator() != null
          ? MongoShell.fromConnection(getConnection().getConfig())
          : MongoShell.fromTool(ShellResolver.effectiveShell());
      process = shell.startTool(getConnection().getConfig(), shell.createOption("--eval", script));
      try (OutputStream input = process.getOutputStream()) {
        input.write(uri.getBytes(StandardCharsets.UTF_8));
      }
      StringBuilder printed = new StringBuilder();
      try (InputStreamReader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
        char[] buffer = new char[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
          String text = new String(buffer, 0, read);
          printed.append(text);
          SwtUtils.asyncExec(output, () -> output.setText(output.getText() + text));
        }
      }
      SwtUtils.asyncExec(this, () -> showResults(script, printed.toString()));
    } catch (Exception e) {
      Logger.error(e, "IntelliShell script failed");
      SwtUtils.asyncExec(output, () -> output.setText(output.getText() + e.getMessage()));
    } finally {
      process = null;
      SwtUtils.asyncExec(this, () -> {
        running = false;
        updateButtons();
      });
    }
  }

  /**
   * Shows the documents and arrays that the shell printed in the result views: an array in the
   * output view, a run of documents in the documents view (each shows the last one printed).
   */
  void showResults(String script, String printed) {
    List results = QueryResultParser.parseShellOutput(false, new ShellOutput(script, printed, null, null, null, null),
        getConnection(), AppPreferences.getInstance().getPageSize());
    for (Object result : results) {
      if (result instanceof ArrayResult) {
        getResultsPanel().showOutput((ArrayResult) result);
      } else if (result instanceof CollectionResult) {
        getResultsPanel().showErrorOutput((CollectionResult) result);
      }
    }
  }

  /** The collections of the database the script runs in (none before a connection is set). */
  private List<String> listCollections() {
    if (getConnection() == null || databaseName == null || databaseName.isEmpty()) {
      return List.of();
    }
    return getConnection().listCollectionsSync(databaseName, false);
  }

  private IntelliShellPanel getResultsPanel() {
    if (resultsPanel == null) {
      resultsPanel = new IntelliShellPanel(split, AppWindow.getInstance(), false, null);
      split.setWeights(new int[] { 3, 1, 2 });
    }
    return resultsPanel;
  }

  /**
   * Stops the running script, if any.
   */
  void stop() {
    ToolProcess running = process;
    if (running != null) {
      running.destroy();
    }
  }

  private void updateButtons() {
    runItem.setEnabled(!running && getConnection() != null);
    stopItem.setEnabled(running);
  }

  /**
   * The connection, database and script, rebuilt by {@link IntelliShellCompositeItem}.
   */
  @Override
  public StatefulFactory saveState() {
    IntelliShellCompositeItem state = new IntelliShellCompositeItem();
    // A tab whose connection could not be restored keeps the id it was saved with.
    if (getConnection() != null) {
      saveState(state);
    } else if (getConnectionId() != null) {
      state.put("connectionId", getConnectionId().toString());
    }
    state.put("database", databaseName);
    state.put("script", editor.getText());
    return state;
  }
}
