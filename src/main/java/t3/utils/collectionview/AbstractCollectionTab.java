/*
 * Builds and drives the query side of a collection results tab: a find filter editor, an optional
 * builder row with projection, sort, skip and limit boxes, toolbars and menus for running, saving
 * and exporting queries, and the paging of the results. Edits in the boxes go through updateStates
 * and the dirty marker of queryState, while a run goes through onRangeChanged, which snapshots the
 * boxes into lastQuery, hands the find to controller, and later lets applyResult show only results
 * that belong to the current token. Projection, sort, skip and limit text live in their widgets
 * while the builder is shown and in matching String fields while it is hidden, so each getter and
 * setter first checks which of the two holds the value. Find options such as allowDiskUse,
 * collation and the index hint live in findOptions, and the save and restore methods carry all of
 * this through a TabState bundle.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.MessageId;
import t3.utils.views.ViewLayout;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.eldanex.gui.LoadQueryButton;
import app.eldanex.gui.NodeHeader;
import app.eldanex.gui.ViewTab;
import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.bookmarks.BookmarkedEditor;
import t3.eldanex.gui.bookmarks.QueryTitleManager;
import t3.eldanex.gui.bookmarks.SaveQueryDialog;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.script.dialogs.ScriptErrorDialog;
import t3.eldanex.gui.hints.toggles.HintFactory;
import app.utils.AppInfo;
import app.utils.ClipboardUtil;
import app.utils.CloseEvent;
import app.utils.QueryCodeFormatter;
import app.utils.DocumentQuery;
import app.utils.DocumentUtils;
import app.utils.QueryTextBox;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.ResultCallback;
import app.utils.ExportTextBuilder;
import app.utils.TextUtils;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.analytics.Analytics;
import t3.utils.editactions.CopyAction;
import t3.utils.editactions.CutAction;
import t3.utils.editactions.EditAction;
import t3.utils.editactions.PasteAction;
import t3.utils.editactions.RedoAction;
import t3.utils.editactions.SelectAllAction;
import t3.utils.editactions.UndoAction;
import t3.utils.editactions.WholeQueryCopyAction;
import t3.utils.editactions.WholeQueryPasteAction;
import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.DocsView;
import app.utils.docsview.Exportable;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ExportCursorItem;
import t3.utils.export.items.ExportListener;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.wizard.ExportWizardSetup;
import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportPresets;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.PopupShells;
import app.utils.gui.TabId;
import app.utils.gui.TextEditHelper;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.bookmark.HistoryBookmarkManagerWindow;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.history.ui.bookmarks.SavePrompt;
import t3.utils.bookmark.TabKind;
import t3.utils.bookmark.TabType;
import t3.utils.json.JsonEditorDialog;
import t3.utils.json.JsonFormatter;
import t3.utils.json.JsonParseException2;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.preferences.AppPreferences;
import t3.utils.stream.CommandBuilder;
import t3.utils.shell.commands.builders.FindQueryBuilder;
import t3.utils.shell.commands.builders.QueryFactory;
import t3.utils.shell.execution.parser.ShellCommandRange;
import t3.utils.shell.completion.query.CompletionProvider;
import t3.utils.completion.QueryMode;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.shell.parser.grammar.ScriptParser.RootContext;
import t3.utils.shell.parser.grammar.ScriptBaseListener;
import t3.utils.shell.parser.grammar.ScriptContext;
import t3.utils.shell.parser.grammar.ScriptParser;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutHandle;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutRegistry;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.telemetry.TelemetryTracker;
import t3.utils.timing.Timers;
import t3.utils.validation.DigitsVerifyListener;

/**
 * Subclasses supply deferRefresh and showExplainPlan and may override normalizeQuery,
 * isAggregationMode and the two empty run hooks. The superclass DocsView owns the results, the
 * page buffer, the controller and the busy and loading flags this class reads and sets.
 */
public abstract class AbstractCollectionTab extends DocsView implements BookmarkedEditor, Exportable {
  
  /**
   * Static, so every collection tab adds its runs to the same history store, and that store also
   * backs the history window.
   */
  private final static QueryBookmarkStore queryBookmarks = QueryBookmarkStore.getInstance();
  private final static SourceRegistry bookmarkRepository = SourceRegistry.fileSource;
  /**
   * Also static, so the default query stored for a collection is seen by every tab opened on that
   * collection.
   */
  private final static DefaultQueryStore defaultQueryStore = new DefaultQueryStore();
  /**
   * Matches text that is one brace-delimited block, with only whitespace outside it. DOTALL lets
   * the dot cross newlines, so a multi-line document such as "  {\n a: 1\n}\n" matches, while
   * "db.c.find({})" does not and is parsed as a shell script instead.
   */
  private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
  private final QueryTitleManager queryState;
  /**
   * Each binding pairs an editor panel with its completion mode; the projection and sort panels
   * are null while the builder row is hidden.
   */
  private final QueryBinding projectionEditor = new QueryBinding(QueryMode.Projection);
  final QueryBinding sortEditor = new QueryBinding(QueryMode.Sort);
  private final QueryBinding queryEditor = new QueryBinding(QueryMode.Find);

  /**
   * Work waiting for the current operation to finish. processQueuedOperations runs the first entry
   * after each completed step and onError drops them all.
   */
  private final List<Runnable> queuedOperations = new ArrayList<>();
  
  protected boolean queryBuilderCollapsed;
  protected boolean aiHelperSelected;
  protected ToolBar secondaryBar;
  
  protected QueryTextBox queryBoxHelper = null;
  protected DocumentQuery currentResult = null;
  
  protected StyledText skipBox = null;
  /**
   * Holds the skip text while skipBox does not exist; setQueryBuilderShown copies the box text
   * here before disposing the box, and getSkip falls back to it.
   */
  protected String skipText = "";
  protected StyledText limitBox = null;
  /**
   * The same fallback for the limit box as skipText is for the skip box.
   */
  protected String limitText = "";

  protected Label skipLabel;
  protected Label limitLabel;

  protected Composite queryContainer;
  protected Composite toolbarArea;
  protected ToolBar actionBar;
  protected ToolItem setDefaultItem;
  protected ToolItem historyItem;
  protected ToolItem placeholderItem;
  protected ToolItem spareItem;
  protected ToolItem runItem;

  protected ToolItem saveItem;
  protected ToolItem clearItem;
  protected ToolItem openQueryInItem;
  protected ToolItem visualBuilderItem;
  protected ToolItem aiHelperItem;

  protected boolean showAutoProposals;
  private Runnable autoSuggestToggle;
  protected ToolItem autoSuggestItem;
  
  /**
   * Which part of the tab receives page keys: the box focus listeners set the top-level tab, and
   * updateToolbarState sets the results tab.
   */
  public TabId focusedTab = TabId.TOP_LEVEL_TAB;

  /** The connection, database and collection shown above the query bar; made by createTopBar. */
  protected DataSelectors targetHeader;
  /** The banner of the JSON pane that the result tab hides when it is built. */
  protected MessageId jsonFormat = MessageId.PURE_JSON_FORMAT_SELECTED;
  /** Loads the page at the current skip with the query of the editors. */
  protected final Runnable queryRunner = () -> loadDocuments(pageSize, getSkip());

  /**
   * The query of the most recent run. refresh compares its query text with the editor to decide
   * between a fresh first page and a plain reload, and onRangeChanged compares its projection to
   * set needsRefresh.
   */
  private QueryBookmarkType lastQuery = new QueryBookmarkType(null);
  /**
   * Set when a run changes the projection. It is consumed in applyResult and cleared when
   * reading more from the same cursor.
   */
  private boolean needsRefresh = false;

  /** Set while applyFindExpression applies its rewritten script. */
  private boolean applyingFindExpression = false;

  private String projectionText = "{}";
  private String sortText = "{}";

  private Label projectionLabel;
  private Label sortLabel;

  private ToolItem multiLineItem;
  private ToolItem queryOptionsItem;
  boolean queryBuilderShown;
  private ToolItem collapseItem;
  private ToolItem lastPageItem;
  private ToolItem addDocumentItem;
  private ToolItem viewDocumentItem;
  private ToolItem editDocumentItem;
  private ToolItem updateDialogItem;
  private ToolItem deleteDialogItem;
  private ToolItem searchItem;
  private Label hintLabel;
  private Composite headerRow;
  private Composite queryBuilderPanel;
  private Composite projectionRow;
  private Composite sortRow;
  private Composite skipRow;
  private Composite limitRow;
  private AbstractHistoryItem loadedItem;
  /**
   * Holds allowDiskUse, collation and the index hint; openDocumentOptions replaces the whole
   * object when its dialog is confirmed, and resetQueryEditors clears the hint.
   */
  private FindOptions findOptions = new FindOptions();
  /**
   * One listener instance is added to the documents of the query, projection and sort editors.
   */
  private final IDocumentListener documentListener = new QueryDocumentListener(this);

  /**
   * The run shortcut is registered in the global ShortcutRegistry, so its condition has to tell
   * the tabs apart.
   */
  protected AbstractCollectionTab(Composite parent, int flags, FindPanelHost readPanel, OpenConnection conn, ContainerTabItem callbacks) {
    super(parent, flags, readPanel, conn, Feature.COLLECTION_TAB);
    this.queryState = new QueryTitleManager(this, callbacks);
    setOwner(callbacks);
    ShortcutHandle runShortcut = ShortcutRegistry.INSTANCE.getShortcutTable()
      .createForBinding(CommandId.COLLECTION_RUN_QUERY)
      .withCondition(any -> {
        // The condition fires only when the active tab item of the active shell's folder manager
        // has this tab as its content, and is false when the shell has no manager.
        var manager = TabFolderContainer.getManager(Display.getCurrent().getActiveShell());
        if (manager != null) {
          return equals(manager.getActiveTabItem().getContent());
        }
        return false;
      })
      .bindRunnable(() -> {
        TelemetryTracker.getInstance().trackShortcut();
        // The shortcut always runs from offset 0, unlike queryRunner, which keeps the current
        // skip.
        loadDocuments(pageSize, 0);
        logRun();
      });
    // The shortcut is removed from the global registry, the run timer is stopped and the three
    // query bindings are released when the tab is disposed.
    addDisposeListener(e -> {
      ShortcutRegistry.INSTANCE.getShortcutTable().remove(runShortcut);
      Timers.stop(timerHandle);
      Stream.of(queryEditor, projectionEditor, sortEditor).forEach(b -> {
        if (b.query != null) {
          b.query.dispose();
        }
      });
    });
  }

  /**
   * Puts the header with the connection, database and collection of the tab at the top of parent.
   */
  protected void createTopBar(Composite parent, Optional<String> queryText) {
    // The query text is handed to the header as given, so an empty Optional gives a header with no
    // query text.
    targetHeader = DataSelectors.create(parent, getConnection(), getDatabaseName(), getCollectionName(),
        CollectionNodeType.COLLECTION, queryText);
    targetHeader.setLayoutData(GridDataBuilder.create().grab(true, false).build());
  }

  /**
   * Starts a run at the given skip with the runner and logs it.
   */
  protected void runQuery(Runnable runner, int skip) {
    // The skip is written into the box or its fallback field first, since runners such as
    // queryRunner read it back through getSkip.
    setSkip(skip);
    runner.run();
    logRun();
  }

  public ToolBar getActionBar() {
    return actionBar;
  }
  
  protected abstract void deferRefresh();

  /**
   * Does nothing once the tab is closed. The item is cast to QueryBookmarkType, so only query
   * bookmarks may be passed here.
   */
  protected void applyItem(AbstractHistoryItem item, boolean runQuery) {
    if (isOpen()) {
      var qbi = (QueryBookmarkType) item;
      // Each setter writes into the widget when it exists or into the fallback field otherwise, so
      // the bookmark is fully applied whether or not the builder row is shown.
      setQueryText(qbi.getQueryText());
      setProjectionText(qbi.getProjection());
      setSortText(qbi.getSort());
      setLimit(qbi.getLimit());
      setSkip(qbi.getSkip());
      setAllowDiskUse(qbi.isAllowDiskUse());
      setCollation(DocumentUtils.parseCollation(qbi.getCollationText()));

      // Listeners are disabled around the caret move, so placing the caret is not reported to the
      // editor's listeners as a change of the query.
      if (!SwtUtils.isNull(queryEditor.getPanel())) {
        queryEditor.getPanel().setListenersEnabled(false);
        moveCaretToEnd(queryEditor.getPanel().getSourceViewer().getTextWidget());
        queryEditor.getPanel().setListenersEnabled(true);
      }
      if (!SwtUtils.isNull(projectionEditor.getPanel())) {
        projectionEditor.getPanel().setListenersEnabled(false);
        moveCaretToEnd(projectionEditor.getPanel().getSourceViewer().getTextWidget());
        projectionEditor.getPanel().setListenersEnabled(true);
      }
      if (!SwtUtils.isNull(sortEditor.getPanel())) {
        sortEditor.getPanel().setListenersEnabled(false);
        moveCaretToEnd(sortEditor.getPanel().getSourceViewer().getTextWidget());
        sortEditor.getPanel().setListenersEnabled(true);
      }
      moveCaretToEnd(limitBox);
      moveCaretToEnd(skipBox);

      // Records the applied bookmark as the one loaded in the tab; runQuery is passed through
      // unchanged.
      setLoadedItem(qbi, runQuery);
      updateStates();
    }
  }
  
