/*
 * Hosts a search tab that looks for a string or regex in field names, values or both, across all
 * databases of a connection, one database, or one collection. The database and collection combos
 * set the scope, and onScopeChanged turns that selection into the list of MongoCollection handles
 * that toggleSearch hands to SearchRunner. SearchRunner also gets the search text, the match-case
 * and regex flags, a FindQuery built from the advanced options and the chosen SearchMode. Result
 * batches come back through appendResults into a synchronized list that backs the TableViewer, and
 * a completion callback restores the controls. Combo labels map to real names through two BiMaps,
 * and the tab saves its scope, search text, query parts and flags as a SearchTabType. A saved tab
 * is rebuilt without a connection and filled in asynchronously once restoreAsync supplies one.
 */
package t3.eldanex.gui.search;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmarks.TabCloseHandler;
import t3.eldanex.gui.bookmarks.TabHost;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.Feature;
import app.utils.FindOptionsPanel;
import app.utils.QueryFilter;
import app.utils.QueryResultRow;
import app.utils.SearchMode;
import app.utils.SearchRunner;
import app.utils.SearchableTab;
import app.utils.TextUtils;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceListener;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.aq.tabfolder.StyledTabItem;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionIcons;
import app.utils.document.RootNode;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ClosableTab;
import app.utils.gui.ColorUtils;
import app.utils.gui.EmptyStatePanel;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LayoutUtils;
import app.utils.gui.ElapsedTimeClock;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.query.FindQuery;
import t3.utils.json.JsonParseException2;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;
import t3.utils.timing.Timers;
import app.utils.document.DocNode;
import t3.utils.tracking.QueryCodeTracker;

public class SearchTab extends ConnectionTabContent implements TabHost, TabCloseHandler, SearchableTab, ClosableTab {
	private static final String TAB_KEY = "SearchTab";
	/**
	 * Shows one row per match in five columns: Database, Collection, _id, Path and Value.
	 */
	TableViewer resultViewer;
	/**
	 * Holds every row of the current search; it is the viewer's input, so it is cleared before
	 * each search and only grown by appendResults, which adds under its lock.
	 */
	private final List searchResults = Collections.synchronizedList(new ArrayList());
	
	private final SearchRunner searchRunner;
	Text searchText;
	private Label matchCountLabel;
	private ToolBar cancelToolBar;
	private Composite progressHolder;
	private ProgressBar progressBar;
	private ElapsedTimeClock spinner;
	private TimerTask spinnerTimerTask;
	private Composite advancedHolder;
	/**
	 * Running total of rows received in the current search; toggleSearch resets it to 0 and each
	 * batch adds its size.
	 */
	private int matchCount;
	private Button matchCaseButton;
	private Button regexButton;
	
	/**
	 * Decides whether names, values or both are matched; set by the selector's listener or by
	 * restore, passed to searchRunner.start and saved under "valueSearch".
	 */
	private SearchMode valueSearchMode = SearchMode.VALUE_NAME;


	/**
	 * The advanced query parts used while the advanced panel is hidden; whenever queryToolbar
	 * exists, the getters read the toolbar instead, and hiding the panel copies the toolbar values
	 * back here.
	 */
	private String queryText = "{}";
	private String projectionText = "{}";
	private String sortText = "{}";
	private int skipCount = 0;
	private int limitCount = 0;
	/**
	 * Real name of the selected database, or the combo text itself when a placeholder is selected:
	 * populateDatabases selects index 0, so it stores "<all databases>" here.
	 */
	String database;
	/**
	 * Set from the combo by onScopeChanged, mapped from label to real name; while restoring, the
	 * collection-list callback replaces it with pendingCollection.
	 */
	private String collection;

	private Composite searchBar;
	/**
	 * Only the starting value: the constructor passes it to setAdvancedVisible, which builds the
	 * query toolbar only when it is true.
	 */
	boolean advancedVisible = AppPreferences.getInstance().isAdvancedVisibleByDefault();
	private ToolItem advancedToggleItem;
	private Combo databaseCombo;
	private Combo collectionCombo;
	private StackLayout stackLayout;
	private Composite stackHost;

	/**
	 * Non-null only while the advanced panel is shown; every use that does not check for null sits
	 * behind advancedVisible.
	 */
	private QueryToolbar queryToolbar; 
	private Composite advancedComposite;
	private EnumComboBox valueSearchSelector;
	private Button searchButton;
	final DocumentFormatter documentFormatter = new DocumentFormatter();
	/**
	 * Target collections of the next search; collectionsChanged rebuilds it on every scope change
	 * and toggleSearch passes it to searchRunner.start.
	 */
	private final List collections = new ArrayList();
	private Label connectionIcon;
    private Label connectionLabel;
	private Label collectionLabel;
	
	/**
	 * Enabled states of the two combos, saved before a search so they come back as they were; a
	 * combo can be disabled for other reasons, such as holding a placeholder.
	 */
	private boolean savedDatabaseEnabled;
	private boolean savedCollectionEnabled;
	/**
	 * populateCollectionCombo reselects the collection by name only on the first load or while
	 * restoring; at any other time the selection resets to index 0.
	 */
	private boolean firstLoad = true;
	private boolean restoring = false;
	private String pendingCollection = "";

	/**
	 * Map each combo label to its real name; the inverse view finds the label to select for a
	 * saved name.
	 */
	private final BiMap collectionNameByLabel = HashBiMap.create();
	private final BiMap databaseNameByLabel = HashBiMap.create();
	/**
	 * getDatabaseSelection and getCollectionSelection return these very instances, so callers
	 * compare them with == and !=.
	 */
	private final String allDatabasesLabel = "<all databases>";
	private final String noDatabasesLabel = "No databases to select";
	private final String allCollectionsLabel = "<all collections>";
	private final String noCollectionsLabel = "No collections to select";


	/**
	 * The initial state is recorded only once the constructor has fully finished.
	 */
	public static SearchTab create(OpenConnection connection, String database, String collection, Composite connectionTabFolder) {
		SearchTab search = new SearchTab(connection, database, collection, connectionTabFolder);
		search.onStateChanged();
		return search;
	}