  /**
   * Focus goes to the query box first, so the bookmark is applied with the query editor focused.
   */
  private void selectBookmark(QueryBookmarkType bookmark) {
    queryEditor.getPanel().getSourceViewer().getTextWidget().setFocus();
    applyItem(bookmark, true);
  }

  /**
   * setSelection with a single offset collapses the selection to a caret, here placed after the
   * last character.
   */
  private void moveCaretToEnd(StyledText widget) {
    if (widget != null) {
      var s = widget.getText();
      widget.setSelection(s.length());
    }
  }
  
  public void openHistory() {
    if (AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      createBookmarkWindow(true, Optional.empty()).open();
    }
  }

  /**
   * Reached from the arrow-down key in every query box, with the box text as the prefix the
   * history window starts filtered by.
   */
  public void openHistoryFor(String prefix) {
    if (AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
      createBookmarkWindow(true, Optional.of(prefix)).open();
    }
  }
  
  /**
   * The history and the saved-query windows are the same class; withHistory only picks which kind
   * it opens on.
   */
  private HistoryBookmarkManagerWindow createBookmarkWindow(boolean withHistory, Optional<String> prefixFilter) {
    // The first callback opens an item with its execute flag, the second applies an item and
    // stores it as the collection's default query, and the third opens the save dialog for query
    // bookmarks only.
    return new HistoryBookmarkManagerWindow(getShell(), TabType.COLLECTION_TAB, withHistory ? TabKind.HISTORY : TabKind.BOOKMARK, prefixFilter, queryBookmarks, bookmarkRepository, (item, execute) -> {
      queryEditor.getPanel().getSourceViewer().getTextWidget().setFocus();
      applyItem((AbstractHistoryItem) item, (Boolean) execute);
      deferRefresh();
    }, (defaultQuery, x) -> {
      applyItem((AbstractHistoryItem) defaultQuery, (Boolean) x);
      saveDefaultQuery();
    }, (actionPoint, item) -> {
      if (item instanceof QueryBookmarkType) {
        showSaveDialog((QueryBookmarkType) item, false, (QueryActionPoint) actionPoint);
      }
    });
  }  
  
  @Override
  public QueryTitleManager getTitleManager() {
    return queryState;
  }

  @Override
  public NodeHeader getHeader() {
    return targetHeader;
  }

  /**
   * With runQuery true the bookmark is overwritten in place by the current query, otherwise the
   * save dialog opens on a copy of it.
   */
  public void openBookmark(QueryBookmarkType bookmark, boolean runQuery) {
    if (runQuery) {
      updateBookmark(bookmark, currentBookmark(), QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
    } else {
      showSaveDialog(bookmark, false, QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
    }
  }

  /**
   * The current query takes over the stored bookmark's id, parent folder and name, so
   * updateResource replaces the stored entry rather than adding a new one. The connection,
   * database and collection of this tab are written into it, and its last-used time is set to now.
   */
  private boolean updateBookmark(QueryBookmarkType bookmark, QueryBookmarkType currentQuery, QueryActionPoint location) {
    currentQuery.setId(bookmark.getId());

    currentQuery.setParentId(bookmark.getParentId());
    currentQuery.setName(bookmark.getName());

    currentQuery.setConnection(new CollectionRef(getConnection().getId(), getDatabaseName(), getCollectionName()));
    currentQuery.markUsedNow();

    var saveState = bookmarkRepository.updateResource(bookmark, currentQuery);
    Analytics.INSTANCE.logBookmarkEdited(TabType.COLLECTION_TAB, location, saveState);

    // The updated query, not the stored instance, becomes the loaded item, so later dirty checks
    // compare against what was just saved.
    setLoadedItem(currentQuery, true);

    var message = currentQuery.getEscapedName() + " has been successfully updated.";
    NotificationManager.INSTANCE.showDismissible(getShell(), NotificationType.INFO, message);
    // The return value comes from the save state of the repository.
    return saveState.isSaved();
  }

  /**
   * The dialog receives a copy built from the item's document, with its name and folder, not the
   * instance passed in.
   */
  private boolean showSaveDialog(QueryBookmarkType queryAsJson, boolean showSaveAs, QueryActionPoint location) {
    // The copy is built from the document, so name and folder are set again explicitly, and the
    // dialog edits never reach the instance passed in.
    var updatedQuery = QueryBookmarkType.createCopy(queryAsJson.getDocument(), new AtomicBoolean());
    updatedQuery.setName(queryAsJson.getName());
    updatedQuery.setParentId(queryAsJson.getParentId());
    // On save the dialog calls setLoadedItem, which makes the saved query the tab's loaded item.
    return SaveQueryDialog.saveQuery(getShell(), updatedQuery, showSaveAs, location, TabType.COLLECTION_TAB, this::setLoadedItem,
      new CollectionRef(getConnection().getId(), getDatabaseName(), getCollectionName()));
  }

  /**
   * Builds the main action bar as Run, the save group, set default, and Open query in, with
   * separators between them. The secondary bar on the right holds the AI Helper and visual builder
   * toggles.
   */
  protected void createToolbarArea(Composite parent) {
    toolbarArea = new Composite(parent, SWT.NONE);
    toolbarArea.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).build());
    toolbarArea.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(8, 5).spacing(10, 0).build());