	public SearchTab(OpenConnection connection, String database, String collection, Composite connectionTabFolder) { 
		super(connectionTabFolder, SWT.NONE, connection);
		setLayout(GridLayoutBuilder.columns().margins(0,0).build());
		setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		this.database = database;
		this.collection = collection;
		searchRunner = new SearchRunner();
		// The header creates both combos. Its selectDatabase call may reach setSearchEnabled,
		// which does nothing while searchButton is still null.
		buildHeader(connection, database, collection);
		SwtUtils.initializeContainer(this);
		initSearchBar(this);

		// Needs advancedToggleItem and searchBar, both created by initSearchBar just above.
		setAdvancedVisible(advancedVisible);

		buildResultsPanel();
		// Fills the collection combo and, through onScopeChanged, the collections list; it returns
		// at once when the tab has no connection, as a restored tab does here.
		refreshCollections();
		addDisposeListener(event -> searchRunner.stop());
		addDisposeListener(event -> {
			if (spinnerTimerTask != null) Timers.cancel(spinnerTimerTask);
		});

		// Re-renders the title when the database-in-title preference changes; it is removed on
		// dispose so the shared preferences stop calling into a disposed tab.
		PreferenceListener preferenceListener = changes -> {
			if (changes.contains("showDbInCollectionTabs")) {
				SearchTab.this.updateTitle();
			}
		};
		AppPreferences preferences = AppPreferences.getInstance();
		preferences.addListener(preferenceListener);
		addDisposeListener(event -> preferences.removeListener(preferenceListener));
		

    }

    /**
     * Builds the tab with no connection, so the header shows placeholders, then copies the saved
     * values in. The skip, limit, matchCase and regex keys are unboxed directly and must be
     * present in the state.
     */
    public SearchTab(SearchTabType state, TabContext tabContext) {
        this(null, (String)state.get("database"), (String)state.get("collection"), (Composite)tabContext.get("parent"));
        // Setting the text fires the modify listener, which re-evaluates the search button and
        // records the state.
        searchText.setText((String)state.get("search"));
        queryText = (String)state.get("query");
        projectionText = (String)state.get("projection");
        sortText = (String)state.get("sort");
        skipCount = (Integer)state.get("skip");
        limitCount = (Integer)state.get("limit");
        // A toolbar built during construction was filled with the "{}" defaults, so the restored
        // parts are pushed into it; when it is hidden, the getters read the fields just set.
        if (advancedVisible) {
            queryToolbar.setQuery(queryText, projectionText, sortText, skipCount, limitCount, false, null);
        }
        
        matchCaseButton.setSelection(((Boolean)state.get("matchCase")).booleanValue());
        regexButton.setSelection(((Boolean)state.get("regex")).booleanValue());
        if (state.get("valueSearch") != null) {
            this.valueSearchMode = SearchMode.valueOf((String)state.get("valueSearch"));
            valueSearchSelector.setSelectedValue(valueSearchMode);
        }
        
        // While restoring is set, the collection-list callback in refreshCollections selects
        // pendingCollection. By then, the synchronous pass has already overwritten collection with
        // whatever the combo showed, through onScopeChanged.
        // One opened without a connection was saved without an id, and stays without one.
        if (state.get("connectionId") != null) restoreAsync(state, connection -> {
        	this.restoring = true;
        	this.pendingCollection = (String)state.get("collection");
        	
        	// The combo still holds the no-databases placeholder from construction; this replaces
        	// it with "<all databases>" and the sorted labels, with index 0 selected.
        	populateDatabases();
        	
        	// Selects the saved database if its label is present. A saved "<all databases>" is not
        	// in the map, is looked up as itself and matches index 0.
        	selectDatabase((String)state.get("database"));
        	refreshCollections();
            
            
            // The same icon and label that buildHeader skipped because the connection was null
            // then; the parent is laid out again because the label text changed.
            this.connectionIcon.setImage(ConnectionIcons.getIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && connection.getServerInfo().isReadOnly()));
            this.connectionLabel.setText(TextUtils.truncate(connection.getDisplayName(), 44));
            this.connectionLabel.getParent().layout();
            
        });
      }

	private void initSearchBar(Composite searchPanel) {
		searchBar = new Composite(searchPanel, SWT.NONE);
		searchBar.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		// Four columns: the mode selector with its toggle takes the first, and the text, check
		// boxes and button row spans the other three.
		searchBar.setLayout(GridLayoutBuilder.rows().numColumns(4).equalWidth(false).margins(4, 5).spacing(8, 5).build());
		buildSearchRow();
		layout();
	}

	/**
	 * Builds the row under the results: a cancel button that is hidden until a search starts, a
	 * holder for the progress bar, the match-count label and the elapsed-time clock.
	 */
	private void buildToolBar(Composite visualSearchPanel) {
		Composite buttonPanel = SwtUtils.newComposite(visualSearchPanel, 4, true, true, false, true);

		cancelToolBar = new ToolBar(buttonPanel, SWT.FLAT);
		cancelToolBar.setLayoutData(GridDataBuilder.aligned().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).build());
		ToolItem cancelButton = new ToolItem(cancelToolBar, SWT.PUSH);
		cancelButton.setImage(ImageRegistry.get(IconName.Cancel));
		cancelToolBar.setVisible(false);
		cancelButton.addSelectionListener(new FetchListener(this));

		progressHolder = new Composite(buttonPanel, SWT.NONE);
		progressHolder.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
		progressHolder.setLayout(GridLayoutBuilder.compact().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).padding(0, 0, 0, 0).build());

		matchCountLabel = new Label(buttonPanel, SWT.NONE);
		matchCountLabel.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
		matchCountLabel.setText("");

		spinner = new ElapsedTimeClock(buttonPanel, SWT.NONE).build();
	}

	/**
	 * Builds the query toolbar lazily when shown and tears it down when hidden. Showing it while
	 * it already exists, or hiding it while it is null, only swaps the icon and lays out again.
	 */
	final void setAdvancedVisible(boolean setVisible) {
		advancedVisible = setVisible;
		if (advancedVisible) {
			advancedToggleItem.setImage(ImageRegistry.get(IconName.CollapseUp));
		} else {
			advancedToggleItem.setImage(ImageRegistry.get(IconName.ExpandDown));
		}
		if (setVisible && queryToolbar == null) {
			advancedComposite = new Composite(searchBar, SWT.BORDER);
			advancedComposite.setLayout(GridLayoutBuilder.columns().spacing(10, 5).build());
			advancedComposite.setLayoutData(GridDataBuilder.fill().grab(true, false).span(4, 1).build());
            advancedComposite.setBackground(ThemeRegistry.getPanelBackground());

            Label advancedHeader = new Label(advancedComposite, SWT.NONE);
            advancedHeader.setBackground(ThemeRegistry.getPanelBackground());
            advancedHeader.setText("Advanced options");
			FontData[] fontData = advancedComposite.getFont().getFontData();
            // A bold copy of the panel font, created for each build; it is disposed together with
            // the header label.
            Font headerFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            advancedHeader.setFont(headerFont);
            advancedHeader.addDisposeListener(event -> headerFont.dispose());
			
			// The toolbar gets onStateChanged as its change callback and a supplier of the
			// selected collection's real name, or "placeholder" when all collections or none are
			// selected.
			queryToolbar = new QueryToolbar(advancedComposite, this::onStateChanged, 
												() -> {
													if (getCollectionSelection() != allCollectionsLabel && getCollectionSelection() != noCollectionsLabel)
														return getCollectionSelection();
													return "placeholder";
													});
			queryToolbar.setQuery(queryText, projectionText, sortText, skipCount, limitCount, false, null);
			// A toolbar built while a search runs starts inactive, matching what
			// disableSearchControls did to the previous one.
			queryToolbar.setLive(!searchRunner.isRunning());
			queryToolbar.setEnabled(!searchRunner.isRunning());
		} else if (queryToolbar != null) {
			// Copied before disposing, so the getters and saveState keep the values the user
			// typed.
			queryText = queryToolbar.getQueryText();
			projectionText = queryToolbar.getProjection();
			sortText = queryToolbar.getSort();
			skipCount = queryToolbar.getSkip();
			limitCount = queryToolbar.getLimit();
			queryToolbar.dispose();
			queryToolbar = null;
			// Also disposes the header label and, with it, the bold font.
			advancedComposite.dispose();
			onStateChanged();
		}
		layout(true, true);
	}

	/**
	 * With a null connection, the icon, the name and the database list stay empty, and
	 * selectDatabase then puts placeholders into both combos.
	 */
	protected void buildHeader(OpenConnection connection, String database, String collection) {
		Composite header = new Composite(this, SWT.NONE);
		header.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		header.setLayout(GridLayoutBuilder.rows().numColumns(3).margins(2, 0).padding(8, 8, 5, 5).build());
		
		connectionIcon = new Label(header, SWT.NONE);
        if (connection != null)
        	connectionIcon.setImage(ConnectionIcons.getIcon(AppInfo.hasFeature(Feature.READ_ONLY_LOCK) && connection.getServerInfo().isReadOnly()));

        connectionLabel = new Label(header, SWT.NONE);
        connectionLabel.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).build());
        connectionLabel.setText(connection != null ? TextUtils.truncate(connection.getDisplayName(), 44) : StringUtils.EMPTY);
        SwtUtils.styleHeader(connectionLabel);
        
        Composite compositeDatabases = new Composite(header, SWT.NONE);
        compositeDatabases.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        compositeDatabases.setLayout(GridLayoutBuilder.columns().numColumns(2).margins(0, 0).equalWidth(true).build());
        
        Composite pathNode = new Composite(compositeDatabases, 0);
		pathNode.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		pathNode.setLayout(GridLayoutBuilder.columns().numColumns(3).padding(3, 0, 0, 0).build());
		
		Label breadcrumb = new Label(pathNode, SWT.NONE);
		breadcrumb.setImage(ImageRegistry.get(IconName.BreadcrumbSeparator));
		breadcrumb.setLayoutData(GridDataBuilder.fill().build());
		
		Label dbIcon = new Label(pathNode, SWT.NONE);
		dbIcon.setImage(ImageRegistry.get(IconName.Database));


		databaseCombo = new Combo(pathNode, SWT.DROP_DOWN | SWT.READ_ONLY);
		databaseCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		
		if (connection != null) 
		{
			populateDatabases();
		}
		
		Composite nextNode = new Composite(compositeDatabases, 0);
		nextNode.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		nextNode.setLayout(GridLayoutBuilder.columns().numColumns(3).padding(3, 0, 0, 0).build());
		
		Label breadcrumb2 = new Label(nextNode, SWT.NONE);
		breadcrumb2.setImage(ImageRegistry.get(IconName.BreadcrumbSeparator));
		breadcrumb2.setLayoutData(GridDataBuilder.fill().build());
		
		collectionLabel = new Label(nextNode, SWT.NONE);
		collectionLabel.setImage(ImageRegistry.get(IconName.Collection));
		
		collectionCombo = new Combo(nextNode, SWT.DROP_DOWN | SWT.READ_ONLY);
		collectionCombo.addSelectionListener(new ActionSelectionListener(this));
		databaseCombo.addSelectionListener(new ReloadListener(this));
		collectionCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		collectionCombo.setEnabled(false);
		
		selectDatabase(database);
		// The collection combo has no items yet, so indexOf returns -1 and nothing is selected;
		// the real selection happens in populateCollectionCombo on the first load.
		selectCollection(collection);
	}
	
	/**
	 * Looks the label up from the real name and selects it only at an index above 0, so index 0
	 * ("<all collections>" or the placeholder) is never chosen by name; the scope is recomputed
	 * only when the selection changes.
	 */
	private void selectCollection(String collection) {
		if (collection != null)
		{
			String selected = (String) this.collectionNameByLabel.inverse().getOrDefault(collection, collection);
			int idx = collectionCombo.indexOf(selected);
			if (idx > 0)
			{
				collectionCombo.select(idx);
				onScopeChanged();
			}
		}
	}
	
	private void selectDatabase(String database)
	{
		// An empty combo means no connection or no databases; both combos get disabled
		// placeholders, search is turned off, and database becomes the placeholder text.
		if (this.databaseCombo.getItemCount() == 0) 
		{
			databaseCombo.add(noDatabasesLabel);
			databaseCombo.setEnabled(false);
			databaseCombo.select(0);
			
			collectionCombo.add(noCollectionsLabel);
			collectionCombo.setEnabled(false);
			collectionCombo.select(0);
			
			setSearchEnabled(false);
			this.database = databaseCombo.getText();
			return;
		}
		// A null name keeps whatever populateDatabases selected.
		if (database == null) return;
		// A name missing from the list leaves the selection and database unchanged.
		String selectedLabel = (String) this.databaseNameByLabel.inverse().getOrDefault(database, database);
		int idx = this.databaseCombo.indexOf(selectedLabel);
		if(idx >= 0) {
			this.databaseCombo.select(idx);
			this.database = database;
		}
	}

	/**
	 * Rebuilds the combo as "<all databases>" followed by the sorted labels, filling the label map
	 * while mapping. With no databases the combo is left empty, which selectDatabase later turns
	 * into the placeholder.
	 */
	private void populateDatabases() {
		this.databaseCombo.removeAll();
		this.databaseNameByLabel.clear();
		if(this.getConnection() == null){
			return;
		}
		List<String> dbsAll = this.getConnection().getDatabaseNames().stream().map(name -> {
			String label = OpenConnection.getDatabaseLabel(this.getConnection(), name).getString();
			databaseNameByLabel.put(label, name);
			return label;
		}).sorted().toList();
		
				
		if (!dbsAll.isEmpty()) 
		{
			databaseCombo.add(this.allDatabasesLabel);
			dbsAll.forEach(databaseCombo::add);
			databaseCombo.select(0);
			databaseCombo.setEnabled(true);
			this.database = this.databaseCombo.getText();
		}
	}

	/**
	 * Order matters: the collection is read from the combo first, because the title and the
	 * rebuilt target list both use it, and the state is recorded last.
	 */
	final void onScopeChanged() {
		this.collection = getSelectedCollection();
		updateTitle();
		collectionsChanged();
		onStateChanged();
	}

	private void buildSearchRow() {
		Composite searchDlPanel = new Composite(searchBar, SWT.NONE);
		searchDlPanel.setLayout(LayoutUtils.createZeroMarginLayout(2));

		// Offers three modes and starts on VALUE_NAME; each mode's getSearchType text is what the
		// combo shows.
		valueSearchSelector = new EnumComboBox(searchDlPanel, Arrays.asList(SearchMode.VALUE_NAME, SearchMode.VALUE, SearchMode.NAME), SearchMode.VALUE_NAME, (Function<SearchMode, String>) SearchMode::getSearchType);

		valueSearchSelector.addChangeListener(mode -> {
			this.valueSearchMode = (SearchMode) valueSearchSelector.getSelectedValue();
			onStateChanged();
		});

		ToolBar toolBar = new ToolBar(searchDlPanel, SWT.FLAT);
		toolBar.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		advancedToggleItem = new ToolItem(toolBar, SWT.PUSH);
		advancedToggleItem.setImage(ImageRegistry.get(IconName.CollapseUp));
		advancedToggleItem.setToolTipText("Shows/hides the projection, sort, skip, and limit options of the query");
		advancedToggleItem.addSelectionListener(new ToggleSelectionListener(this));
		

		Composite composite2 = new Composite(searchBar, SWT.NONE);
		composite2.setLayout(GridLayoutBuilder.columns().numColumns(4).build());
		composite2.setLayoutData(GridDataBuilder.fill().span(3, 1).grab(true, false).align(SWT.FILL, SWT.FILL).build());

		Layout layout;
		advancedHolder = new Composite(composite2, SWT.NONE);
		advancedHolder.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		layout = GridLayoutBuilder.columns().numColumns(2).build();
		advancedHolder.setLayout(layout);
		
		searchText = new Text(advancedHolder, SWT.BORDER);
		searchText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		searchText.addKeyListener(new EnterKeyListener(this));
		// Every edit re-evaluates the button, so empty text always disables it, and records the
		// state.
		searchText.addModifyListener(modifyEvent -> {
			setSearchEnabled(!searchText.getText().isEmpty());
			onStateChanged();
		});

		matchCaseButton = new Button(composite2, SWT.CHECK);
		matchCaseButton.setText("Match case");
		matchCaseButton.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.CENTER).build());
		matchCaseButton.addSelectionListener(new RefreshListener(this));

		regexButton = new Button(composite2, SWT.CHECK);
		regexButton.setText("RegEx");
		regexButton.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.CENTER).build());
		regexButton.addSelectionListener(new UpdateSelectionListener(this));

		searchButton = new Button(composite2, SWT.NONE);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new ExecuteListener(this));
		// Starts disabled because the search text is empty.
		setSearchEnabled(false);		
	}
	
	/**
	 * Creates the indeterminate bar afresh for each search, because hideProgress disposes it.
	 */
	private void showProgress() {
		if (progressBar == null || progressBar.isDisposed()) { // if no progress or it was just removed by hideProgress()
			progressBar = new ProgressBar(progressHolder, SWT.HORIZONTAL | SWT.INDETERMINATE);
			progressBar.setLayoutData(GridDataBuilder.aligned().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
			progressHolder.layout(true);
		}
	}

	/**
	 * Hides progress bar, but not the space where it previously was.
	 */
	private void hideProgress() {
		// Disposing frees the widget, and nulling the field makes the next showProgress create a
		// new one.
		if (progressBar != null && !progressBar.isDisposed()) {
			progressBar.dispose();
			progressBar = null;
		}
	}

	private void buildResultsPanel() {
		Composite visualSearchPanel = new Composite(this, SWT.NONE);
		visualSearchPanel.setLayout(GridLayoutBuilder.rows().numColumns(1).padding(8, 8, 0, 8).build());
		visualSearchPanel.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

		stackHost = new SearchComposite(visualSearchPanel, SWT.NONE);
		stackHost.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		// The intro panel is the top control until the first search, when toggleSearch swaps the
		// table in.
		stackLayout = new StackLayout();
		stackHost.setLayout(stackLayout);

        buildIntroPanel();

        Table table = WidgetFactory2.TABLE_FACTORY.createTable(stackHost);
        table.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        buildResultsMenu(table);

        resultViewer = new TableViewer(table);
        resultViewer.setUseHashlookup(true);

        TableViewerColumn databaseNameColumn = new TableViewerColumn(resultViewer, SWT.NONE);
        databaseNameColumn.getColumn().setWidth(75);
        databaseNameColumn.getColumn().setText("Database");
        databaseNameColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new DatabaseLabelProvider(this)));

        TableViewerColumn collNameColumn = new TableViewerColumn(resultViewer, SWT.NONE);
        collNameColumn.getColumn().setWidth(75);
        collNameColumn.getColumn().setText("Collection");
        collNameColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new CollectionLabelProvider(this)));

        TableViewerColumn _idColumn = new TableViewerColumn(resultViewer, SWT.NONE);
        _idColumn.getColumn().setWidth(200);
        _idColumn.getColumn().setText("_id");
        _idColumn.setLabelProvider(new ColumnTextProvider(this));

        TableViewerColumn pathColumn = new TableViewerColumn(resultViewer, SWT.NONE);
        pathColumn.getColumn().setWidth(200);
        pathColumn.getColumn().setText("Path");
        // The path is the node's path names joined with dots, for example ["address", "city"]
        // gives "address.city".
        pathColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledColumnLabelProvider(row -> formatPath((QueryResultRow) row), SearchMode.NAME)));

        TableViewerColumn valueColumn = new TableViewerColumn(resultViewer, SWT.NONE);
        valueColumn.getColumn().setWidth(200);
        valueColumn.getColumn().setText("Value");
        valueColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledColumnLabelProvider(row -> formatValue((QueryResultRow) row), SearchMode.VALUE)));

        resultViewer.setContentProvider(new ArrayContentProvider());
        // The live list is the input; appendResults grows it and refreshes the viewer rather than
        // setting a new input.
        resultViewer.setInput((Object)this.searchResults);
        resultViewer.addDoubleClickListener(event -> {
			// Opens a document only when exactly one row is selected.
			if (isNotSingleSelection((IStructuredSelection)event.getSelection())) return;
			openValueDocument();
		});

		buildToolBar(visualSearchPanel);
	}

	/**
	 * True for null, for an empty selection and for any selection of two or more rows.
	 */
	private static boolean isNotSingleSelection(IStructuredSelection selection) {
		return selection == null || selection.isEmpty() || selection.size() != 1;
	}

	private void buildResultsMenu(Table table) {
		Menu menu = new Menu(table);

		AcceleratorMenuItem viewItem = new AcceleratorMenuItem(menu, 0);
		viewItem.setImage(ImageRegistry.get(IconName.DocumentView));
		viewItem.setText("View Document");
		viewItem.addSelectionListener(new OpenValueDocumentListener(this));

		AcceleratorMenuItem itemPropsItem = new AcceleratorMenuItem(menu, 0);
		itemPropsItem.setImage(ImageRegistry.get(IconName.Collection));
		itemPropsItem.setText("Open in Collection Tab");
		itemPropsItem.addSelectionListener(new InsertTableItemListener(this));

		table.setMenu(menu);
	}

	final void openValueDocument() {
		// The feature check gets the shell so it can show its own message; when it fails, nothing
		// opens.
		if (!AppInfo.checkFeature(getShell(), Feature.VALUE_SEARCH)) return;
		TableItem[] selection = resultViewer.getTable().getSelection();
		if (selection.length == 1) {
			// Shows the whole root document of the matched node, not just the matched value.
			RootNode root = ((QueryResultRow)selection[0].getData()).getNode().getDocument();
			SwtUtils.showDocumentDialog(getShell(), CommandBuilder.toDisplayString(root));
		}
	}

    private void buildIntroPanel() {
		stackLayout.topControl = new EmptyStatePanel(
				stackHost, ImageRegistry.get(IconName.SearchNoColor),
				"Search in...",
				true,
				emptyPanel -> {
					Link linkString = new Link(emptyPanel, SWT.WRAP);
					linkString.setLayoutData(GridDataBuilder.aligned().grab(true, false).build());
					linkString.setText("This tab lets you search for field values and field names for a string or regex in a whole server, database, or in a specific collection. Depending on the data pool size, the search may take a while to complete.\n\nFor more information on the accepted RegEx syntax please see the Java Pattern documentation.");
					linkString.setForeground(ThemeSettings.INSTANCE.isDark() ? Theme.getColor("text-alternate") : ColorUtils.rgb(66, 66, 66));
					SwtUtils.styleAsLink(linkString);
				}
		);
    }

    /**
     * Batches that arrive after the runner stops are dropped. Otherwise, batches of 3 and then 2
     * rows leave matchCount at 5, shown as "5 matches". UI updates are skipped once the tab is
     * disposed.
     */
    private void appendResults(List results) {
		if (!searchRunner.isRunning()) return;
		// begin thread safe add
		synchronized (searchResults) {

			searchResults.addAll(results);
		}
		// end thread safe add
		matchCount += results.size();
        if (!isDisposed()) {
            updateMatchLabel();
            resultViewer.refresh(false, false);
            advancedHolder.layout();
        }
	}

	private void updateMatchLabel() {
		// Picks the wording by count: 0 gives "No matches", 1 gives "1 match" and any other count
		// gives "<n> matches".
		if (this.matchCount == 0) {
			this.matchCountLabel.setText("No matches");
		} else if (this.matchCount == 1) {
			this.matchCountLabel.setText("1 match");
		} else {
			this.matchCountLabel.setText(matchCount + " matches");
		}
	}

	/**
	 * When a search runs, this stops it and the completion callback restores the UI. Otherwise it
	 * validates the query parts, prepares the UI and starts a new search.
	 */
	final void toggleSearch() {
		if (searchRunner.isRunning()) {
			searchRunner.stop();
		} else {
            if (!AppInfo.checkFeature(getShell(), Feature.VALUE_SEARCH)) return;
            QueryCodeTracker.INSTANCE.markQuerySearchInExecuted();
            final Map part3;
			// The result maps each invalid query part to its parse error; an empty map means all
			// parts parsed.
			if (queryToolbar != null) {
				part3 = queryToolbar.getParams();
			} else {
			    part3 = FindOptionsPanel.validateParts(queryText, projectionText, sortText);
            }
            if (!part3.isEmpty()) {
			    StringBuilder msg = new StringBuilder();
			    // Joins one "description: message" line per invalid part into a single error
			    // dialog, then returns without searching.
			    for (Map.Entry entry : (Set<Map.Entry>) part3.entrySet()) {
			        if (msg.length() != 0) {
			            msg.append("\n");
                    }
			        msg.append(((QueryFilter)entry.getKey()).getDescription() + ": " + ((JsonParseException2)entry.getValue()).getMessage());
                }
			    DialogUtils.showError(this.getShell(), "Invalid Filter Query", msg.toString());
			    return;
            }
            stackLayout.topControl = resultViewer.getControl();
			showProgress();
			LocalDateTime now = LocalDateTime.now();
			spinner.start(Duration.ZERO, false);
			// The task is kept so that both the completion callback and the dispose listener can
			// cancel it.
			spinnerTimerTask = Timers.schedule(this.spinner, now);
			matchCount = 0;
			updateMatchLabel();
			try {
			    // No database or collection is set because the targets come from the collections
			    // list.
			    final FindQuery query = FindQuery.forCollection((String)null, (String)null).setFilterAndProjectionJson(this.getQuery(), this.getProjection()).setSortJson(this.getSort()).setSkip(this.getSkip()).setLimit(this.getLimit());
				setSearchEnabled(false);
				cancelToolBar.setVisible(true);
				final String search = searchText.getText();

	            // Saves the combo states before disabling everything, so enableSearchControls can
	            // put them back.
	            disableSearchControls();

	            layout(true, true);

	            // Cleared before start, so the new search's batches begin from an empty table.
	            searchResults.clear();
	            resultViewer.refresh();

	            // The completion callback does its UI work only while the tab still exists, and
	            // shows any runner error after the controls are restored.
	            searchRunner.start(collections, search, matchCaseButton.getSelection(), regexButton.getSelection(), query, this::appendResults, () -> {
	            if (!isDisposed()) {
	                setSearchEnabled(true);
	                cancelToolBar.setVisible(false);
	                enableSearchControls();
	                hideProgress();
	                Timers.cancel(this.spinnerTimerTask);

	                layout(true, true);

	                if (searchRunner.getError() != null) {
	                    DialogUtils.showError(this.getShell(), "Error while searching for values", searchRunner.getError());
	                }
	            }
	        }, valueSearchMode);
            } catch (JsonParseException2 e) {
			    Timers.cancel(spinnerTimerTask);
            }
        }


    }

  /**
   * If the collection combo was disabled for "<all databases>" before the search, it stays
   * disabled afterwards, because the saved state is what gets restored.
   */
  private void disableSearchControls() {
	    // disabling all controls at the top of search tab
    savedDatabaseEnabled = this.databaseCombo.isEnabled();
    savedCollectionEnabled = this.collectionCombo.isEnabled();

    databaseCombo.setEnabled(false);
    collectionCombo.setEnabled(false);
    valueSearchSelector.setEnabled(false);
    searchText.setEnabled(false);
    setSearchEnabled(false);
    matchCaseButton.setEnabled(false);
    regexButton.setEnabled(false);

    if (advancedVisible) {
        queryToolbar.setLive(false);
        queryToolbar.setEnabled(false);
              
    }
}


  private void enableSearchControls() {
      databaseCombo.setEnabled(savedDatabaseEnabled);
      collectionCombo.setEnabled(savedCollectionEnabled);
	    // enabling all controls at the top of search tab
    valueSearchSelector.setEnabled(true);
    searchText.setEnabled(true);
    // setSearchEnabled still keeps the button off for empty text or a no-collections placeholder.
    setSearchEnabled(true);
    matchCaseButton.setEnabled(true);
    regexButton.setEnabled(true);

    if (advancedVisible) {
        queryToolbar.setLive(true);
        queryToolbar.setEnabled(true);
              
    }
}

	final void stopSearch() {
		searchRunner.stop();
	}

	/**
	 * Each of these getters reads the live toolbar while it exists and the stored field otherwise.
	 */
	protected String getQuery() {
		if (queryToolbar != null) {
			return queryToolbar.getQueryText();
		} else {
			return queryText;
		}
	}

	protected String getProjection() {
		if (queryToolbar != null) {
			return queryToolbar.getProjection();
		} else {
			return projectionText;
		}
	}

	public String getSort() {
		if (queryToolbar != null) {
			return queryToolbar.getSort();
		} else {
			return sortText;
		}
	}

	public int getSkip() {
		if (queryToolbar != null) {
			return queryToolbar.getSkip();
		} else {
			return skipCount;
		}
	}

	public int getLimit() {
		if (queryToolbar != null) {
			return queryToolbar.getLimit();
		} else {
			return limitCount;
		}
	}
	
	/**
	 * Asks only while a search runs; answer 1 ("No") cancels the close, and any other answer
	 * allows it. When idle, the event is left untouched.
	 */
	public void onClosing(CloseEvent event) {
		if(this.searchRunner.isRunning()) {
			int signal = DialogUtils.showDialog(this.getShell(), "Search Running", 
					"A search is currently running.\n\nAre you sure you want to close this tab?",
					2, new String[] {"Yes", "No"}, 0);
			if (signal == 1) event.cancelled = true;
			else event.cancelled = false;
		}
	}
	
	/**
	 * Asks, while a search runs, whether to close anyway (see onClosing).
	 */
	private boolean checkCanClose() {
		CloseEvent event = new CloseEvent();
		onClosing(event);
		return !event.cancelled;
	}

	@Override
	public boolean requestClose(boolean forceClose) {
        // A forced close skips the running-search prompt.
        if (forceClose) {
            return true;
        }
		return checkCanClose();
	}
	
	
	/**
	 * Both of these delegate to the query toolbar, which exists only while the advanced options
	 * are shown.
	 */
	public void applyOptions() {
		queryToolbar.openFile();
    }

	public void revertOptions() {
        queryToolbar.saveQuery();
    }

	final void refreshCollections() {
		// A tab without a connection, or with the no-databases placeholder, has no collections to
		// list.
		if (getConnection() == null)
			return;
		if (this.getDatabaseSelection() == noDatabasesLabel)
			return;
		
		// Index 0 is "<all databases>": the collection combo becomes a single disabled "<all
		// collections>" entry.
		if (databaseCombo.getSelectionIndex() == 0) 
		{
			collectionCombo.removeAll();
			collectionCombo.add(this.allCollectionsLabel);
			collectionCombo.select(0);
			collectionCombo.setEnabled(false);
			setSearchEnabled(true);
			onScopeChanged();
			return;
		}
		List names = null;
		final String db = this.getSelectedDatabase();
		// An empty database text skips listing, so names stays null and the combo gets its
		// placeholder.
		if (!db.isEmpty()) 
		{
			// The final argument and the error callback are passed through as they stand; on an
			// error the callback fetches the names again and repopulates on the UI thread.
			names = getConnection().listCollectionNames(db, false, error -> {
	            Display display = Display.getDefault();
	            // The callback can arrive after the tab has closed, so it does nothing once the
	            // display or the combo is disposed.
	            if (!display.isDisposed() && !collectionCombo.isDisposed()) {
	                display.asyncExec(() -> {
	                    if (this.restoring)
	                    {
	                    	collection = this.pendingCollection;
	                    }
	                	// The synchronous populate at the end of this method has already run
	                	// onScopeChanged and reset collection to the combo text. While restoring,
	                	// the saved name is put back first so the populate below can reselect it.
	                	// After an error, restoring is cleared only after this callback.
	                	populateCollectionCombo(getConnection().fetchCollectionNames(db, false), db);
	                    this.restoring = false;	
	                });
	            }
	        }, true);
		}
		populateCollectionCombo(names, db);
	}
	
	/**
	 * Needs a connection, because getClient is called before any check. It rebuilds the targets
	 * from scratch for each scope change.
	 */
	private void collectionsChanged() {
		collections.clear();
		List<String> toAdd = new ArrayList<>();
		MongoClient mongoClient = getConnection().getClient();
		String dbSelection = this.getDatabaseSelection();
		if (dbSelection == noDatabasesLabel)
			return;
		if (dbSelection == allDatabasesLabel) 
		{
			String[] saved = this.databaseCombo.getItems();
			// Skips the "<all databases>" entry: items ["<all databases>", "a", "b"] give the
			// labels "a" and "b", which are mapped back to names below.
			toAdd.addAll(Arrays.asList(Arrays.copyOfRange(saved, 1, saved.length)));
		}
		else
			toAdd.add(dbSelection);
		
		for (String dbLabel: toAdd) {
			String db = (String) this.databaseNameByLabel.getOrDefault(dbLabel, dbLabel);
			MongoDatabase database = mongoClient.getDatabase(db);
			String collSelection = this.getCollectionSelection();
			if (collSelection == allCollectionsLabel)
			{
				// On an error, the callback adds the fetched names later, after this method has
				// returned.
				List names = getConnection().listCollectionNames(db, false, error -> {
								addCollections(database, getConnection().fetchCollectionNames(db, false));
							}, true);
				if (names != null) 
				{
					addCollections(database, names);
				}
			}
			else
			{
				// A single collection is only possible when one database is selected, because
				// "<all databases>" leaves just "<all collections>" in the combo.
				addCollections(database, Collections.singletonList(this.collection));
			}
			
		}
	}
	
	/**
	 * Appends a Document-typed handle for each name, without checking for duplicates.
	 */
	private void addCollections(MongoDatabase database, List names)
	{
		for(String name: (List<String>)names) {
			MongoCollection collection = database.getCollection(name, Document.class);
			collections.add(collection);
		}
	}

	private void populateDatabaseCombo(List names) {
		
		databaseCombo.removeAll();
		if (names == null || names.isEmpty()) {
			databaseCombo.add(noDatabasesLabel);
			databaseCombo.select(0);
			databaseCombo.setEnabled(false);
		}
		else 
		{
			databaseCombo.setEnabled(true);
			for (String name : (List<String>)names)
				databaseCombo.add(name);
			databaseCombo.select(names.indexOf(this.database));
		}
		
	}

	/**
	 * Rebuilds the combo as "<all collections>" followed by the sorted labels, or as a disabled
	 * placeholder when there are no names. It then restores the named selection when needed and
	 * always recomputes the scope.
	 */
	private void populateCollectionCombo(List<String> names, String db){
	    collectionCombo.removeAll();		
	    this.collectionNameByLabel.clear();
	    if (names == null || names.isEmpty()) {
	        collectionCombo.add(noCollectionsLabel);
	        collectionCombo.setEnabled(false);
	        setSearchEnabled(false);
	    }
	    else
	    {
			collectionCombo.setEnabled(true);
			collectionCombo.add(this.allCollectionsLabel);
			names.stream().map(name -> {
			    String label = OpenConnection.getCollectionLabel(getConnection(), db, name).getString();
			    this.collectionNameByLabel.put(label, name);
			    return label;
			}).sorted().forEach(collectionCombo::add);
			setSearchEnabled(true);
		}
	    // Index 0 is either "<all collections>" or the placeholder.
	    collectionCombo.select(0);
	    
	    if (firstLoad || this.restoring) {
            firstLoad = false;
            // A restore ends with the first list that has collections: the list's callback only
            // handles an error.
            if (names != null && !names.isEmpty()) restoring = false;
            if (collection != null && !this.collection.isEmpty())
            {
                // For example, names ["b", "a"] give the items "<all collections>", label(a),
                // label(b); a saved "b" maps to label(b) at index 2, which is selected.
                final String selected = (String) this.collectionNameByLabel.inverse().getOrDefault(this.collection, this.collection);
                final int idx = collectionCombo.indexOf(selected);
                if (idx > 0) {
                	collectionCombo.select(idx);
                }
            }
        }
	    
	    // Runs even when the selection did not change, so the target list always matches the new
	    // combo items.
	    onScopeChanged();
	}
	
	/**
	 * Builds "Search in: " plus, when the preference is on, the database label and a dot, and then
	 * the formatted collection label. It does nothing before the tab item exists.
	 */
	public void updateTitle() {
        StyledTabItem tab = SwtUtils.findTabItem(this);
        if (tab == null || tab.isDisposed()) {
            return;
        }
        StyledString titleText = new StyledString();
        titleText.append("Search in: ");
        if (AppPreferences.getInstance().isShowDbInCollectionTabs()) {
            titleText.append(OpenConnection.getDatabaseLabel(this.getConnection(), this.database));
            titleText.append(".");
        }
        titleText.append(TextUtils.formatTitle(OpenConnection.getCollectionLabel(this.getConnection(), this.database, this.collection)));
        tab.setStyledText(titleText);
    }
	
	/**
	 * Labels that are not in the map, such as the placeholders, are returned as they are.
	 */
	private String getSelectedCollection() {
		String selectedLabel = collectionCombo.getText();
		String selectedName = (String)this.collectionNameByLabel.getOrDefault(selectedLabel, selectedLabel);
		return selectedName;
	}
	
	final String getSelectedDatabase() {
		String selectedLabel = this.databaseCombo.getText();
		String selectedName = (String) this.databaseNameByLabel.getOrDefault(selectedLabel, selectedLabel);
		return selectedName;
	}
	
	private String getDatabaseSelection() 
	{
		// index 0 holds either the placeholder entry or the "all databases" entry
		if(this.databaseCombo.getSelectionIndex() == 0 && this.databaseCombo.getItems().length == 1)
			return noDatabasesLabel;
		if (databaseCombo.getSelectionIndex() == 0)
			return allDatabasesLabel;
		
		return this.getSelectedDatabase();
	}
	
	private String getCollectionSelection() 
	{
		// A single-item combo holds either "<all collections>" (all-databases scope) or the
		// no-collections placeholder, so the text decides which.
		if (collectionCombo.getSelectionIndex() == 0 && collectionCombo.getItems().length == 1) {
			if (collectionCombo.getText().equals(allCollectionsLabel)) {
				return allCollectionsLabel;
			}
			
			return noCollectionsLabel;
		}
		if (collectionCombo.getSelectionIndex() == 0) {
			return allCollectionsLabel;
		}
		
		// Also reached when nothing is selected (index -1), in which case the combo text is
		// returned.
		return this.getSelectedCollection();
	}
	
	/**
	 * Enables the button only when asked to, the text is not empty and real collections are
	 * available; the null check covers calls made before the button is built.
	 */
	void setSearchEnabled(boolean enabled) {
		if(this.searchButton != null) {
			if(this.searchText.getText().isEmpty() || this.getCollectionSelection() == noCollectionsLabel)
				this.searchButton.setEnabled(false);
			else
				this.searchButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Returns null when there is no connection, so the answer has three states.
	 */
	public Boolean isTimeSeriesCollection(String database, String collection) {
		OpenConnection connection = getConnection();
		if(connection == null)
			return null;
		return connection.isTimeSeries(database, collection);
	}
	
	/**
	 * Stores null as an empty string, so an unknown time-series flag is saved as "".
	 */
	private String booleanToString(Boolean bool) {
		if(bool == null)
			return StringUtils.EMPTY;
		return bool.toString();
	}
	
	private Boolean stringToBoolean(String value) {
		if (value == null)
			return null;
		return value.equals(Boolean.TRUE.toString()) ? true : false;
	}
	
	/**
	 * Writes the query parts from the toolbar when it is shown and from the stored fields when it
	 * is not, so both paths save the same keys.
	 */
	public SearchTabType saveState() {
		SearchTabType state = new SearchTabType();
		// The connection is saved once the tab has it: a restored or duplicated tab gets it from
		// restoreAsync (ConnectionTabContent.saveState needs it); one that could not be restored
		// keeps the id it was saved with.
		if (getConnection() != null) {
			this.saveState(state);
		} else if (getConnectionId() != null) {
			state.put("connectionId", getConnectionId().toString());
		}
		state.put("valueSearch", this.valueSearchMode.toString());
		if (database != null) {
			state.put("database", database);
		}
		if (collection != null) {
			state.put("collection", collection);
		}
		if (searchText != null) {
			state.put("search", searchText.getText());
		}
		if (queryToolbar != null) {
			state.put("query", queryToolbar.getQueryText());
			state.put("projection", queryToolbar.getProjection());
			state.put("sort", queryToolbar.getSort());
			state.put("limit", queryToolbar.getLimit());
			state.put("skip", queryToolbar.getSkip());
		} else {
			state.put("query", queryText);
			state.put("projection", projectionText);
			state.put("sort", sortText);
			state.put("limit", limitCount);
			state.put("skip", skipCount);
			
		}
		if (matchCaseButton != null) {
			state.put("matchCase", matchCaseButton.getSelection());
		}
		if (regexButton != null) {
			state.put("regex", regexButton.getSelection());
		}
		// "<all databases>" and the no-databases placeholder name no database that could be asked
		if (database != null && collection != null && !allDatabasesLabel.equals(database) && !noDatabasesLabel.equals(database)) {
			state.put("isTimeSeries", booleanToString(isTimeSeriesCollection(database, collection)));
		}
		return state;
	}
	
	@Override
	public TabState getState() {
		return saveState();
	}

    /**
     * Formats the matched node with a new DocumentFormatter on each call.
     */
    private static String formatValue(QueryResultRow row) {
        DocNode sec = row.getNode();
        return new DocumentFormatter().format(sec);
    }

    /**
     * Joins the node's path names with dots for the Path column.
     */
    private static String formatPath(QueryResultRow row) {
        return StringUtils.join(row.getNode().getPathNames(), (String)".");
    }

}