    // Each drop-down menu is owned by the shell rather than the tab, so a dispose listener on the
    // tab disposes it with the tab.
    Menu runMenu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> runMenu.dispose());
    SwtUtils.bindMenu(parent, runMenu);
    populateRunMenu(runMenu);

    Menu setAsDefaultMenu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> setAsDefaultMenu.dispose());
    SwtUtils.bindMenu(parent, setAsDefaultMenu);
    populateDefaultMenu(setAsDefaultMenu);

    Menu saveMenu = createMenuWithListener(parent);

    Menu openInMenu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> openInMenu.dispose());
    SwtUtils.bindMenu(parent, openInMenu);
    populateToolsMenu(openInMenu);

    actionBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarArea);
    actionBar.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());
    
    createRunItem(runMenu);
    SwtUtils.createSeparator(actionBar, 4);
    createSaveItems(saveMenu);
    SwtUtils.createSeparator(actionBar, 4);
    createSetDefaultItem(setAsDefaultMenu);
    SwtUtils.createSeparator(actionBar, 4);
    createOpenInItem(openInMenu);

    secondaryBar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarArea);
    secondaryBar.setLayoutData(GridDataBuilder.createDefault().align(GridData.FILL, SWT.CENTER).grab(false, false).build());
    
    createAiHelperItem();
    createVisualBuilderItem();
  }

  /**
   * Despite its parameter name this fills the run menu; find is made the default item, and findOne
   * and count follow.
   */
  private void populateRunMenu(Menu openInMenu) {
    MenuItem miRun = new MenuItem(openInMenu, SWT.PUSH);
    miRun.setText("Run \"find(...)\"");
    miRun.setImage(ImageRegistry.get(IconName.Run));
    miRun.addSelectionListener(new RunFindListener(this));
    openInMenu.setDefaultItem(miRun);
  
    AcceleratorMenuItem miRunFindOne = new AcceleratorMenuItem(openInMenu, SWT.PUSH);
    miRunFindOne.setText("Run \"findOne(...)\"");
    miRunFindOne.applyIcon();
    miRunFindOne.addSelectionListener(new FindOneListener(this));
  
    AcceleratorMenuItem miRunCount = new AcceleratorMenuItem(openInMenu, SWT.PUSH);
    miRunCount.setText("Run \"count(...)\"");
    miRunCount.applyIcon();
    miRunCount.addSelectionListener(new CountListener(this));
    new MenuItem(openInMenu, SWT.SEPARATOR);
  }

  private void populateDefaultMenu(Menu saveOptionsMenu) {
    MenuItem miSetDefault = new MenuItem(saveOptionsMenu, SWT.NONE);
    miSetDefault.setText("Set default query");
    miSetDefault.addSelectionListener(new SetDefaultQueryListener(this));
    MenuItem miClearDefault = new MenuItem(saveOptionsMenu, SWT.NONE);
    miClearDefault.setText("Clear default query");
    miClearDefault.addSelectionListener(new ClearDefaultQueryListener(this));
    MenuItem miResetDefault = new MenuItem(saveOptionsMenu, SWT.NONE);
    miResetDefault.setText("Restore default query");
    miResetDefault.addSelectionListener(new RestoreDefaultQueryListener(this));
  }
  
  private void populateToolsMenu(Menu openInMenu) {
    MenuItem miOpenIn = new MenuItem(openInMenu, SWT.NONE);
    miOpenIn.setText("Aggregation Editor");
    miOpenIn.setImage(ImageRegistry.get(IconName.Aggregation));
    miOpenIn.addSelectionListener(new RunFindQueryListener(this));
    
    MenuItem itemIntelShell = new MenuItem(openInMenu, SWT.NONE);
    itemIntelShell.setImage(ImageRegistry.get(IconName.IntelliShell));
    itemIntelShell.setText("IntelliShell");
    itemIntelShell.addSelectionListener(new IntelliShellListener(this));
  }

  /**
   * Unlike the other menus, the save menu gets a menu listener that receives the menu itself, so
   * its items can be set when it opens.
   */
  @NotNull
  private Menu createMenuWithListener(Composite parent) {
    Menu saveMenu = new Menu(getShell(), SWT.POP_UP);
    addDisposeListener(e -> saveMenu.dispose());
    SwtUtils.bindMenu(parent, saveMenu);
    saveMenu.addMenuListener(new SaveMenuListener(this, saveMenu));
    return saveMenu;
  }

  private void createSetDefaultItem(Menu openInMenu) {
    setDefaultItem = new ToolItem(actionBar, SWT.DROP_DOWN);
    setDefaultItem.setImage(ImageRegistry.get(IconName.SetDefault));
    setDefaultItem.setText("Set default query");
    setDefaultItem.setToolTipText("Set default query");
    setDefaultItem.addSelectionListener(new DefaultQueryDropdownListener(this, openInMenu));
  }

  private void createRunItem(Menu runMenu) {
    runItem = new ToolItem(actionBar, SWT.DROP_DOWN);
    runItem.setText("Run");
    runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
    runItem.setImage(ImageRegistry.get(IconName.Run));
    ShortcutBinder.bindTooltip(runItem, "Run Query", CommandId.COLLECTION_RUN_QUERY, "");
    runItem.addSelectionListener(new RunDropdownListener(this, runMenu));
  }

  /**
   * Without the saved-queries feature, nothing is added, and saveItem and historyItem stay null.
   */
  private void createSaveItems(Menu saveMenu) {
    if (AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
     
      SwtUtils.createSeparator(actionBar, 4);

      // The load button takes the repository to list saved queries and opens a chosen one through
      // selectBookmark, which applies it and runs it.
      new LoadQueryButton(actionBar, bookmarkRepository, this::openSavedQueries, bookmark -> selectBookmark((QueryBookmarkType) bookmark));
      
      saveItem = new ToolItem(actionBar, SWT.DROP_DOWN);
      saveItem.setText("Save query");
      saveItem.setImage(ImageRegistry.get(IconName.Save));
      ShortcutBinder.setTooltipDefault(saveItem, "Save the current query", CommandId.MAIN_MENU_QUERY_SAVE_QUERY);
      saveItem.addSelectionListener(new ToolDropdownListener(this, saveMenu));
      
      SwtUtils.createSeparator(actionBar, 4);
  
      historyItem = new ToolItem(actionBar, SWT.PUSH);
      historyItem.setImage(ImageRegistry.get(IconName.History));
      historyItem.setText("Query history");
      historyItem.setToolTipText("Search query history");
      historyItem.addSelectionListener(new HistoryListener(this));
    }
  }
 
  private void createOpenInItem(Menu openInMenu) {
    openQueryInItem = new ToolItem(actionBar, SWT.DROP_DOWN);
    openQueryInItem.setImage(ImageRegistry.get(IconName.OpenQueryIn));
    openQueryInItem.setText("Open query in...");
    openQueryInItem.setToolTipText("Open query in...");
    openQueryInItem.addSelectionListener(new OpenQueryInListener(this, openInMenu));
  }
  
  private void createVisualBuilderItem() {
    visualBuilderItem = new ToolItem(secondaryBar, SWT.CHECK);
    visualBuilderItem.setImage(ImageRegistry.get(IconName.VisualQueryBuilder));
    ShortcutBinder.setTooltipDefault(visualBuilderItem, "Toggle visual query builder", CommandId.MAIN_MENU_COLLECTION_TOGGLE_VQB);
    visualBuilderItem.setText("Visual Query Builder");
    visualBuilderItem.addSelectionListener(new VisualBuilderToggleListener(this));
  }
  
  /**
   * The item exists only when the feature is enabled and this tab is a CollectionTab. If the
   * organization disables it, it is shown disabled with an explanatory tooltip.
   */
  private void createAiHelperItem() {
    if (AppInfo.hasFeature(Feature.AI_HELPER) && this instanceof CollectionTab) {
      aiHelperItem = new ToolItem(secondaryBar, SWT.CHECK);
      aiHelperItem.setImage(ImageRegistry.get(IconName.AiHelper));
      aiHelperItem.setText("AI Helper");
      aiHelperItem.addSelectionListener(new AiHelperToggleListener(this));
      if (AiHelperPolicy.isDisabledByOrganization()) {
        aiHelperItem.setEnabled(false);
        aiHelperItem.setToolTipText("AI Helper has been disabled in your organization.");
      } else {
        ShortcutBinder.setTooltipDefault(aiHelperItem, "Toggle AI Helper", CommandId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER);
      }
    }
  }
  
  public void openSavedQueries() {
    if (AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      createBookmarkWindow(false, Optional.empty()).open();
    }
  }

  public boolean saveQuery() {
    if (AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      return handleActionPoint(QueryActionPoint.QUERY_SAVE_BUTTON);
    }
    return false;
  }

  /**
   * The query box is set to the normalized, trimmed query text first, so the editor shows exactly
   * what is about to be saved.
   */
  @Override
  public boolean handleActionPoint(QueryActionPoint location) {
    var currentQuery = currentBookmark();
    queryBoxHelper.setText(currentQuery.getQueryText());

    var bookmark = (QueryBookmarkType) queryState.getItem();
    // A loaded bookmark that still exists in the repository lets the user choose: CANCEL saves
    // nothing, SAVE overwrites it in place, and any other answer opens the save dialog. A query
    // that was never stored, or whose bookmark was deleted, goes straight to the dialog.
    if (isPersisted(bookmark)) {
      boolean saved;
      switch (SavePrompt.promptSaveAction(getShell(), bookmark.getHolder(), QueryBookmarkType.typeName())) {
        case CANCEL:
          saved = false;
          break;
        case SAVE:
          saved = updateBookmark(bookmark, currentQuery, location);
          break;
        default:
          saved = showSaveDialog(currentQuery, false, location);
          break;
      }
      return saved;
    }
    return showSaveDialog(currentQuery, false, location);
  }

  /**
   * Persisted means the bookmark's id is present in the file repository, not only that a bookmark
   * is loaded in the tab.
   */
  public boolean isPersisted(QueryBookmarkType bookmark) {
    return bookmark != null && bookmarkRepository.hasResource(bookmark.getId());
  }

  /**
   * For a stored bookmark the dialog starts with its name and folder and with its save-as mode on;
   * otherwise it opens as a plain save.
   */
  public boolean saveQueryAs() {
    if (AppInfo.checkFeature(getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
      var currentQuery = currentBookmark();
      var bookmark = (QueryBookmarkType) queryState.getItem();
      if(isPersisted(bookmark)) {
        currentQuery.setParentId(bookmark.getParentId());
        currentQuery.setName(bookmark.getName());
      }
      
      return showSaveDialog(currentQuery, isPersisted(bookmark), QueryActionPoint.QUERY_SAVE_AS_BUTTON);
    }
    return false;
  }
  
  /**
   * From the unsaved-changes prompt: a stored bookmark is updated in place, any other query goes
   * to the save dialog.
   */
  @Override
  public void saveAsQuery(AbstractHistoryItem item, boolean save) {
    if (save) {
      updateBookmark((QueryBookmarkType) item, currentBookmark(), QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
    } else {
      showSaveDialog(currentBookmark(), false, QueryActionPoint.QUERY_SAVE_UNSAVED_CHANGES);
    }
  }

  /**
   * Asked by every close of the tab: a query still running asks first, then a loaded saved query
   * with edits asks to save them.
   */
  @Override
  public void confirmClose(CloseEvent event) {
    super.confirmClose(event);
    if (!event.cancelled) AppWindow.getInstance().handleClose(this, event);
  }

  /** A query runs against the connection of the tab. */
  @Override
  public boolean canRun() {
    return getConnection() != null;
  }

  /** Queries are saved only where the licence has saved queries. */
  @Override
  public boolean canSave() {
    return AppInfo.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY);
  }

  /**
   * Logs only runs of a loaded bookmark, and reports whether the editors' query text differs from
   * the bookmark's.
   */
  final void logRun() {
    QueryBookmarkType loadedItem = (QueryBookmarkType) queryState.getItem();
    if(loadedItem != null) {
      var currentQuery = currentBookmark();
      boolean queryChanged = !loadedItem.hasSameText(currentQuery);
      Analytics.INSTANCE.logBookmarkExecuted(TabType.COLLECTION_TAB.getTabName(), queryChanged);
    }
  }

  /**
   * Contents that are not text are ignored. Any exception from applying the script is shown with
   * the script text, and deferRefresh runs whether or not the paste worked.
   */
  private void pasteQueryFromClipboard() {
    if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
      return;
    }
    Object content = ClipboardUtil.getContents();
    if(!(content instanceof String)) {
      return;
    }
    String scriptText = (String) content;
    
    try {
      applyScriptText(scriptText);
    } catch (Exception ex) {
      String message;
      message = "Failed to paste query\n\n" + ex.getMessage();
      ScriptErrorDialog dialog = new ScriptErrorDialog(getShell(),
        "Collection View Query Script Error", message, scriptText);
      dialog.open();
    }
    deferRefresh();
  }
  
  /**
   * Text that is a single JSON document becomes the query after it parses; anything else is parsed
   * as a shell script, and only its first find command is applied.
   */
  private void applyScriptText(String scriptText) throws JsonParseException2 {
    if(!jsonPattern.matcher(scriptText).matches()) {
      List<ShellCommandRange> commands = new ArrayList<>();
      // The listener collects each command range of the parse tree into commands and records
      // syntax errors as it walks.
      ScriptContext context = new ScriptParser(scriptText).parse();
      ScriptBaseListener listener = new ScriptListenerImpl(scriptText, commands);
      ParseTreeWalker.DEFAULT.walk(listener, context.getTree());

      if (listener.getErrors().size() > 0) {
        // a script with syntax errors may still hold a usable ".find(...)" filter
        if (applyFindExpression(scriptText)) {
          return;
        }
        String message = "Failed to paste query\n\nSyntax Error:\n" + String.join("\n", listener.getErrors());
        ScriptErrorDialog dialog = new ScriptErrorDialog(getShell(), "Collection View Query Script Error", message, scriptText);
        dialog.open();
        return;
      }

      // Only the first command that FindQueryBuilder recognises as a find is used; later commands
      // in the pasted script are ignored.
      RootContext foundForContext = null;
      for (ShellCommandRange range : commands) {
        RootContext rootOfRange = range.getRootContext();
        if (FindQueryBuilder.isFindQuery(rootOfRange)) {
          foundForContext = rootOfRange;
          break;
        }
      }
      
      if(foundForContext != null) {
        var query = toFindQuery(foundForContext);
        // toFindQuery returns null when the find's arguments do not parse, and then nothing is
        // applied.
        if(query != null) {
          applySnapshot(query);
          return;
        }
      }
      return;
    }
    // Parsing first throws JsonParseException2 on bad JSON, so the editor is only set to text that
    // parsed.
    new JsonParser().parseScript(scriptText, true);
    setQueryText(scriptText);
  }

  protected void runFindQuery() {
  }

  protected void runScriptQuery() {
  }

  // Cuts the filter document out of ".find(...)" by matching braces and pastes the script again with it
  private boolean applyFindExpression(String script) {
    String match = ".find(";
    if(applyingFindExpression || !script.contains(match)) {
      return false;
    }
  
    // startIdx starts just after the first ".find(" and is then moved to the next '{'; a script
    // with no brace after it returns false.
    int startIdx = script.indexOf(match) + match.length();
    int endIdx = script.length() - 1;
    Deque<Character> stack = new LinkedList<>();
  
    while (startIdx < script.length() && script.charAt(startIdx) != '{') {
      startIdx++;
    }
    if (startIdx >= script.length()) {
      return false;
    }
    
    if('{' == script.charAt(startIdx)) {
      stack.addFirst(script.charAt(startIdx));
    }
    
    // Each '{' is pushed and each '}' pops, and the loop stops at the first index reached with an
    // empty stack. For db.c.find({a:{b:1}}), the stack goes one, two, one, zero, so the filter cut
    // out is {a:{b:1}} with its closing brace.
    for (int j = startIdx + 1; j < script.length(); j++) {
      if(stack.isEmpty() && j > startIdx) {
        endIdx = j;
        break;
      }
      char ch = script.charAt(j);
      if(ch == '{') {
        stack.addFirst(ch);
      } else if(!stack.isEmpty() && stack.peekFirst() == '{' && ch == '}') {
        stack.removeFirst();
      }
    }
    
    String jsonFilter = script.substring(startIdx, endIdx);
    
    JsonParser scriptParser = new JsonParser();
    try {
      // The filter is parsed as a query and written back as JSON, and the script is applied again
      // with that JSON in place of the original filter text.
      String formattedFilter = CommandBuilder.toCommand(scriptParser.parseQuery(jsonFilter, false, true)).toJson();
      applyingFindExpression = true;
      try {
        applyScriptText(script.replace(jsonFilter, formattedFilter));
      } finally {
        applyingFindExpression = false;
      }
      // The query box then gets the filter as it was cut from the script.
      setQueryText(jsonFilter);
      
    } catch (JsonParseException2 ex) {
      // Only a hashtag error is reported here, and it still counts as handled; any other parse
      // error returns false, so the caller shows its syntax errors.
      if(ex.getMessage().contains("Unrecognized / incorrect hashtag - ")) {
        String message = "Failed to recognize query\n\n" + " " + ex.getMessage();
        ScriptErrorDialog dialog = new ScriptErrorDialog(getShell(), "Collection View Query Script Error", message, script);
        dialog.open();
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * Projection and sort are overwritten only when the find has them, so otherwise the values
   * already in the editors remain. Skip, limit, disk use and collation are always replaced.
   */
  private void applySnapshot(FindQuery query) {
    setQueryText(JsonFormatter.format(query.toJson(), query.getFlags()));
    if(query.hasProjection()) {
      setProjectionText(DocumentUtils.toJsonText(query.getProjection()));
    }
    
    if(query.hasSort()) {
      setSortText(DocumentUtils.toJsonText(query.getSort()));
    }
    
    setSkip(query.getSkip());
    setLimit(query.getLimit());
    setAllowDiskUse(query.isAllowDiskUse());
    setCollation(query.getCollation());
  }

  /**
   * A parse error in the find's arguments becomes null rather than an exception.
   */
  private FindQuery toFindQuery(RootContext commands) {
    QueryFactory findCommand = new FindQueryBuilder().createFactory(commands);
    try {
      return (FindQuery) findCommand.create();
    } catch (JsonParseException2 ignored) {
      return null;
    }
  }
  
  protected void createQueryPanel(Composite parent) {
    queryContainer = new Composite(parent, SWT.NONE);
    queryContainer.setLayoutData(GridDataBuilder.create().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, false).build());
    queryContainer.setLayout(GridLayoutBuilder.create().columns(4).equalWidth(false).margins(8, 5).spacing(2, 5).build());
    createQueryArea();
    layout();
  }

  /**
   * The query area has a header row with the label and the collapse button, then a panel with the
   * query editor and its toolbar of auto-suggest, multi-line editor, query options and clear.
   */
  protected void createQueryArea() {
    Composite queryTab = queryContainer;
    headerRow = new Composite(queryTab, SWT.NONE);
    headerRow.setLayout(PopupShells.createZeroMarginLayout(2));
    var queryLabel = new Label(headerRow, SWT.NONE);
    queryLabel.setText("Query");
 
    // Only the collapse button state comes from the preference here; the builder rows are built
    // later by setQueryBuilderShown.
    this.queryBuilderShown = AppPreferences.getInstance().isQueryBuilderShownByDefault();
    var collapseBar = (ToolBar) WidgetFactory2.TOOLBAR.create(headerRow);
    collapseBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(false, false).build());
    
    collapseItem = new ToolItem(collapseBar, SWT.PUSH);
    collapseItem.setImage(ImageRegistry.get(IconName.CollapseUp));
    collapseItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
    collapseItem.addSelectionListener(new QueryBuilderToggleListener(this));
    
    Composite queryPanel = new Composite(queryTab, SWT.NONE);
    queryPanel.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).span(3, 1).grab(true, false).build());
    queryPanel.setLayout(PopupShells.createZeroMarginLayout(2));

    this.showAutoProposals = AppPreferences.getInstance().isAutoSuggestByDefault();
    // Completions need a connection, so configureCompletions logs and skips this editor when the
    // tab has none yet, and configureAllCompletions can set it up later.
    queryEditor.setPanel(createCodeEditor(queryPanel, "{}"));
    configureCompletions(queryEditor);

    queryBoxHelper = new QueryTextBox(queryEditor.getPanel().getSourceViewer().getTextWidget());
    queryBoxHelper.setOnChange(createChangeListener());
    queryEditor.getPanel().getSourceViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
    
    queryEditor.getPanel().getDocument().addDocumentListener(documentListener);
    queryEditor.getPanel().getSourceViewer().getTextWidget().addFocusListener(new QueryEditorFocusListener(this));
    // Setting doit for both Tab directions lets Tab move focus out of the multi-line editor
    // instead of inserting a tab character.
    queryEditor.getPanel().getSourceViewer().getTextWidget().addTraverseListener(e -> {
      if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
        e.doit = true;
      }
      if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
        e.doit = true;
      }
    });
    // deferRefresh is called only for edits made while the editor has focus.
    queryBoxHelper.setOnChange(e -> {
      onQueryEdited();
      if (queryEditor.getPanel().getSourceViewer().getTextWidget().isFocusControl()) {
        deferRefresh();
      }
    });
    
    queryEditor
      .getPanel().getSourceViewer().getTextWidget()
      .setLayoutData(GridDataBuilder.create()
      .align(GridData.FILL, SWT.CENTER)
      .span(1, 1).grab(true, true)
      .build());
    
    var autoSuggestBar = (ToolBar) WidgetFactory2.TOOLBAR.create(queryPanel);
    autoSuggestBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(false, false).build());
 
    autoSuggestItem = new ToolItem(autoSuggestBar, SWT.CHECK);
    autoSuggestItem.setImage(ImageRegistry.get(IconName.AutoSuggest));
    autoSuggestItem.setToolTipText("Auto-suggest hints as you type");
    // The toggle item's look is driven by the returned runnable, which reads showAutoProposals
    // each time it runs, so it is run once now and again after each change.
    autoSuggestToggle = HintFactory.attach(autoSuggestItem, () -> showAutoProposals);
    autoSuggestToggle.run();
    autoSuggestItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> toggleAutoSuggest()));
    
    multiLineItem = new ToolItem(autoSuggestBar, SWT.PUSH);
    multiLineItem.setImage(ImageRegistry.get(IconName.MultiLineEditor));
    multiLineItem.setToolTipText("Open multi-line query editor");
    multiLineItem.addSelectionListener(new QueryJsonEditorListener(this));    

    queryOptionsItem = new ToolItem(autoSuggestBar, SWT.PUSH);
    queryOptionsItem.setImage(ImageRegistry.get(IconName.FindQueryOptions));
    queryOptionsItem.setToolTipText("Query Options (available only for servers 4.4 and higher)");
    queryOptionsItem.addSelectionListener(new QueryOptionsListener(this));
    // The options button needs a connection that supports server version 4.4 or higher and is
    // disabled with no connection.
    updateQueryOptionsEnabled();

    SwtUtils.createSeparator(autoSuggestBar, 10);
    
    clearItem = new ToolItem(autoSuggestBar, SWT.PUSH);
    clearItem.setImage(ImageRegistry.get(IconName.Broom));
    clearItem.setToolTipText("Clear query");
    clearItem.addSelectionListener(new ClearQueryListener(this));
  }

  /**
   * The dirty marker is updated before updateStates, so states computed there already see whether
   * the query differs from the loaded item.
   */
  private void onQueryEdited() {
    queryState.updateDirtyMarker();
    updateStates();
  }

  private void updateQueryOptionsEnabled() {
    if (SwtUtils.isNullOrDisposed(queryOptionsItem)) { return; }
    OpenConnection connection = getConnection();
    if (connection == null) {
      queryOptionsItem.setEnabled(false);
    } else {
      queryOptionsItem.setEnabled(connection.supportsVersion(MongoServerVersion.ofMajorMinor(4, 4)));
    }
  }

  // Context menu on every query editor
  private Menu createEditMenu(StyledText target) {
    ShortcutTable shortcuts = new ShortcutTable();
    Menu menu = new Menu(getShell(), SWT.POP_UP);
    SwtUtils.bindMenu(getParent(), menu);
    
    CopyAction copyAction = new CopyAction(target);
    final AcceleratorMenuItem menuItemCopy = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(copyAction, menuItemCopy, shortcuts, true);
    
    WholeQueryCopyAction copyQueryAction = new WholeQueryCopyAction(this::showCopyDialog);
    AcceleratorMenuItem menuItemCopyQuery = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(copyQueryAction, menuItemCopyQuery, shortcuts, true);
    
    PasteAction pasteAction = new PasteAction(target);
    final AcceleratorMenuItem menuItemPaste = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(pasteAction, menuItemPaste, shortcuts, true);
    
    WholeQueryPasteAction pasteQueryAction = new WholeQueryPasteAction(this::pasteQueryFromClipboard);
    AcceleratorMenuItem menuItemPasteQuery = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(pasteQueryAction, menuItemPasteQuery, shortcuts, true);
    
    CutAction cutAction = new CutAction(target);
    final AcceleratorMenuItem menuItemCut = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(cutAction, menuItemCut, shortcuts, true);
    
    SelectAllAction selectAction = new SelectAllAction(target);
    final AcceleratorMenuItem menuItemSelect = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(selectAction, menuItemSelect, shortcuts, true);
    
    UndoAction undoAction = new UndoAction(target);
    final AcceleratorMenuItem menuItemUndo = new AcceleratorMenuItem(menu, SWT.PUSH);
    // Undo and redo are passed false, so they get menu items and accelerator labels but no entry
    // in this editor's shortcut table.
    addEditItem(undoAction, menuItemUndo, shortcuts, false);
    
    RedoAction redoAction = new RedoAction(target);
    final AcceleratorMenuItem menuItemRedo = new AcceleratorMenuItem(menu, SWT.PUSH);
    addEditItem(redoAction, menuItemRedo, shortcuts, false);
    
    menu.addMenuListener(new EditMenuShownListener(this, menuItemPaste, menuItemCopy,
      target, menuItemCut, menuItemUndo, menuItemRedo, menuItemSelect));
    
    ShortcutListeners.attach(target, shortcuts);
    return menu;
  }
 
  /**
   * The menu item shows the action's description and icon and runs it when selected; with
   * withShortcut the action is also bound to its command's keys in the given table.
   */
  private void addEditItem(EditAction action, AcceleratorMenuItem menuItem, ShortcutTable shortcuts,
                           boolean withShortcut) {
    menuItem.setText(action.getDescription());
    if(action.getIcon() != null) {
      menuItem.setImage(ImageRegistry.get(action.getIcon()));
    }
    menuItem.addSelectionListener(new EditActionListener(this, action));
    if (withShortcut) {
      shortcuts.createForBinding(action.getCommandId())
        .bindRunnable(() -> action.execute());
    }

    ShortcutBinder.bindAccelerator(menuItem, action.getCommandId(), shortcuts);
  }

  /**
   * Clears all query fields.
   */
  final void resetQueryEditors() {
    setQueryText("{}");
    setProjectionText("{}");
    setSortText("{}");
    setLimit(0);
    setSkip(0);
    setAllowDiskUse(false);
    setCollation((Collation) null);
    // Both hint forms are cleared: the document hint and the index-name hint.
    findOptions.hint(null).hintString(null);

    queryEditor.getPanel().getSourceViewer().getTextWidget().setFocus();
    deferRefresh();
  }

  /**
   * Showing builds the projection, sort, skip and limit rows once, while their panel is absent;
   * hiding saves each box's text into its fallback field, then disposes the labels, boxes, rows
   * and panel and sets them to null.
   */
  public void setQueryBuilderShown(boolean show) {
    queryBuilderShown = show;
    if(queryBuilderShown) {
      collapseItem.setImage(ImageRegistry.get(IconName.ExpandDown));
    } else {
      collapseItem.setImage(ImageRegistry.get(IconName.CollapseUp));
    }
    
    if (show && SwtUtils.isNull(projectionEditor.getPanel())) {

      queryBuilderPanel = new Composite(queryContainer, SWT.NONE);
      queryBuilderPanel.setLayout(GridLayoutBuilder.createCompact().columns(2).equalWidth(true).extendedMargins(0, 0, 2, 3).spacing(10, 7).build());
      queryBuilderPanel.setLayoutData(GridDataBuilder.createDefault().span(4, 1).grab(true, false).build());

      projectionRow = new Composite(queryBuilderPanel, SWT.NONE);
      projectionRow.setLayout(GridLayoutBuilder.createCompact().columns(2).spacing(0, 0).build());
      projectionRow.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());

      projectionLabel = new Label(projectionRow, SWT.NONE);
      projectionLabel.setText("Projection");
      // The label width follows the header row width plus 2 pixels, so the projection and skip
      // boxes start where the query editor starts.
      projectionLabel.setLayoutData(GridDataBuilder.createDefault().align(GridData.FILL, SWT.CENTER)
        .hint(headerRow.getSize().x + 2, SWT.DEFAULT)
        .build());

      // The editor starts with the text saved when the row was last hidden, "{}" before the first
      // time it is shown.
      projectionEditor.setPanel(createCodeEditor(projectionRow, projectionText));
      configureCompletions(projectionEditor);

      projectionEditor.getPanel().getSourceViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");

      projectionEditor
        .getPanel().getSourceViewer().getTextWidget()
        .setLayoutData(GridDataBuilder.create()
        .align(GridData.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

      projectionEditor.getPanel().getDocument().addDocumentListener(documentListener);
      projectionEditor.getPanel().getSourceViewer().getTextWidget().addFocusListener(new ProjectionFocusListener(this));
      // As with the query editor, only edits made while the projection editor has focus also call
      // deferRefresh.
      projectionEditor.getPanel().getSourceViewer().getTextWidget().addModifyListener(e -> {
        onQueryEdited();
        if (projectionEditor.getPanel().getSourceViewer().getTextWidget().isFocusControl()) {
          deferRefresh();
        }
      });

      projectionEditor
        .getPanel().getSourceViewer().getTextWidget().addTraverseListener(e -> {
          if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            e.doit = true;
          }
          if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = true;
          }
        });

      sortRow = new Composite(queryBuilderPanel, SWT.NONE);
      sortRow.setLayout(GridLayoutBuilder.createCompact().columns(3).build());
      sortRow.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());

      sortLabel = new Label(sortRow, SWT.NONE);
      sortLabel.setText("Sort");
      
      sortEditor.setPanel(createCodeEditor(sortRow, sortText));
      configureCompletions(sortEditor);

      sortEditor.getPanel().getSourceViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
      sortEditor.getPanel().getSourceViewer().getTextWidget().setLayoutData(GridDataBuilder
        .create()
        .align(GridData.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

      sortEditor.getPanel().getDocument().addDocumentListener(documentListener);
      sortEditor.getPanel().getSourceViewer().getTextWidget().addFocusListener(new SortFocusListener(this));
      sortEditor.getPanel().getSourceViewer().getTextWidget().addModifyListener(e -> {
        onQueryEdited();
        if (sortEditor.getPanel().getSourceViewer().getTextWidget().isFocusControl()) {
          deferRefresh();
        }
      });

      sortEditor
        .getPanel().getSourceViewer().getTextWidget().addTraverseListener(e -> {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
          e.doit = true;
        }
        if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
          e.doit = true;
        }
      });

      var sortToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(sortRow);
      sortToolBar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(false, false).build());

      // On the sort toolbar, MOD1 plus Return or Enter runs refresh.
      ShortcutTable sortShortcuts = new ShortcutTable();
      sortShortcuts.create((c, i) -> SwtUtils.isLetterKey(c) && ShortcutBinder.sameModifiers(SWT.MOD1, i))
        .bindRunnable(this::refresh);
      sortToolBar.addKeyListener(ShortcutListeners.keyListener(sortShortcuts));

      ToolItem sortIdAscButton = new ToolItem(sortToolBar, SWT.PUSH);
      sortIdAscButton.setImage(ImageRegistry.get(IconName.MoveUp));
      sortIdAscButton.setToolTipText("Set sort to {_id: 1} and run query");
      sortIdAscButton.addSelectionListener(new SortIdAscListener(this));
      ToolItem sortIdDesButton = new ToolItem(sortToolBar, SWT.PUSH);
      sortIdDesButton.setImage(ImageRegistry.get(IconName.MoveDown));
      sortIdDesButton.setToolTipText("Set sort to {_id: -1} and run query");
      sortIdDesButton.addSelectionListener(new SortIdDescListener(this));
      
      skipRow = new Composite(queryBuilderPanel, SWT.NONE);
      skipRow.setLayout(GridLayoutBuilder.createCompact().columns(2).spacing(0, 0).build());
      skipRow.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());

      skipLabel = new Label(skipRow, SWT.NONE);
      skipLabel.setText("Skip");
      skipLabel.setLayoutData(GridDataBuilder.createDefault()
        .align(GridData.FILL, SWT.CENTER)
        .hint(headerRow.getSize().x + 2, SWT.DEFAULT)
        .build());
      skipLabel.setToolTipText("Skip this number of documents");

      // The boxes start with the text saved when they were last hidden; DigitsVerifyListener then
      // limits what can be typed.
      skipBox = createTextBox(skipRow, skipText);
      skipBox.addModifyListener(createChangeListener());
      skipBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
      skipBox.setLayoutData(GridDataBuilder.createDefault().align(GridData.FILL, SWT.CENTER).grab(true, false).build());
      skipBox.setToolTipText("Skip this number of documents");

      // Focusing a box refreshes the toolbar state, which sets focusedTab to the results tab, and
      // then points focusedTab back at the top-level tab.
      skipBox.addFocusListener(FocusListener.focusGainedAdapter(e -> {
        updateToolbarState();
        focusedTab = TabId.TOP_LEVEL_TAB;
      }));
      skipBox.addVerifyListener(new DigitsVerifyListener());
      skipBox.addModifyListener(e -> onQueryEdited());

      skipBox
        .addTraverseListener(e -> {
          if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            e.doit = true;
          }
          if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = true;
          }
        });

      limitRow = new Composite(queryBuilderPanel, SWT.NONE);
      limitRow.setLayout(GridLayoutBuilder.createCompact().columns(2).build());
      limitRow.setLayoutData(GridDataBuilder.createDefault().grab(true, false).build());

      limitLabel = new Label(limitRow, SWT.NONE);
      limitLabel.setText("Limit");
      limitLabel.setLayoutData(GridDataBuilder.createDefault().align(GridData.FILL, SWT.CENTER).build());
      limitLabel.setToolTipText("Number of documents to display");

      limitBox = createTextBox(limitRow, limitText);
      limitBox.addModifyListener(createChangeListener());
      limitBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
      limitBox.setLayoutData(GridDataBuilder.createDefault().align(GridData.FILL, SWT.CENTER).grab(true, false).build());
      limitBox.setToolTipText("Maximum number of documents to retrieve");

      limitBox.addFocusListener(FocusListener.focusGainedAdapter(e -> {
        updateToolbarState();
        focusedTab = TabId.TOP_LEVEL_TAB;
      }));
      limitBox.addVerifyListener(new DigitsVerifyListener());
      limitBox.addModifyListener(e -> onQueryEdited());

      limitBox
        .addTraverseListener(e -> {
          if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            e.doit = true;
          }
          if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            e.doit = true;
          }
        });

      // layout runs first so limitLabel has its real size, which the sort label then takes as its
      // width hint to line the sort box up with the limit box.
      layout();
      sortLabel.setLayoutData(GridDataBuilder.createDefault()
        .align(GridData.FILL, SWT.CENTER)
        .hint(limitLabel.getSize().x, SWT.DEFAULT)
        .build());
    } else if (!show) {

      if (projectionLabel != null) {
        projectionLabel.dispose();
        projectionLabel = null;
      }
      if (!SwtUtils.isNull(projectionEditor.getPanel())) {
        // The text is read before disposal, since getProjectionText falls back to projectionText
        // once the panel is gone.
        projectionText = projectionEditor.getPanel().getSourceViewer().getTextWidget().getText();
        projectionEditor.getPanel().getSourceViewer().getTextWidget().dispose();
        projectionEditor.setPanel(null);
      }
      if (sortLabel != null) {
        sortLabel.dispose();
        sortLabel = null;
      }
      if (!SwtUtils.isNull(sortEditor.getPanel())) {
        sortText = sortEditor.getPanel().getSourceViewer().getTextWidget().getText();
        sortEditor.getPanel().dispose();
        sortEditor.setPanel(null);
      }
      if (skipLabel != null) {
        skipLabel.dispose();
        skipLabel = null;
      }
      if (skipBox != null) {
        skipText = skipBox.getText();
        skipBox.dispose();
        skipBox = null;
      }
      if (limitLabel != null) {
        limitLabel.dispose();
        limitLabel = null;
      }
      if (limitBox != null) {
        limitText = limitBox.getText();
        limitBox.dispose();
        limitBox = null;
      }
      if (projectionRow != null) {
        projectionRow.dispose();
        projectionRow = null;
      }
      if (sortRow != null) {
        sortRow.dispose();
        sortRow = null;
      }
      if (skipRow != null) {
        skipRow.dispose();
        skipRow = null;
      }
      if (limitRow != null) {
        limitRow.dispose();
        limitRow = null;
      }
      if (queryBuilderPanel != null) {
        queryBuilderPanel.dispose();
        queryBuilderPanel = null;
      }
      updateStates();
    }
    // Both branches end with a full relayout, since rows were either created or removed.
    layout(true,true);
    
    if (projectionLabel != null) {
      projectionLabel.computeSize(headerRow.getSize().x,headerRow.getSize().y);
    }
    if (skipLabel != null) {
      skipLabel.computeSize(headerRow.getSize().x,headerRow.getSize().y);
    }
  }
  
  @Override
  protected void createResultsPanel(Composite parent) {
    super.createResultsPanel(parent);
    createDocumentToolbar();
  }

  @Override
  protected void createPagingToolbar() {
    // The refresh button goes before the superclass's paging items and the last-page button after
    // them; last page stays disabled until updateItemStates finds the view is not on its last
    // page.
    ToolItem refreshItem = new ToolItem(navBar, SWT.PUSH);
    refreshItem.setImage(ImageRegistry.get(IconName.Refresh));
    refreshItem.setToolTipText("Refresh");
    refreshItem.addSelectionListener(new RefreshListener(this));
    navContainer.add(SwtUtils.createSeparator(navBar, 8));
    
    super.createPagingToolbar();
    
    navContainer.add(SwtUtils.createSeparator(navBar, 4));
    lastPageItem = new ToolItem(navBar, SWT.PUSH);
    lastPageItem.setImage(ImageRegistry.get(IconName.LastPage));
    lastPageItem.setToolTipText("Show last page of results");
    lastPageItem.addSelectionListener(new LastPageListener(this));
    lastPageItem.setEnabled(false);
  }
  
  /**
   * Called with false while a run is in flight and with true when it ends or fails, so editors,
   * boxes and run buttons are locked during loads.
   */
  @Override
  public void setEditable(boolean value) {
    super.setEditable(value);
    if(!SwtUtils.isNull(queryEditor.getPanel())) {
      queryEditor.getPanel().getSourceViewer().getTextWidget().setEditable(value);
    }
    if(!SwtUtils.isNull(projectionEditor.getPanel())) {
      projectionEditor.getPanel().getSourceViewer().getTextWidget().setEditable(value);
    }
    if(!SwtUtils.isNull(sortEditor.getPanel())) {
      sortEditor.getPanel().getSourceViewer().getTextWidget().setEditable(value);
    }
    if(!SwtUtils.isNullOrDisposed(skipBox)) {
      skipBox.setEditable(value);
    }
    if(!SwtUtils.isNullOrDisposed(limitBox)) {
      limitBox.setEditable(value);
    }
    if (!SwtUtils.isNullOrDisposed(runItem)) { runItem.setEnabled(value); }
    if (!SwtUtils.isNullOrDisposed(multiLineItem)) { multiLineItem.setEnabled(value); }
    if (!SwtUtils.isNullOrDisposed(lastPageItem)) {
      // Last page is enabled only when editing is allowed and the view is not already on the last
      // page.
      lastPageItem.setEnabled(value && !isLastPage());
    }
    if (this instanceof CollectionTab) {
      ((CollectionTab) this).setVisualBuilderEnabled(value);
    }
    if (this instanceof ViewTab) {
      ((ViewTab) this).setVisualBuilderEnabled(value);
    }    
    // runItem is read without a check here, so the toolbar area must already be built.
    runItem.getParent().redraw();
  }
  
  @Override
  public void loadDocuments(int count, int offset) {
    // force is true, so each such run is also added to the history by onRangeChanged.
    onRangeChanged(count, offset, true);
  }

  @Override
  protected boolean isPagingEnabled() {
    return true;
  }
  
  @Override
  public DocumentHandle createReader(boolean getCount, ResultCallback callback) throws Exception {
    if (getCount) {
      return controller.loadCount(getConnection(), databaseName, collectionName, 
        getQueryBase(), getSkip(), getLimit(), this, callback);
    } else {
      return controller.streamQuery(buildQueryOperation(), this, callback);
    }
  }
  
  @Override
  public void updateItemStates() {
    super.updateItemStates();
    if(!SwtUtils.isNullOrDisposed(lastPageItem)) {
      lastPageItem.setEnabled(!isLastPage());
    }
    // All the document buttons are enabled once the item states are updated, while
    // createDocumentToolbar creates them disabled.
    if (!SwtUtils.isNullOrDisposed(addDocumentItem)) { addDocumentItem.setEnabled(true); }
    if (!SwtUtils.isNullOrDisposed(viewDocumentItem)) { viewDocumentItem.setEnabled(true); }
    if (!SwtUtils.isNullOrDisposed(editDocumentItem)) { editDocumentItem.setEnabled(true); }
    if (!SwtUtils.isNullOrDisposed(updateDialogItem)) { updateDialogItem.setEnabled(true); }
    if (!SwtUtils.isNullOrDisposed(deleteDialogItem)) { deleteDialogItem.setEnabled(true); }
    
    if (!SwtUtils.isNullOrDisposed(searchItem)) { 
      // Search depends on the view shown: the tree and the table each need their own feature, and
      // any other view always allows search.
      if (results.isTreeViewShown())  {
        searchItem.setEnabled(AppInfo.hasFeature(Feature.TREE_VIEW_SEARCH));
      } else if (results.isTableViewShown()) {
        searchItem.setEnabled(AppInfo.hasFeature(Feature.TABLE_VIEW_SEARCH));
      } else {
        searchItem.setEnabled(true);
      }
    }
    if (!SwtUtils.isNullOrDisposed(readOnlyToggle)) {updateReadOnly(isReadOnly());}
  }
  
  @Override
  public void onError(String message, Throwable error) {
    // Runs on the UI thread; queued work is dropped before the error is shown, so nothing queued
    // runs after a failed operation.
    SwtUtils.runOnUiThread(() -> {
      queuedOperations.clear();
      super.onError(message, error);
    });
  }

  @Override
  public void processQueuedOperations() {
    SwtUtils.runOnUiThread(() -> {
      super.processQueuedOperations();
      if (!queuedOperations.isEmpty()) {
        Logger.debug("Running queued operation");
        // At most one queued operation runs per call, taken in the order they were added.
        queuedOperations.remove(0).run();
      }
    });
  }

  @Override
  public String getQueryBase() {
    // Reads the query editor's text, trims it and then normalizes it; with no editor it is "{}".
    return !SwtUtils.isNull(queryEditor.getPanel())
      ? normalizeQuery(queryEditor.getPanel().getSourceViewer().getTextWidget().getText().trim())
      : "{}";
  }
  
  @Override
  protected String getQueryJson() {
    // The same query through the text box helper, but normalized first and trimmed afterwards;
    // "{}" before createQueryArea has run.
    return queryBoxHelper != null ? queryBoxHelper
      .transform(this::normalizeQuery).trim() : "{}";
  }

  @Override
  public int getLimit() {
    // NumberUtils.toInt gives 0 for empty, non-numeric or out-of-int-range text, so "" and
    // "99999999999" both mean no limit.
    return NumberUtils.toInt(limitBox == null ? limitText : limitBox.getText(), 0);
  }

  @Override
  public int getSkip() {
    return NumberUtils.toInt(skipBox == null ? skipText : skipBox.getText(), 0);
  }

  @Override
  protected void handleError(Exception error) {
    if (error instanceof JsonParseException2) {
      showParseError((JsonParseException2) error);
    } else {
      super.handleError(error);
    }
  }
  
  /**
   * Flips the setting, stores it as the preference for new tabs, applies it to the editors that
   * exist, and redraws the toggle item.
   */
  private void toggleAutoSuggest() {
    this.showAutoProposals = !showAutoProposals;
    AppPreferences.getInstance().setAutoSuggest(showAutoProposals);
    applyAutoSuggestToEditors(showAutoProposals);
    autoSuggestToggle.run();
    updateStates();
  }

  /**
   * Hidden projection and sort editors are skipped, and they get the current setting from
   * showAutoProposals through configureCompletions when they are built again.
   */
  private void applyAutoSuggestToEditors(boolean autoSuggestFlag) {
    if (queryEditor != null && !SwtUtils.isNull(queryEditor.getPanel())) {
      queryEditor.setFlag(autoSuggestFlag);
    }
    if (sortEditor != null && !SwtUtils.isNull(sortEditor.getPanel())) {
      sortEditor.setFlag(autoSuggestFlag);
    }
    if (projectionEditor != null && !SwtUtils.isNull(projectionEditor.getPanel())) {
      projectionEditor.setFlag(autoSuggestFlag);
    }
  }
  
  @Override
  public void toggleVisualBuilder() {
    // update the toggle state
    if(!SwtUtils.isNullOrDisposed(visualBuilderItem)) {
      // The toggle item's selection mirrors queryBuilderCollapsed; the layouts are redone because
      // the builder panel changes the space the query area takes.
      visualBuilderItem.setSelection(queryBuilderCollapsed);
      toolbarArea.layout(true, true);
    }
    if(!SwtUtils.isNullOrDisposed(queryContainer)) {
      queryContainer.layout(true, true);
    }
    updateStates();
  }
  
  /**
   * When the results are not paged, it shows the page holding the last cached document: with a
   * last cached index of 57 and a page size of 20, 57 / 20 * 20 gives 40, so documents 40 to 59
   * are requested. Math.max keeps the start at 0 or above.
   */
  final void showLastPage() {
    if (!isPaged()) {
      int startIndex = Math.max(0, pageBuffer.getLastCachedIndex() / pageSize * pageSize);
      loadRange(startIndex, pageSize);
    } else {
      // When paged, the run is started with offset -1, which onRangeChanged passes unchanged to
      // the controller.
      loadDocuments(pageSize, -1);
    }
  }
  
  @Override
  public void updateToolbarState() {
    super.updateToolbarState();
    // Calls to this method mark the results as the owner of the page keys, so the skip and limit
    // focus listeners set focusedTab back after calling it.
    focusedTab = TabId.RESULTS_TAB;
  }
  
  @Override
  public void applyResult(DocumentQuery result, boolean append) {
    if(isDisposed()) {return;}
    // A result whose token is not the current one comes from a run that was cancelled or replaced,
    // and it is dropped before anything is shown.
    if (!result.belongsTo(currentToken())) {
      Logger.debug("Discarding cancelled result for " + result);
      return;
    }
    super.applyResult(result, append);
    // The query state is refreshed after the superclass has shown the new result.
    if (needsRefresh) {
      refreshQueryState();
    }
    this.currentResult = result;
  }

  /**
   * Every document button starts disabled and is enabled in updateItemStates.
   */
  protected void createDocumentToolbar() {
    toolbarHost.setLayout(PopupShells.createZeroMarginLayout(3));
    SwtUtils.applyLayoutData(toolbarHost, GridDataBuilder.createDefault()
      .hint(8, 16).align(GridData.FILL, SWT.CENTER).grab(false, false).build());

    // The document buttons are added in the order add, view, edit, search, update, delete.
    ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(toolbarHost);
    bar.setLayoutData(GridDataBuilder.create().align(GridData.FILL, SWT.CENTER).grab(false, false).build());
    registerToolBar(bar);
    
    addDocumentItem = new ToolItem(bar, SWT.PUSH);
    addDocumentItem.setImage(ImageRegistry.get(IconName.DocumentAdd));
    ShortcutBinder.setTooltipDefault(addDocumentItem, "Add Document", CommandId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
    addDocumentItem.addSelectionListener(new InsertDocumentListener(this));
    addDocumentItem.setEnabled(false);

    viewDocumentItem = new ToolItem(bar, SWT.PUSH);
    viewDocumentItem.setImage(ImageRegistry.get(IconName.DocumentView));
    ShortcutBinder.setTooltipDefault(viewDocumentItem, "View Document", CommandId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
    viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
    viewDocumentItem.setEnabled(false);

    editDocumentItem = new ToolItem(bar, SWT.PUSH);
    editDocumentItem.setImage(ImageRegistry.get(IconName.DocumentEdit));
    ShortcutBinder.setTooltipDefault(editDocumentItem, "Edit Document", CommandId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
    editDocumentItem.addSelectionListener(new EditDocumentListener(this));
    editDocumentItem.setEnabled(false);

    searchItem = createSearchItem(bar);
    
    updateDialogItem = new ToolItem(bar, SWT.PUSH);
    updateDialogItem.setImage(ImageRegistry.get(IconName.ShowUpdateDialog));
    ShortcutBinder.setTooltipDefault(updateDialogItem, "Show update dialog", CommandId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
    updateDialogItem.addSelectionListener(new UpdateDialogListener(this));
    updateDialogItem.setEnabled(false);

    deleteDialogItem = new ToolItem(bar, SWT.PUSH);
    deleteDialogItem.setImage(ImageRegistry.get(IconName.ShowRemoveDialog));
    ShortcutBinder.setTooltipDefault(deleteDialogItem, "Show delete dialog", CommandId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
    deleteDialogItem.addSelectionListener(new DeleteDialogListener(this));
    deleteDialogItem.setEnabled(false);
    
    SwtUtils.applyLayoutData(toolbarHost, GridDataBuilder.createDefault()
      .hint(8, 16).align(GridData.FILL, SWT.CENTER).grab(false, false).build());
    
    setItemsEnabled(addDocumentItem, deleteDialogItem, editDocumentItem, updateDialogItem);
  }

  final void openDocumentOptions() {
    // The index names are supplied lazily: the dialog calls the supplier, which lists the
    // collection's indexes and keeps each one's name.
    var documentOptionsDlg = new FindOptionsDialog(getShell(), findOptions, () -> getConnection().getDatabase(databaseName)
      .getCollection(collectionName).listIndexes().map(index -> index.getString("name")).into(new ArrayList<>()));
    int response = documentOptionsDlg.open();
    // 0 is the dialog's OK answer; any other answer leaves the current find options as they are.
    if (0 == response) {
      findOptions = documentOptionsDlg.getFindOptions();
      updateStates();
    }
  }
  
  final void openQueryJsonEditor() {
    var editor = new JsonEditorDialog(getShell(), 0, 0, 
      new CompletionProvider(getConnection(), databaseName, collectionName), showAutoProposals);
    editor.setTitle("Query JSON Editor");
    editor.setRunLabel("Run");
    editor.setInitialText(getQueryJson());

    // On Run, the edited text replaces the query box and the first page is loaded.
    int answer = editor.open();
    if(answer == 0) {
      var queryText = editor.getText();
      queryBoxHelper.setText(queryText);
      loadDocuments(pageSize, 0);
      deferRefresh();
    }
  }
  
  protected void showParseError(JsonParseException2 ex) {
    // The dialog always shows the outer exception. When the failing part has a visible editor,
    // that editor takes focus and, for a position of 0 or more, the caret is placed at the error.
    ResultCallback runnable = (e, section, field) -> {
      JsonParseException2 parseException = (JsonParseException2) e;
      DialogUtils.showError(getShell(), "Parse Error", ex);
      if (field instanceof StyledText) {
        StyledText content = (StyledText) field;
        content.setFocus();
        if (parseException.getPosition() >= 0) {
          content.setSelection(parseException.getPosition());
        }
      }
    };
    // handle is given one callback for each part that can fail to parse, in the order query,
    // projection, sort; hidden projection and sort editors give a null field, so only the dialog
    // appears.
    ex.handle(
      e -> runnable.accept(e, "search criteria", queryEditor.getPanel().getSourceViewer().getTextWidget()),
      e -> {
        if (SwtUtils.isNull(projectionEditor.getPanel())) {
          runnable.accept(e, "projection", null);
        } else {
          runnable.accept(e, "projection", projectionEditor.getPanel().getSourceViewer().getTextWidget());
        }
      },
      e -> {
        if (SwtUtils.isNull(sortEditor.getPanel())) {
          runnable.accept(e, "sort options", null);
        } else {
          runnable.accept(e, "sort options", sortEditor.getPanel().getSourceViewer().getTextWidget());
        }
      }
    );
  }

  protected String getProjectionText() {
    // The stored text is used when the panel, its viewer or its text widget is missing or
    // disposed, so the value survives the builder being hidden.
    if(SwtUtils.isNullOrDisposed(projectionEditor.getPanel()) || projectionEditor.getPanel().getSourceViewer() == null
      || SwtUtils.isNullOrDisposed(projectionEditor.getPanel().getSourceViewer().getTextWidget())) {
      return projectionText;
    }
    return projectionEditor.getPanel().getSourceViewer().getTextWidget().getText();
  }

  public String getSortText() {
    if (SwtUtils.isNullOrDisposed(sortEditor.getPanel()) || sortEditor.getPanel().getSourceViewer() == null
      || SwtUtils.isNullOrDisposed(sortEditor.getPanel().getSourceViewer().getTextWidget())) {
      return sortText;
    }
    return sortEditor.getPanel().getSourceViewer().getTextWidget().getText();
  }
  
  public boolean isAllowDiskUse() {
    // An unset allowDiskUse option counts as false.
    return findOptions.isAllowDiskUse() == null ? false : findOptions.isAllowDiskUse();
  }
  
  public void setAllowDiskUse(boolean allowDiskUse) {
    findOptions.allowDiskUse(allowDiskUse);
  }
  
  public Collation getCollation() {
    return findOptions.getCollation();
  }

  public void setCollation(Collation collation) {
    findOptions.collation(collation);
  }

  /** The index hint of the find options: an index name, a specification document, or null. */
  private BsonValue getIndexHint() {
    return FindOptionsDialog.hintOf(findOptions);
  }
  
  /**
   * Stores the current query as the default query of this collection.
   */
  final void saveDefaultQuery() {
    if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
      return;
    }
    // currentBookmark snapshots the editors as they are, including edits not yet run.
    defaultQueryStore.saveDefault(getConnection(), getDatabaseName(), getCollectionName(), currentBookmark());
    deferRefresh();
    NotificationManager.INSTANCE.showDismissible(getShell(), NotificationType.INFO,
      "Your new default query has been successfully set. " +
        "It will be loaded every time you open this collection.");
  }

  /**
   * Loads the stored default query of this collection into the editors.
   */
  protected void restoreDefaultQuery() {
    // The stored default is applied without running it, and then the edit helpers of the boxes are
    // brought up to date.
    applyItem(defaultQueryStore.loadDefault(getConnection(), getDatabaseName(), getCollectionName()), false);
    refreshEditorsState();
    deferRefresh();
  }

  void refreshEditorsState() {
    // Only runs while the builder row is shown, since the projection, sort, skip and limit widgets
    // exist only then.
    if (SwtUtils.anyEditorNullOrDisposed(new CodeEditor[]{queryEditor.getPanel(), projectionEditor.getPanel(), sortEditor.getPanel()})) {
      return;
    }
    if (SwtUtils.anyNullOrDisposed(new Widget[]{limitBox, skipBox})) {
      return;
    }
    var table = TextEditHelper.forControl(queryEditor.getPanel().getSourceViewer().getTextWidget());
    table.apply();

    var textHelper = TextEditHelper.forControl(projectionEditor.getPanel().getSourceViewer().getTextWidget());
    textHelper.apply();

    textHelper = TextEditHelper.forControl(sortEditor.getPanel().getSourceViewer().getTextWidget());
    textHelper.apply();

    textHelper = TextEditHelper.forControl(limitBox);
    textHelper.apply();

    textHelper = TextEditHelper.forControl(skipBox);
    textHelper.apply();
  }

  /**
   * Removes the stored default query of this collection.
   */
  final void clearDefaultQuery() {
    // Saving null as the default is how the stored default is removed.
    defaultQueryStore.saveDefault(getConnection(), getDatabaseName(), getCollectionName(), null);

    String message = "The default query has been cleared successfully";
    NotificationManager.INSTANCE.showDismissible(getShell(), NotificationType.INFO, message);
  }

  /**
   * Each editor gets a new completion provider for the tab's current connection, database and
   * collection; refresh calls this before every reload.
   */
  private void updateEditorsSnapshot() {
    CompletionProvider completion = new CompletionProvider(getConnection(), getDatabaseName(), getCollectionName());
    Stream.of(queryEditor, projectionEditor, sortEditor).forEach(b -> {
      if (b.getQuery() != null) {
        b.getQuery().setCompletionProvider(completion);
      }
    });
  }

  /**
   * Runs the find for the given page. It is refused while another operation is running. The
   * editors are locked for the duration, and the busy operation is started only if loading began
   * without an exception. On any failure the timer is stopped, the load ends, the editors are
   * unlocked, and the method returns early.
   */
  public void onRangeChanged(int count, int offset, boolean force) {
    if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
      return;
    }
    
    // Refused while busy, so a run never starts over another one.
    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }

    beginLoad();

    try {
      String projection = getProjectionText();
      // Compares against the previous run's projection, so a changed projection makes
      // applyResult refresh the query state.
      needsRefresh = !lastQuery.getProjection().equals(projection);

      String sort = getSortText();
      int skip = getSkip();
      int limit = getLimit();
      boolean allowDiskUse = isAllowDiskUse();
      Collation collation = getCollation();
      // lastQuery is replaced only after the projection comparison, so needsRefresh compares
      // against the previous run.
      lastQuery = currentBookmark();
      Analytics.INSTANCE.logExecutedFindQueryInCollectionView(
        !TextUtils.isBlank(getQueryBase()),
        !TextUtils.isBlank(projection),
        !TextUtils.isBlank(sort),
        skip > 0,
        limit > 0,
        isVisualBuilderShown(),
        AppPreferences.getInstance().getDefaultView().toString(),
        isAggregationMode(),
        allowDiskUse,
        collation != null);
      clearStateForLoad();
      // Editing is locked before the controller starts the find, and each catch block unlocks it
      // again.
      setEditable(false);
      
      DocumentHandle handle = controller.loadFind(getConnection(), databaseName, collectionName, 
        getQueryBase(), projection, sort,
        skip, limit, allowDiskUse, collation, getIndexHint(), count, offset, this);
        
      setLoading(true);
      trackFuture(handle);
      finishLoading();
      // The timer restarts from zero with this run's start time.
      if (!timer.isDisposed()) {
        timer.reset(Duration.ZERO, false);
        LocalDateTime startTime = LocalDateTime.now();
        timer.setStartTime(startTime);
        timerHandle = Timers.start(timer, startTime);
      }
      // Only forced runs, and only once the toolbar area exists, are added to the query history.
      if(force && actionBar != null) {
        queryBookmarks.add(currentBookmark());
      }
      updateStates();
    } catch (JsonParseException2 error) {
      Timers.stop(timerHandle);
      finishLoading();
      showParseError(error);
      setEditable(true);
      return;
    } catch (Exception error) {
      Timers.stop(timerHandle);
      finishLoading();
      DialogUtils.showError(getShell(), "Run Query", error);
      Logger.warn(error);
      setEditable(true);
      return;
    }
    // Reached only when the find started without an exception, since both catch blocks return.
    showStatus("Running query", false, false);
    this.loading = true;
    this.awaitingResult = true;
  }
  
  /**
   * Returns null once the tab is disposed. The filter and projection are set together, then sort,
   * skip and limit from the boxes, and the find options last.
   */
  protected FindQuery buildQueryOperation() throws JsonParseException2 {
    if (isDisposed()) { return null; }
    FindQuery operation = FindQuery.forConnection(getConnection(), databaseName, collectionName)
      .setFilterAndProjectionJson(getQueryBase(), getProjectionText())
      .setSortJson(getSortText())
      .setSkip(getSkip())
      .setLimit(getLimit());
      operation.setAllowDiskUse(isAllowDiskUse());
      operation.setCollation(getCollation());
      operation.setHint(getIndexHint());
    return operation;
  }
  
  /**
   * The same build as buildQueryOperation, except that the projectAll flag is passed with the
   * filter and projection.
   */
  protected FindQuery buildQueryOperationWith(boolean projectAll) throws JsonParseException2 {
    if (isDisposed()) { return null; }
    FindQuery operation = FindQuery.forConnection(getConnection(), databaseName, collectionName)
      .setFilterJsonWithMode(getQueryBase(), 
        getProjectionText(), projectAll)
      .setSortJson(getSortText())
      .setSkip(getSkip())
      .setLimit(getLimit());
      operation.setAllowDiskUse(isAllowDiskUse());
      operation.setCollation(getCollation());
      operation.setHint(getIndexHint());
    return operation;
  }
  
  /**
   * A parse error is shown on the failing editor and no plan is requested.
   */
  public void runQueryFromTools() {
    FindQuery operation = null;
    try {
      operation = buildQueryOperation();
    } catch(JsonParseException2 error) {
      showParseError(error);
      return;
    }
    showExplainPlan(operation);
  }
  
  protected abstract void showExplainPlan(CursorQuery operation);
  
  @Override
  public void loadRange(int offset, int count) {
    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    if(pageBuffer.containsRange(offset, count)) {
      showCachedPage(offset, count);
      return;
    }
    
    if (pageBuffer.getFirstCachedIndex() > offset) {
      loadDocuments(count, offset);
      return;
    }
    
    if (pageBuffer.getLastCachedIndex() + 1 < getTotalCount()) {
      loadDocuments(count, offset);
      return;
    }

    if (isLastPage()) {
      showCachedPage(offset, count);
      return;
    }
    
    if (!isPaged()) {
      loadDocuments(count, offset);
    } else {
      // The missing count is passed to streamPage with the end offset reduced by it: with offset
      // 40, count 20 and 5 missing, the call gets 40, 55 and 5.
      int overlap = pageBuffer.getMissingCount(offset, count);
      setEditable(false);
      // Reading further from the same cursor does not change the projection, so the query state is
      // not refreshed when the result arrives.
      needsRefresh = false;
      DocumentHandle handle = controller.streamPage(getConnection(), currentResult.getQuery(), offset, offset + count - overlap, overlap, this);
      // No handle means nothing was started, so editing is unlocked again and the status is left
      // unchanged.
      if(handle == null) {
        setEditable(true);
        return;
      }
      
      trackFuture(handle);
      showStatus("Reading documents", false, false);
      this.loading = true;
      this.awaitingResult = true;
    }
  }
  
  @Override
  public void updateEnabled(boolean indexesReady) {
    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    super.updateEnabled(indexesReady);
  }
 
  @Override
  public void refresh() {
    if(isDisposed()) {return;}
    updateEditorsSnapshot();
    // An edited query text restarts at the first page; an unchanged one reloads the current page
    // through the superclass.
    if (TextUtils.compareStrings(getQueryBase(), lastQuery.getQueryText()) != 0) {
      Logger.debug("Query JSON has changed, resetting page index");
      // request first page - reset the pageIndex
      loadDocuments(pageSize, 0);
    } else {
      super.refresh();
    }
  }

  @Override
  public void addColumn() {
    // Adding columns is refused only while the result shown has a projection.
    if(currentResult != null && currentResult.hasProjection()) {
      DialogUtils.showInfo(getShell(), "Add Column",
        "You\'re currently viewing a result set with projection.\n\n" +
        "Adding columns is currently not possible.");
      return;
    }
    super.addColumn();
  }

  /**
   * Copies the current query as script text to the clipboard.
   */
  protected void showCopyDialog() {
    // The clipboard text is built from the editors, not from the last run.
    String queryText = ExportTextBuilder.build(collectionName, getQueryJson(), getProjectionText(), getSortText(), getSkip(), getLimit(), isAllowDiskUse(), getCollation());
    ClipboardUtil.copyText(queryText);
  }

  protected boolean isAggregationMode() {
    return false;
  }

  public boolean hasResult() {
    return currentResult != null;
  }
  
  @Override
  public void exportDocuments() {
    // Starts from the find-query preset and offers the whole collection and the editors' query as
    // export sources.
    ExportOptions options = ExportPresets.presetFindQuery();
    options.treeView = new CollectionItem(getConnection().getId(), databaseName, collectionName);
    options.collectionView = new ExportQuerySettings(getConnection().getId(), databaseName,
      collectionName, getQueryJson(), getProjectionText(), getSortText(), getSkip(), getLimit(), isAllowDiskUse(), DocumentUtils.collationToText(getCollation()));
    // Selected documents are offered only when the results have a selection, with availability
    // left to the export feature.
    if(!results.getSelectedElements().isEmpty()) {
      options.selectedDocumentsAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_SELECTED_DOCUMENTS);
      options.listener = new ExportListener(results.getSelectedElements(), getSession(), getConnection().getId(), databaseName, collectionName);
    }
    // The current cursor is offered only when the current result has documents; its query text
    // comes from the find that produced it, and the live cursor is passed only while it is still
    // open.
    if(currentResult != null && !currentResult.getSelection().getDocuments().isEmpty()) {
      options.currentCursorAvailable = () -> AppInfo.hasFeature(Feature.EXPORT_CURRENT_CURSOR);
      FindQuery cursor = (FindQuery) currentResult.getQuery();
      MongoCursor<?> liveCursor = null;
      if(cursor.isOpen()) {
        liveCursor = cursor.getCursor();
      }
      String queryJson = ExportTextBuilder.build(collectionName, 
        DocumentUtils.toJsonText(cursor.getFilter()), 
        DocumentUtils.toJsonText(cursor.getProjection()), 
        DocumentUtils.toJsonText(cursor.getSort()), 
        cursor.getSkip(), 
        cursor.getLimit(), 
        cursor.isAllowDiskUse(), 
        cursor.getCollation());
      options.selectionView = new ExportCursorItem(queryJson, 
        currentResult.getSelection().getDocuments(),
        liveCursor,
        getSession(), getConnection().getId(), databaseName, collectionName);
    }
    
    ExportWizardSetup setup = new ExportWizardSetup(options);
    int response = new PageContext(getShell(), setup).open();
    // 0 is the wizard's finish answer, and the export then opens in the active folder of this
    // shell.
    if(response == 0) {
      ContainerTabFolder focusControl = TabFolderContainer.getManager(getShell()).getActiveFolder();
      AppWindow.getInstance().openWizard(setup.getSelectedItems(), setup.getFormat(), "CollectionTab", focusControl);
    }
  }
  
  public void setQueryText(String queryText) {
    // queryBoxHelper is set by createQueryArea, so this must not be called before the query area
    // exists.
    queryBoxHelper.setText(queryText);
  }

  /**
   * Returns the text unchanged; getQueryBase and getQueryJson both pass the query through it, so
   * subclasses can rewrite the query here.
   */
  protected String normalizeQuery(String queryText) {
    return queryText;
  }
  
  public void setSortText(String sortText) {
    // With a visible editor whose text differs, setText goes through the editor's modify listener;
    // otherwise the text is stored in the field and updateStates is called directly, because no
    // listener would fire.
    if(!SwtUtils.isNull(sortEditor.getPanel()) && !sortEditor.getPanel().getSourceViewer().getTextWidget().getText().equals(sortText)) {
      // will trigger change listener
      sortEditor.getPanel().getSourceViewer().getTextWidget().setText(sortText);      
    } else {
      this.sortText = sortText;
      updateStates();
    }
  }

  public void setLimit(int limit) {
    // Zero or a negative limit becomes empty text, which getLimit reads back as 0, so setLimit(0)
    // followed by getLimit() gives 0.
    String limitText = limit > 0 ? Integer.toString(limit) : "";
    if(limitBox != null) {
      // The box is only set when its text differs, so applying the same limit fires no modify
      // listener and marks nothing as edited.
      if(!limitBox.getText().equals(limitText)) {
        limitBox.setText(limitText);
      }      
    } else {
      this.limitText = limitText;
      updateStates();
    }
  }
  
  public void setSkip(int skip) {
    // As with the limit, zero or a negative skip is shown as an empty box and read back as 0.
    String skipText = skip > 0 ? Integer.toString(skip) : "";
    if(skipBox != null) {
      if(!skipBox.getText().equals(skipText)) {
        skipBox.setText(skipText);
      }
    } else {
      this.skipText = skipText;
      updateStates();
    }
  }
  
  public void setProjectionText(String projectionText) {
    if(!SwtUtils.isNull(projectionEditor.getPanel()) 
      && !projectionEditor.getPanel().getSourceViewer().getTextWidget().getText().equals(projectionText)) {
      // will trigger change listener
      projectionEditor.getPanel().getSourceViewer().getTextWidget().setText(projectionText);
    } else {
      this.projectionText = projectionText;
      updateStates();
    }
  }
  
  /**
   * Syncs the AI Helper toggle with its state and lays the panels out again.
   */
  public void toggleAiHelper() {
    // The toggle item mirrors aiHelperSelected; the layouts are redone because the helper panel
    // changes the space available.
    if(!SwtUtils.isNullOrDisposed(aiHelperItem)) {
      aiHelperItem.setSelection(aiHelperSelected);
      toolbarArea.layout(true, true);
    }
    if(!SwtUtils.isNullOrDisposed(queryContainer)) {
      queryContainer.layout(true, true);
    }
    updateStates();
  }
  
  /**
   * Refused without the feature or while busy, like onRangeChanged, but it does not lock editing
   * or start the run timer.
   */
  protected void runFindOne() {
    if (!AppInfo.checkFeature(getShell(), Feature.COLLECTION_TAB)) {
      return;
    }

    if (busy) {
      DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    try {
      beginLoad();
      lastQuery = currentBookmark();
      clearStateForLoad();
      DocumentHandle handle = controller.loadFindOne(getConnection(), databaseName, collectionName, getQueryBase(), getProjectionText(), this);
      setLoading(true);
      trackFuture(handle);
      updateStates();
    } catch (JsonParseException2 error) {
      showParseError(error);
      return;
    }
    showStatus("Reading document", true, false);
    this.loading = true;
    this.awaitingResult = true;
  }

  /**
   * Snapshots all editors and find options into a new bookmark, stamped with the current time in
   * epoch milliseconds, so two calls give equal query fields but different timestamps.
   */
  private QueryBookmarkType currentBookmark() {
    Document queryDoc = new Document()
      .append(QueryField.QUERY.getFieldValue(), getQueryBase())
      .append(QueryField.PROJECTION.getFieldValue(), getProjectionText())
      .append(QueryField.SORT.getFieldValue(), getSortText())
      .append(QueryField.LIMIT.getFieldValue(), getLimit())
      .append(QueryField.SKIP.getFieldValue(), getSkip())
      .append(QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli())
      .append(QueryField.ALLOW_DISK_USE.getFieldValue(), isAllowDiskUse())
      .append(QueryField.COLLATION.getFieldValue(), DocumentUtils.collationToText(getCollation()));

    return new QueryBookmarkType(queryDoc.toJson());
  }

  private ShortcutTable createEditShortcuts(PathPartNavigator navigator) {
    ShortcutTable table = new ShortcutTable();
    // On macOS, Shift+Option with an arrow extends the selection by one part and Option with an
    // arrow moves by a part; elsewhere, Ctrl+Shift and Ctrl play those roles.
    if (Platform.isMac()) {
      table.createForAccelerator(SWT.MOD2 + SWT.MOD3, SWT.ARROW_RIGHT)
        .bindRunnable(() -> navigator.selectToNextPart());
      table.createForAccelerator(SWT.MOD2 + SWT.MOD3, SWT.ARROW_LEFT)
        .bindRunnable(() -> navigator.selectToPreviousPart());
      table.createForAccelerator(SWT.MOD3, SWT.ARROW_LEFT)
        .bindRunnable(() -> navigator.moveToPreviousPart());
      table.createForAccelerator(SWT.MOD3, SWT.ARROW_RIGHT)
        .bindRunnable(() -> navigator.moveToNextPart());
    } else {
      table.createForAccelerator(SWT.MOD1 + SWT.MOD2, SWT.ARROW_RIGHT)
        .bindRunnable(() -> navigator.selectToNextPart());
      table.createForAccelerator(SWT.MOD1 + SWT.MOD2, SWT.ARROW_LEFT)
        .bindRunnable(() -> navigator.selectToPreviousPart());
      table.createForAccelerator(SWT.MOD1, SWT.ARROW_LEFT)
        .bindRunnable(() -> navigator.moveToPreviousPart());
      table.createForAccelerator(SWT.MOD1, SWT.ARROW_RIGHT)
        .bindRunnable(() -> navigator.moveToNextPart());
    }
    return table;
  }
  
  private void setupEditor(StyledText target, String text) {
    target.setText(text);
    target.setMenu(createEditMenu(target));
    TextEditHelper.install(target);
    
    // The built-in double-click selection is turned off, and a double-click instead selects the
    // part at the caret through the navigator.
    target.setDoubleClickEnabled(false);
    PathPartNavigator navigator = new PathPartNavigator(target);
    target.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> navigator.selectPartAtCaret()));
    target.addFocusListener(new EditorFocusListener(this, target));
    target.addMouseListener(new QueryBoxMouseListener(this, target));
    
    ShortcutListeners.attach(target, createEditShortcuts(navigator));
    // Every typed or pasted piece of text is passed through sanitizeInput before it reaches the
    // editor.
    target.addVerifyListener(e -> {
      e.text = TextUtils.sanitizeInput(e.text);
    });
  }

  private StyledText createTextBox(Composite parent, String text) {

    StyledText target = new StyledText(parent, SWT.BORDER | SWT.MULTI);
    // Linux adds 5 pixels above and below, and Windows has no extra top margin, so the top and
    // bottom margins are 7 and 6 on Linux, 0 and 1 on Windows, and 2 and 1 elsewhere.
    int delta = Platform.isLinux() ? 5 : 0;
    target.setMargins(2, (Platform.isWindows() ? 0 : 2) + delta, 2, 1 + delta);
    setupEditor(target, text);
    target.addTraverseListener(e -> {
      // Arrow down opens the history window filtered by the box's current text.
      if (e.keyCode == SWT.ARROW_DOWN) {
        openHistoryFor(target.getText());
      }
    });

    target.addVerifyKeyListener(e -> {
      // Return runs the first page, and doit is cleared so the multi-line box does not take a
      // newline.
      if (e.keyCode == SWT.CR) {
        loadDocuments(pageSize, 0);
        e.doit = false;
      }
    });
    return target;
  }

  private CodeEditor createCodeEditor(Composite parent, String text) {
    CodeEditor target = (CodeEditor) WidgetFactory2.CODE_EDITOR.create(parent);
    target.setLayoutData(GridDataBuilder.create()
      .align(GridData.FILL, GridData.FILL)
      .span(1, 1).grab(true, true)
      .build());
    setupEditor(target.getSourceViewer().getTextWidget(), text);
    target.getSourceViewer().getTextWidget().addTraverseListener(e -> {
      // Arrow down and Return are ignored while the editor is locked, so a locked editor neither
      // opens the history nor starts a run.
      if (e.keyCode == SWT.ARROW_DOWN && !target.isLocked()) {
        openHistoryFor(target.getText());
      }
    });

    target.getSourceViewer().getTextWidget().addVerifyKeyListener(e -> {
      if (e.keyCode == SWT.CR && !target.isLocked()) {
        loadDocuments(pageSize, 0);
        e.doit = false;
      }
    });

    return target;
  }

  private ModifyListener createChangeListener() {
    return e -> updateStates();
  }

  protected void reload() {
    refresh();
  }

  /**
   * Sets up completions for the editors that still lack them, once a connection is available.
   */
  public void configureAllCompletions() {
    Stream.of(queryEditor, projectionEditor, sortEditor).forEach(this::configureCompletions);
  }

  private void configureCompletions(QueryBinding binding) {
    // The setup is skipped, with a log message, for an editor that does not exist, one that
    // already has a content assist processor, or a tab with no connection; only the missing ones
    // are set up on a later call.
    if(SwtUtils.isNullOrDisposed(binding.getPanel())) {
      Logger.error("Could not setup the editor auto completions because the editor is disposed or null.");
      return;
    }
    if(binding.getPanel().getContentAssistProcessor() != null) {
      Logger.debug("Content assist processor is already configured!");
      return;
    }
    if (getConnection() == null) {
      Logger.error("Could not setup the editor auto completions because "
        + "connection to the database is not ready yet.");
      return;
    }
    binding.bindQuery(new CompletionProvider(getConnection(), getDatabaseName(), getCollectionName()),
      showAutoProposals, AppPreferences.getInstance().getCompletionDelay()
    );
  }
  
  protected void saveQueryState(TabState bundle) {
    // The builder visibility is saved first, under "showQuery", and restoreQueryState reads it
    // first.
    bundle.put("showQuery", queryBuilderShown);
    bundle.put("queryBase", getQueryBase());
    bundle.put("projection", getProjectionText());
    bundle.put("sort", getSortText());
    bundle.put("skip", getSkip());
    bundle.put("limit", getLimit());
    bundle.put("allowDiskUse", isAllowDiskUse());
    bundle.put("collation", Strings.nullToEmpty(DocumentUtils.collationToText(getCollation())));
    // The hint is stored as the JSON of a one-field document, so both an index name and a
    // specification document survive a save; no hint is stored as "".
    bundle.put("hint", getIndexHint() == null ? "" : new Document("hint", getIndexHint()).toJson());
  }

  /**
   * A missing key reads as false, so bundles without allowDiskUse still restore.
   */
  private boolean readBoolean(TabState bundle, String key) {
    Boolean checked = (Boolean) bundle.get(key);
    if(checked == null) {
      return false;
    }
    return checked.booleanValue();
  }

  private Collation readCollation(TabState bundle, String key) {
    return DocumentUtils.parseCollation(Strings.emptyToNull((String) bundle.get(key)));
  }

  protected void restoreQueryState(TabState bundle) {
    // The bundle must hold showQuery, skip and limit, since their values are unboxed directly.
    // Restoring visibility first means the setters after it write into the rebuilt boxes rather
    // than the fallback fields.
    setQueryBuilderShown((boolean) bundle.get("showQuery"));
    setQueryText((String)bundle.get("queryBase"));
    setProjectionText((String)bundle.get("projection"));
    setSortText((String)bundle.get("sort"));
    setSkip((int)bundle.get("skip"));
    setLimit((int)bundle.get("limit"));
    setAllowDiskUse(readBoolean(bundle, "allowDiskUse"));
    setCollation(readCollation(bundle, "collation"));
    // The stored hint is parsed back from its wrapper document: a string sets the index-name hint,
    // a document sets the document hint, and anything else or an empty entry clears both.
    BsonValue hint = Strings.isNullOrEmpty((String) bundle.get("hint")) ? null
        : Document.parse((String) bundle.get("hint")).toBsonDocument().get("hint");
    findOptions.hintString(hint != null && hint.isString() ? hint.asString().getValue() : null)
        .hint(hint != null && hint.isDocument() ? hint.asDocument() : null);
    refreshEditorsState();
  }

  protected void saveLastQueryState(TabState bundle) {
    bundle.put("lastQueryBase", lastQuery.getQueryText());
    bundle.put("lastProjection", lastQuery.getProjection());
    bundle.put("lastSort", lastQuery.getSort());
    bundle.put("lastSkip", lastQuery.getSkip());
    bundle.put("lastLimit", lastQuery.getLimit());
    bundle.put("lastAllowDiskUse", lastQuery.isAllowDiskUse());
    bundle.put("lastCollation", Strings.nullToEmpty(lastQuery.getCollationText()));
  }

  protected void restoreLastQueryState(TabState bundle) {
    // A bundle saved without a last run falls back to the current query state.
    if (bundle.get("lastQueryBase") == null) {
      restoreQueryState(bundle);
      return;
    }
    setQueryText((String)bundle.get("lastQueryBase"));
    setProjectionText((String)bundle.get("lastProjection"));
    setSortText((String)bundle.get("lastSort"));
    setSkip((int)bundle.get("lastSkip"));
    setLimit((int)bundle.get("lastLimit"));
    setAllowDiskUse(readBoolean(bundle, "lastAllowDiskUse"));
    setCollation(readCollation(bundle, "lastCollation"));
    refreshEditorsState();
  }

  protected void saveQueryBuilderState(TabState bundle) {
    // The inverted value is stored, so a tab saved with queryBuilderCollapsed true stores false.
    bundle.put("queryBuilder.collapsed", !queryBuilderCollapsed);
  }

  protected void restoreQueryBuilderState(TabState bundle) {
    Boolean collapsed = (Boolean) bundle.get("queryBuilder.collapsed");
    if (collapsed != null) {
      // Only a stored false acts: it sets the flag to false and schedules toggleVisualBuilder, and
      // a stored true or a missing key leaves the tab as built.
      if (!collapsed.booleanValue()) {
        queryBuilderCollapsed = false;
        runLater(this::toggleVisualBuilder);
      }
    }
  }

  protected void saveAutoSuggestState(TabState bundle) {
    bundle.put("showAutomaticProposals", showAutoProposals);
  }

  /**
   * createQueryArea must have run, since it sets autoSuggestToggle; the toggle item is redrawn
   * even when no value was stored.
   */
  protected void restoreAutoSuggestState(TabState bundle) {
    if (bundle.get("showAutomaticProposals") != null) {
      this.showAutoProposals = (boolean) bundle.get("showAutomaticProposals");
      applyAutoSuggestToEditors(showAutoProposals);
    }
    autoSuggestToggle.run();
  }

  protected void updateQueryOptionsAfterSave() {
    updateQueryOptionsEnabled();
  }
  
  protected void savePageSize(TabState bundle) {
    bundle.put("pageSize", pageSize);
  }

  protected void restorePageSize(TabState bundle) {
    // Only bundles of version 2 or later hold a page size; older ones keep the current one.
    if (bundle.getVersion() >= 2) {
      setPageSize((Integer)bundle.get("pageSize"));
    }
  }

  /**
   * Saves the connection of the tab (as every connection tab does) and the bookmark loaded in it.
   */
  @Override
  public void saveState(TabState state) {
    super.saveState(state);
    // The connection state is written by the superclass and the loaded bookmark by the
    // BookmarkedEditor default method, into the same bundle.
    BookmarkedEditor.super.saveState(state);
  }

  /** The tab item this tab is the content of; null while it has none. */
  public ContainerTabItem getTabButton() {
    return tab;
  }

  /**
   * The folder that holds the tab; new tabs opened from this one go into it.
   */
  protected ContainerTabFolder getTabContext() {
    // New tabs opened from this one go into the folder returned here.
    return getTabFolder2();
  }

  /**
   * Tells the tab's caption and the listeners of its state that the database or collection changed.
   */
  protected void notifyTargetChanged() {
    refreshTab();
    refreshStateful();
  }

  /**
   * Runs the query again on the current page.
   */
  protected void refreshAll() {
    refresh();
  }

  /**
   * Brings the caption and the toolbars up to date with the tab.
   */
  public void refreshView() {
    refreshTab();
    updateToolbarState();
  }

  /**
   * Moves the document toolbar and the paging bar into the result tab, above the results.
   */
  protected void createResultToolbar(Composite panel) {
    // The toolbar host is moved under the result panel before the document toolbar is built into
    // it.
    toolbarHost.setParent(panel);
    createDocumentToolbar();
  }

  /**
   * Binds the focus listener, the copy shortcuts and the context menu of the panes to the results
   * once they exist.
   */
  protected void createResultHeader(Composite panel) {
    results.setFocusListener(focusListener);
    bindCopyShortcuts(this);
    bindContextMenu(this);
  }

  /**
   * Nothing more: the panes, the tree's too, have their context menu from createResultHeader.
   */
  protected void createNonTreeControls(Composite panel) {
  }

  /**
   * Shows the results in the given layout: tree, table or JSON.
   */
  protected void applyResultView(ViewLayout layout) {
    setViewMode(layout);
  }

  /**
   * Fills the paging bar and binds the tooltips once the result tab is complete.
   */
  protected void createResultFooter(Composite panel) {
    initializeViews();
    bindTooltips(this);
  }

  /**
   * Saves the page size and the query of the last run.
   */
  protected void saveResultsTabState(TabState state) {
    // Only the page size and the last run are saved here; the query in the editors is saved by
    // saveQueryState.
    savePageSize(state);
    saveLastQueryState(state);
  }

  /**
   * Restores what saveResultsTabState saved.
   */
  protected void restoreResultsTabState(TabState state) {
    restorePageSize(state);
    // Restores in the same order it was saved, and falls back to the current query state when no
    // last run was stored.
    restoreLastQueryState(state);
  }

  /** Redraws the caption of the tab item after its text changed. */
  protected void refreshTab() {
    if (tab != null && !tab.isDisposed()) {
      tab.refreshCaption();
    }
  }

  /** Whether this tab is the active tab of its window. */
  public boolean isActiveTab() {
    TabFolderContainer manager = TabFolderContainer.getManager(getShell());
    // False when the tab has no item or its shell has no folder manager.
    return tab != null && manager != null && manager.getActiveTabItem() == tab;
  }

  /**
   * The find operation the query, projection, sort and options boxes describe; while they don't
   * parse, the query of the result shown (null when there is none).
   */
  protected CursorQuery getCurrentOperation() {
    try {
      return buildQueryOperation();
    } catch (JsonParseException2 e) {
      return currentResult != null ? currentResult.getQuery() : null;
    }
  }

  public boolean isAiHelperShown() {
    return aiHelperSelected;
  }

  /** Page keys go to the tab itself again, not to a folder inside it. */
  public void resetFocusTab() {
    focusedTab = TabId.TOP_LEVEL_TAB;
  }

  /**
   * Lets a folder inside the tab take the next-page key. This tab has none, so the key is left to
   * the caller (false).
   */
  public boolean traverseNextPage() {
    return false;
  }

  /** As {@link #traverseNextPage()}, for the previous-page key. */
  public boolean traversePreviousPage() {
    return false;
  }

  /** Copies the mongo shell code of the find the boxes describe to the clipboard. */
  protected void copyQueryCode() {
    // The code is built from the editors, so it reflects edits that have not been run yet.
    ClipboardUtil.copy(QueryCodeFormatter.formatFind(collectionName, getQueryBase(), getProjectionText(),
        getSortText(), getSkip(), getLimit(), isAllowDiskUse(), getCollation()));
  }

  @Override
  public boolean shouldSaveAsQuery(AbstractHistoryItem item) {
    // Offering to save over an item applies only to bookmarks stored in the repository.
    return isPersisted((QueryBookmarkType) item);
  }

  /**
   * Loads the saved query into the query boxes (the query manager's Load).
   */
  public void openItem(AbstractHistoryItem item, boolean execute) {
    // With execute, the query also runs.
    applyItem(item, execute);
  }
}
