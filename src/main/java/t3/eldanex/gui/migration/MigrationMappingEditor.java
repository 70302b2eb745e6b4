/*
 * Editor composite for one export unit that migrates a source collection into SQL tables or a SQL
 * file. A toolbar of mapping actions sits beside a target panel that a StackLayout switches
 * between database and file input. Below it, a vertical split holds a scrolled area with the
 * mapping tree and the incremental panel, and a SQL preview underneath. Session and option
 * listeners refresh the target view, reapply the SQL format and drop revert state. Replacing the
 * root goes through addMapping, then reloadMappings, which requeries preview rows and moves the
 * change listener to the new root. Export callbacks store revert statements, which the undo item
 * replays to a script file or the target connection on a background thread.
 */
package t3.eldanex.gui.migration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import convert.veltavio.DatabaseException;
import t3.veltavio.connection.SqlConnection;
import app.utils.NamedThread;
import app.utils.SqlExportFactory;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.export.incremental.IncrementalPanel;
import app.utils.gui.ClosableTab;
import app.utils.gui.ColorUtils;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ActiveOperation;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.sqlexport.ExportOption;
import app.utils.sqlexport.RecordSessionContext;
import app.utils.sqlexport.SQLFORMAT;
import app.utils.sqlexport.SessionProperty;
import app.utils.sqlexport.MigrationJob;
import app.utils.sqlexport.ExportUnit;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.MappingChangeListener;
import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * This class is responsible for defining all parts of the migration process.
 */
public class MigrationMappingEditor extends Composite implements ClosableTab {
	
	/** The export session. */
	final ExportUnit exportSession;
	
	/** Provides the source connection and the target database connection. */
	final MigrationToSqlTab2 connectionContext;	
	
	/** The current job if the export is running. */
	private RecordSessionContext exportJob;
	
	/** Statements collected by the last export. If this is not null and not empty, a revert is possible. */
	private List lastExportStatements;
	
	/**
	 * Shows databaseTargetPanel when the ExportToServer option is set and filePathTargetPanel
	 * otherwise; showTargetPanel sets its topControl.
	 */
	private StackLayout targetStackLayout;
	private Composite targetContainer;
	private Composite databaseTargetPanel;
	private Composite filePathTargetPanel;
	/**
	 * Picks one of connectHintPanel, selectDatabaseHintPanel or databaseNamePanel;
	 * updateDatabaseTargetView sets its topControl from the target database name and the
	 * connection state.
	 */
	private StackLayout databaseStackLayout;
	private Composite databaseContainer;
	private Composite connectHintPanel;
	private Composite selectDatabaseHintPanel;
	private Composite databaseNamePanel;
	private Label databaseNameLabel;
	private StyledText changeDatabaseLink;
	private PlaceholderTextField filePathField;
	private MappingTreeViewer mappingTreeViewer;
	/**
	 * Package-private so toolbar listeners can reach it; updateToolbarState asks it whether each
	 * action is currently possible for the tree selection.
	 */
	MappingActions mappingActions;
	/**
	 * Enabled and disabled together by updateToolbarState after every selection or mapping change.
	 */
	private ToolItem addChildItem;
	private ToolItem addSiblingItem;
	private ToolItem removeItem;
	private ToolItem editItem;
	/**
	 * Check-style item whose pressed state and icon mirror whether the selected mapping is
	 * included.
	 */
	ToolItem includeItem;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	/**
	 * Disabled while an export runs (startExport) and enabled again by onExportDone,
	 * onExportFailed or any target change through refreshTargetState.
	 */
	private ToolItem runItem;
	/**
	 * Enabled only while lastExportStatements is non-null and non-empty; setRevertStatements and
	 * clearRevertState keep the two in step.
	 */
	private ToolItem undoItem;
	
	/**
	 * Assigned after exportPanel in buildLayout, so the callbacks handed to exportPanel read this
	 * field when they run rather than when they are built.
	 */
	private SqlPreviewComposite mappingDetails;
	/**
	 * The exact listener instance attached to the current root mapping, kept so
	 * unregisterMappingListener can remove that same instance.
	 */
	private MappingChangeListener mappingChangeListener;
	private ScrolledComposite mappingScroll;
	private IncrementalPanel exportPanel;
	
	/**
	 * One cursor shared by the three link texts; each link's dispose listener frees it only if it
	 * is not yet disposed, so the first link disposed releases it for all three.
	 */
	private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);	
	
	/**
	 * Listeners are attached to the session before the widgets exist and are detached again in the
	 * dispose listener registered at the end.
	 */
	public MigrationMappingEditor(Composite parent, ExportUnit exportSession, MigrationToSqlTab2 connectionContext) {
		super(parent, SWT.NONE);
		
		// listens for settings changes which may affect the view
		this.exportSession = exportSession;
		// Kept in a local variable so the dispose listener removes this same object; a fresh
		// method reference would be a separate instance that removal might not match.
		Consumer<SessionProperty> sessionListener = this::onTargetChanged;
		this.exportSession.addListener(sessionListener);
		
		Consumer<ExportOption> optionListener = this::onExportOptionChanged;
		this.exportSession.getOptions().addSettingListener(optionListener);	
		this.connectionContext = connectionContext;
		 
		// build and layout
		buildLayout();
		
		// clean up listeners
		addDisposeListener(event -> {
			// Detaches the tree from the model before the mapping listener is taken off the root
			// the session still holds.
			mappingTreeViewer.setRootMapping(null);
			unregisterMappingListener();
			exportSession.removeListener(sessionListener);
			exportSession.getOptions().removeSettingListener(optionListener);
		});
	}
	
	public ExportUnit getExportSession() {
		return exportSession;
	}
	
	/**
	 * Builds controls and layout of this composite.
	 */
	private void buildLayout() {
		// Painting is suspended while all children are created and is turned back on as the last
		// step of this method.
		setRedraw(false);
		setLayout(GridLayoutBuilder.createPadded().margins(8, 8, 5, 8).build());
		
		// toolbar
		buildToolbar(this);
		
		// sash to split
		SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
		splitPane.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
		splitPane.setSashWidth(SwtUtils.scale(8));
		
		// scrolled comp for mappings
		mappingScroll = new ScrolledComposite(splitPane, SWT.V_SCROLL);
		mappingScroll.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).spacing(0, 0).build());
		mappingScroll.setLayoutData(GridDataBuilder.create().grab(true, false).minSize(splitPane.getSashWidth(), 600).build());
		mappingScroll.setExpandHorizontal(true);
		mappingScroll.setExpandVertical(true);
		
		Label lb = new Label(mappingScroll, SWT.NONE);
		lb.setText("pega");
		
		Composite scrollContent = new Composite(mappingScroll, SWT.NONE);
		scrollContent.setLayout(GridLayoutBuilder.createFill().build());
		scrollContent.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
		mappingScroll.setContent(scrollContent);
		// Each resize recomputes the minimum size from the current client width and panel height.
		mappingScroll.addListener(SWT.Resize, event -> updateScrollSize());
		
		// Binds the new-mapping command to onNewMapping; the table is attached to the tree below,
		// so the shortcut works while the tree has focus.
		ShortcutTable shortcuts = new ShortcutTable();
		shortcuts.createForBinding(CommandId.MIGRATION_TO_SQL_NEW_MAPPING).bindRunnable(this::onNewMapping);
		
		// viewers left
		mappingTreeViewer = new MappingTreeViewer(scrollContent, SWT.NONE);
		ShortcutListeners.attach(mappingTreeViewer.getViewer().getTree(), shortcuts);
		
		mappingTreeViewer.getViewer().addSelectionChangedListener(event -> onMappingSelectionChanged());
		mappingTreeViewer.setLayoutData(GridDataBuilder.createFill().grab(true, true).hint(-1, 250).build());
		// Wraps the tree viewer; updateToolbarState and the toolbar listeners use it to test and
		// perform mapping actions.
		mappingActions = new MappingActions(mappingTreeViewer);
		
		// The panel receives loadMappingsFromServer as its reload action, followed by three
		// callbacks: relayout both composites and recompute the scroll size; push current
		// incremental options to the preview; and return the field paths of the preview's root
		// nodes.
		exportPanel = new IncrementalPanel(scrollContent, exportSession, this::loadMappingsFromServer, exportSession.isIncremental(), false, () -> { 
			this.mappingScroll.layout(true, true);
			this.layout(true, true);
			updateScrollSize();
		}, () -> {
			// sqlExportOnly is true unless the session is incremental and the registry holds an
			// active operation for this session id; only in that case is the options map replaced
			// by that operation's options, otherwise an empty map is sent.
			boolean sqlExportOnly = !getExportSession().isIncremental() || ActiveOperationRegistry.getInstance().get(getExportSession().getId()) == null;
			Map optionsMap = new HashMap();
			if (getExportSession().isIncremental() && ActiveOperationRegistry.getInstance().get(getExportSession().getId()) != null) {
				optionsMap = ActiveOperationRegistry.getInstance().get(getExportSession().getId()).getOptions();
			}
			mappingDetails.updateOptions(sqlExportOnly, optionsMap);
		}, () -> {
			// collect the field paths of all root nodes in the preview
			Set<String> selectedPaths = new LinkedHashSet();
			for (RootNode node: (List<RootNode>) mappingDetails.getRootNodes()) {
				Set<String> s = SqlExportFactory.getPaths(node);
				selectedPaths.addAll(s);
			}
			return selectedPaths;
		});
		
		// The incremental monitor panel is visible only when the session's options are
		// incremental.
		setMonitorVisible(exportSession.getOptions().isIncremental());
		
		// Same test as in the options callback above, computed once here to give the preview its
		// initial state.
		boolean sqlExportOnly = !getExportSession().isIncremental() || ActiveOperationRegistry.getInstance().get(getExportSession().getId()) == null;
		Map optionsMap = new HashMap();
		if (getExportSession().isIncremental() && ActiveOperationRegistry.getInstance().get(getExportSession().getId()) != null) {
			optionsMap = ActiveOperationRegistry.getInstance().get(getExportSession().getId()).getOptions();
		}
		// mapping details
		mappingDetails = new SqlPreviewComposite(splitPane, SWT.NONE, sqlExportOnly, optionsMap);
		mappingDetails.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());			
		
		// Deferred so the scroll size is computed after the first layout, when the panel has a
		// real height.
		SwtUtils.asyncExec(this, this::updateScrollSize); 
		setRedraw(true);
	}
		
	/**
	 * Returns early when the scroll area is disposed or exportPanel is not yet assigned or
	 * disposed, e.g. when exportPanel's own relayout callback fires first.
	 */
	public void updateScrollSize() {
		if (SwtUtils.isDisposed(mappingScroll)) {
			return;
		}
		if (exportPanel == null || SwtUtils.isDisposed(exportPanel.getContent())) {
			return;
		}
		int width = mappingScroll.getClientArea().width;
		// Matches the 250 pixel height hint given to the tree; with a panel 180 pixels tall the
		// minimum height becomes 250 + 180 + 20 = 450.
		int mappingTreeHeight = 250;
		int panelHeight = exportPanel.getContent().getSize().y;
		int margin = 20;
		mappingScroll.setMinSize(width, mappingTreeHeight + panelHeight + margin);
	}

	/**
	 * Reloads the mappings (from the server if requested), applies the target settings
	 * and clears the revert state.
	 */
	public void initialize(boolean updateData) {
		// The load may finish later on a posted callback, while target settings and the revert
		// reset apply at once to the root the session currently holds.
		loadMappingsAsync(updateData); // check if the connection is connected and then load the data if reload == true
		applyTargetSettings();
		clearRevertState();
		
		// Posted so selection and focus happen after the current event has been handled and the
		// tree has been filled.
		SwtUtils.asyncExec(mappingTreeViewer, () -> {
			mappingTreeViewer.selectFirst();
			mappingTreeViewer.setFocus();
		});
	}
	
	/**
	 * Returns true for every value of fixProblems, so this tab never blocks closing.
	 */
	@Override
	public boolean canClose(boolean fixProblems) {
		return true;
	}
	
	private void buildToolbar(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns: the tool bar on the left and the target panel, built at the end of this
		// method, on the right.
		panel.setLayout(GridLayoutBuilder.create().spacing(5, 0).marginSize(0, 0).columns(2).build());
		panel.setLayoutData(GridDataBuilder.create().align(4, SWT.CENTER).grab(true, false).build());
		
		ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(panel);
		toolbar.setLayout(GridLayoutBuilder.createFill().build());
		toolbar.setLayoutData(GridDataBuilder.createFill().grab(false, false).build());
		
		// The new-mapping item is not kept in a field and is never disabled by updateToolbarState.
		ToolItem ti = new ToolItem(toolbar, SWT.PUSH);
		ti.setImage(ImageRegistry.get(IconName.File));
		ShortcutBinder.setTooltipDefault(ti, "New mapping", CommandId.MIGRATION_TO_SQL_NEW_MAPPING);
		ti.addSelectionListener(new NewMappingListener(this));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		addChildItem = new ToolItem(toolbar, SWT.PUSH);
		addChildItem.setImage(ImageRegistry.get(IconName.AddChildMapping));
		ShortcutBinder.setTooltipDefault(addChildItem, "Add child mapping to selection", CommandId.MIGRATION_TO_SQL_ADD_CHILD);
		addChildItem.addSelectionListener(new ToolbarSelectionListener(this));
		addSiblingItem = new ToolItem(toolbar, SWT.PUSH);		
		addSiblingItem.setImage(ImageRegistry.get(IconName.AddSiblingMapping));
		ShortcutBinder.setTooltipDefault(addSiblingItem, "Add sibling mapping to selection", CommandId.MIGRATION_TO_SQL_ADD_SIBLING);
		addSiblingItem.addSelectionListener(new AddSiblingListener(this));
		
		removeItem = new ToolItem(toolbar, SWT.PUSH);
		removeItem.setImage(ImageRegistry.get(IconName.Delete));
		ShortcutBinder.setTooltipDefault(removeItem, "Remove the selected mapping(s)", CommandId.GENERAL_REMOVE_ITEM);
		removeItem.addSelectionListener(new RemoveMappingListener(this));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		editItem = new ToolItem(toolbar, SWT.PUSH);
		editItem.setImage(ImageRegistry.get(IconName.Edit));
		ShortcutBinder.setTooltipDefault(editItem, "Edit the selected mapping", CommandId.MIGRATION_TO_SQL_EDIT_MAPPING);
		editItem.addSelectionListener(new EditMappingListener(this));
		
		// SWT.CHECK gives the item a pressed state, which updateToolbarState sets from the
		// selected mapping.
		includeItem = new ToolItem(toolbar, SWT.CHECK);
		includeItem.setImage(ImageRegistry.get(IconName.IncludeMapping));
		ShortcutBinder.setTooltipDefault(includeItem, "Include or exclude the selected mapping(s)", CommandId.MIGRATION_TO_SQL_TOGGLE_MAPPING);
		includeItem.addSelectionListener(new ToggleMappingListener(this));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		moveUpItem = new ToolItem(toolbar, SWT.PUSH);
		moveUpItem.setImage(ImageRegistry.get(IconName.MoveUp));
		ShortcutBinder.setTooltipDefault(moveUpItem, "Move the selected mapping up", CommandId.MIGRATION_TO_SQL_MOVE_UP);
		moveUpItem.addSelectionListener(new MoveUpListener(this));
		moveDownItem = new ToolItem(toolbar, SWT.PUSH);
		moveDownItem.setImage(ImageRegistry.get(IconName.MoveDown));
		ShortcutBinder.setTooltipDefault(moveDownItem, "Move the selected mapping down", CommandId.MIGRATION_TO_SQL_MOVE_DOWN);
		moveDownItem.addSelectionListener(new MoveDownListener(this));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		runItem = new ToolItem(toolbar, SWT.PUSH);		
		runItem.setImage(ImageRegistry.get(IconName.Run));
		runItem.setToolTipText("Run monitored export (with logs and option to revert)");
		runItem.addSelectionListener(new RunExportListener(this));
		
		undoItem = new ToolItem(toolbar, SWT.PUSH);		
		undoItem.setImage(ImageRegistry.get(IconName.Undo));
		undoItem.setToolTipText("Revert most recent monitored export");
		// Starts disabled; only setRevertStatements enables it once an export has left statements
		// to revert.
		undoItem.setEnabled(false);
		undoItem.addSelectionListener(new UndoExportListener(this));
		
		new ToolItem(toolbar, SWT.SEPARATOR);
		
		buildTargetPanel(panel);
	}
	
	/**
	 * Creates two panels which are part of a stack in the toolbar. One only shows the file path related input.
	 * The other only shows database related input. Selection is only active in one at a time.
	 */
	private void buildTargetPanel(Composite parent) {
		// Holds targetContainer, whose StackLayout shows only its topControl, so the database and
		// file panels occupy the same space.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		panel.setLayoutData(GridDataBuilder.create().align(4, SWT.CENTER).grab(true, false).build());
		
		// target container manages its own two different panels in a StackLayout
		targetContainer = new Composite(panel, SWT.NONE);
		targetStackLayout = new StackLayout();
		targetContainer.setLayout(targetStackLayout);
		targetContainer.setLayoutData(GridDataBuilder.create().align(4, SWT.CENTER).grab(true, false).build());		
		
		databaseTargetPanel = new Composite(targetContainer, SWT.NONE);
		databaseTargetPanel.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).spacing(5, 0).build());
		Label label = new Label(databaseTargetPanel, SWT.NONE);
		label.setText("Target Database: ");
		
		databaseContainer = new Composite(databaseTargetPanel, SWT.NONE);
		databaseContainer.setLayout(GridLayoutBuilder.create().build());
		databaseContainer.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
		databaseStackLayout = new StackLayout();
		// This second setLayout replaces the grid layout set just above; the three hint and name
		// panels are stacked.
		databaseContainer.setLayout(databaseStackLayout);
		// The braces after each panel are plain blocks that scope that panel's local variables.
		connectHintPanel = new PanelComposite(databaseContainer, SWT.NONE); {
			connectHintPanel.setLayout(GridLayoutBuilder.create().build());
			connectHintPanel.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
			final String connectHint = "Connect a server on the overview tab ...";
			final StyledText cLabel = new StyledText(connectHintPanel, SWT.NONE);
			cLabel.setText(connectHint);
			cLabel.setEditable(false);
			cLabel.setBackground(connectHintPanel.getBackground());
			cLabel.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			final StyleRange style = new StyleRange();
			style.start = 0;
			// The style range spans the whole hint, so the entire text is underlined like a link.
			style.length = connectHint.length();
			style.underline = true;
			cLabel.setStyleRange(style);
			cLabel.addMouseListener(new TabRestoreMouseListener(this));
			cLabel.setCursor(handCursor);
			// Each link disposes the shared hand cursor on its own disposal, guarded by isDisposed
			// so it is not freed twice.
			cLabel.addDisposeListener(e -> {
				if (!handCursor.isDisposed()) {
					handCursor.dispose();
				}
			});
		}
		selectDatabaseHintPanel = new PanelComposite(databaseContainer, SWT.NONE); {
			selectDatabaseHintPanel.setLayout(GridLayoutBuilder.create().build());
			selectDatabaseHintPanel.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
			final String selectDBHint = "Select a target database ...";
			final StyledText tLabel = new StyledText(selectDatabaseHintPanel, SWT.NONE);
			tLabel.setText(selectDBHint);
			tLabel.setEditable(false);
			tLabel.setBackground(selectDatabaseHintPanel.getBackground());
			tLabel.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			final StyleRange style = new StyleRange();
			style.start = 0;
			style.length = selectDBHint.length();
			style.underline = true;
			tLabel.setStyleRange(style);				
			tLabel.addMouseListener(new MouseUpHandler(this));				
			tLabel.setCursor(handCursor);
			tLabel.addDisposeListener(e -> {
				if (!handCursor.isDisposed()) {
					handCursor.dispose();
				}
			});
		}
		databaseNamePanel = new PanelComposite(databaseContainer, SWT.NONE); {
			Composite dbComp = databaseNamePanel;
			dbComp.setLayout(GridLayoutBuilder.create().columns(4).build());
			dbComp.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());				
			
			// database icon
			Label imageLabel = new Label(dbComp, SWT.NONE);
			imageLabel.setImage(ImageRegistry.get(IconName.Database));
			
			// show database name and 'change' button
			databaseNameLabel = new Label(dbComp, SWT.NONE);
			// Placeholder text; updateDatabaseTargetView replaces it as soon as a target database
			// name is set.
			databaseNameLabel.setText("<database name goes here>");
			// change database label
			changeDatabaseLink = new StyledText(dbComp, SWT.NONE);
			final String cDLabel = "(change)";
			changeDatabaseLink.setText(cDLabel);
			changeDatabaseLink.setEditable(false);
			changeDatabaseLink.setBackground(dbComp.getBackground());
			changeDatabaseLink.setForeground(Theme.getColor("links", ColorUtils.rgb(68, 128, 234)));
			final StyleRange style = new StyleRange();
			style.start = 0;
			style.length = cDLabel.length();
			style.underline = true;
			changeDatabaseLink.setStyleRange(style);
			// The listener is given the outer target panel as well as this editor.
			changeDatabaseLink.addMouseListener(new ChangeDatabaseListener(this, panel));
			changeDatabaseLink.setCursor(handCursor);
			changeDatabaseLink.addDisposeListener(e -> {
				if (!handCursor.isDisposed()) {
					handCursor.dispose();
				}
			});
		}
		filePathTargetPanel = new Composite(targetContainer, SWT.NONE);
		filePathTargetPanel.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0, 2, 0).marginSize(0,0).spacing(5, 0).build());					
		label = new Label(filePathTargetPanel, SWT.NONE);
		label.setText("Target File: ");
		// Read once here; the supplier passed below returns this initial value, not later edits.
		final String filePath = StringUtils.trimToEmpty(exportSession.getTargetFilePath());
		this.filePathField = new PlaceholderTextField(filePathTargetPanel,
			(Consumer<String>) exportSession::setTargetFilePath,
			() -> { connectionContext.chooseExportFile(exportSession); return null; },  () -> filePath); {
			filePathField.disableValidation();
			// Separator built from the initial path's extension, e.g. "out/data.sql" gives ".sql".
			filePathField.setSeparator("." + FilenameUtils.getExtension(filePath));
	    }
		
		// Selects the initial target panel from the current ExportToServer option.
		showTargetPanel();
	}
	
	/**
	 * Toolbar state is refreshed for any selection; the details view changes only when a mapping
	 * is selected, so clearing the selection leaves the last mapping shown.
	 */
	private void onMappingSelectionChanged() {
		updateToolbarState();
		final FieldMapping node = mappingTreeViewer.getSelectedMapping();
		if (node != null) {
			mappingDetails.showMapping(node);
		}
	}
	
	/**
	 * Any change of target invalidates the last export's revert statements and allows a new run.
	 */
	private void refreshTargetState() {
		clearRevertState();	
		enableRunButton();
	}

	/**
	 * Only TargetDatabase and TargetFilePath are handled; every other session property is ignored
	 * here.
	 */
	private void onTargetChanged(SessionProperty o) {
		if (SessionProperty.TargetDatabase.equals(o)) {
			updateDatabaseTargetView();
			refreshTargetState();
		} else if (SessionProperty.TargetFilePath.equals(o)) {
			updateFileTargetView();
			refreshTargetState();
		}
	}
	
	/**
	 * Refresh the whole mapping tree.
	 */
	public void reloadMappings() {
		// The listener comes off the root before the rebuild and is put back at the end, so the
		// refresh calls below do not fire onMappingsChanged on the old registration.
		unregisterMappingListener();
		
		final CollectionMapping root = exportSession.getRootMapping();
		String minModVal = null;
		ActiveOperation exportSettings = null;
		if (getExportSession().isIncremental()) {
			minModVal = exportSession.getMinModValue();
			exportSettings = ActiveOperationRegistry.getInstance().get(exportSession.getId());
		}
		List list = Collections.emptyList();
		CollectionScanner collectionScanner = new CollectionScanner(this);
		// Runs the preview query on the calling thread; the min-mod value and active operation are
		// passed only for incremental sessions and are null otherwise.
		list = collectionScanner.queryPreviewDocuments(getConnection(), exportSession.getDatabaseName(), exportSession.getCollectionName(), minModVal, exportSettings);
		mappingDetails.setPreviewRows(list);
		mappingTreeViewer.getViewer().refresh();
		// Tree and preview receive the same root object, so edits in either act on one model.
		mappingTreeViewer.setRootMapping(root);
		mappingDetails.setRootMapping(root);
		mappingDetails.enableRedraw();
		// The second argument is true only when the session holds a root mapping.
		mappingDetails.refreshPreview(true, root != null);
		mappingTreeViewer.selectFirst();		

		registerMappingListener();
	}

	/**
	 * ExportToServer swaps panels and reapplies the format; TargetConnectionId changes where
	 * metadata comes from, so the format is reapplied; TargetDirectoryPath only refreshes the file
	 * view; IncrementalOptions updates the preview without resetting the revert state.
	 */
	private void onExportOptionChanged(ExportOption o) {
		if (ExportOption.ExportToServer.equals(o)) {
			showTargetPanel();
			applyTargetSettings();
			refreshTargetState();
		} else if (ExportOption.TargetConnectionId.equals(o)) {
			updateDatabaseTargetView();
			applyTargetSettings();
			refreshTargetState();
		} else if (ExportOption.TargetDirectoryPath.equals(o)) {
			updateFileTargetView();
			refreshTargetState();
		} else if (ExportOption.TargetSqlFormat.equals(o)) {
			applyTargetSettings();	
			refreshTargetState();
		} else if (ExportOption.IncrementalOptions.equals(o)) {
			boolean sqlExportOnly = !getExportSession().isIncremental() || ActiveOperationRegistry.getInstance().get(getExportSession().getId()) == null;
			Map optionsMap = new HashMap();
			if (getExportSession().isIncremental() && ActiveOperationRegistry.getInstance().get(getExportSession().getId()) != null) {
				optionsMap = ActiveOperationRegistry.getInstance().get(getExportSession().getId()).getOptions();
			}
			mappingDetails.updateOptions(sqlExportOnly, optionsMap);
		}
	}
	
	/**
	 * The panel about to be shown is refreshed first, so it never appears with stale content.
	 */
	private void showTargetPanel() {
		if (exportSession.getOptions().isExportToServer()) {
			updateDatabaseTargetView();
			targetStackLayout.topControl = this.databaseTargetPanel;
		} else {
			updateFileTargetView();
			targetStackLayout.topControl = this.filePathTargetPanel;
		}
		// A StackLayout only shows a new topControl after a layout pass.
		targetContainer.layout(true, true);
	}
	
	/**
	 * With a target name set, the name panel shows, and the change link shows only when connected;
	 * with a blank name, a connected target shows the select hint and an unconnected one the
	 * connect hint.
	 */
	private void updateDatabaseTargetView() {
		final SqlConnection connection = getDatabaseConnection();
		final boolean connected = connection != null && !connection.isClosed();
		if (StringUtils.isNotBlank(exportSession.getTargetDatabase())) {
			databaseNameLabel.setText(exportSession.getTargetDatabase());
			changeDatabaseLink.setVisible(connected);
			databaseStackLayout.topControl = databaseNamePanel;
		} else {
			if (connected) {
				databaseStackLayout.topControl = selectDatabaseHintPanel;
			} else {
				databaseStackLayout.topControl = connectHintPanel;
			}
		}
		databaseContainer.layout(true, true);
	}
	
	private void updateFileTargetView() {
		String filePath = StringUtils.trimToEmpty(exportSession.getTargetFilePath());
		// Text is written only when it differs, so an unchanged path leaves the field as the user
		// left it.
		if (!filePath.equals(this.filePathField.getText())) {
			this.filePathField.setText(filePath);
		}
		exportSession.getOptions().getTargetDirectory();
	}
	
	final void updateToolbarState() {
		this.addChildItem.setEnabled(mappingActions.canAddChild());
		this.addSiblingItem.setEnabled(mappingActions.canAddSibling());
		this.removeItem.setEnabled(mappingActions.canRemove());
		this.editItem.setEnabled(mappingActions.canEdit());
		this.moveUpItem.setEnabled(mappingActions.canMoveUp());
		this.moveDownItem.setEnabled(mappingActions.canMoveDown());
	
		// Selection and icon follow isIncluded, while enablement is decided separately by
		// canToggleInclude.
		final boolean active = mappingActions.isIncluded();
		this.includeItem.setSelection(active);
		this.includeItem.setImage(ImageRegistry.get(active ? IconName.IncludeMappingToggled : IconName.IncludeMapping));
		boolean valid = mappingActions.canToggleInclude();
		this.includeItem.setEnabled(valid);
	}	
	
	private OpenConnection getConnection() {
		return connectionContext.getSourceConnection();
	}
	
	private SqlConnection getDatabaseConnection() {
		return connectionContext.getTargetConnection();
	}	
	
	/**
	 * Applies the SQL format of the export target to the root mapping and refreshes the tree.
	 * For a database target the metadata of the target connection is taken into account.
	 */
	private void applyTargetSettings() {
		// Without a root mapping there is nothing to format, and the tree is not refreshed.
		final CollectionMapping collection = exportSession.getRootMapping();
		if (collection == null) {
			return;
		}
		// Metadata is fetched only for a server export with a target connection; file targets
		// resolve the format with null metadata.
		DatabaseMetaData metaData = null;
		if (exportSession.getOptions().isExportToServer()) {
			final SqlConnection connection = getDatabaseConnection();
			if (connection != null) {
				metaData = connection.getMetaData();
			}
		}
		collection.getExportOptions().getSqlFormatOption().set(SQLFORMAT.resolve(exportSession.getOptions().getTargetSqlFormat(), metaData));
		// The root is refreshed first so the viewer refresh reflects the newly resolved format.
		collection.refresh();
		mappingTreeViewer.getViewer().refresh();
	}
	
	private void applyOptions(Map options) {
		final CollectionMapping collection = exportSession.getRootMapping();
		collection.applyOptions(options);	
	}
	
	/** 
	 * Scans the source collection on the server, shows the preview rows and sets a copy of the current root mapping.
	 */
	private void loadMappingsFromServer() {
		// Returns without changes when there is no source connection, unlike loadMappingsAsync it
		// does not test isConnected.
		final OpenConnection connection = getConnection();
		if (connection == null) {
			return;
		}
		final String db = exportSession.getDatabaseName();
		final String collection = exportSession.getCollectionName();
		String minMod = null;
		ActiveOperation exportSettings = null;
		if (getExportSession().isIncremental()) {
			minMod = exportSession.getMinModValue();
			exportSettings = ActiveOperationRegistry.getInstance().get(exportSession.getId());
		}
		List mappings = new CollectionScanner(this).queryPreviewDocuments(connection, db, collection, minMod, exportSettings);
		mappingDetails.setPreviewRows(mappings);
		// A copy is installed, so the tree gets a new root object; addMapping then runs
		// reloadMappings, which queries the preview rows again.
		addMapping(exportSession.getRootMapping().copy());
	}	

	/** 
	 * If requested and connected, scans the source collection in the background and, when complete,
	 * shows the preview rows and sets the root mapping updated with the scanned schema.
	 * Otherwise the current root mapping is set again.
	 */
	void loadMappingsAsync(boolean load) {
		// Scans only when a load is requested and the source connection is connected; the scan
		// reads at most PREVIEW_LIMIT documents.
		final OpenConnection connection = getConnection();
		if (load && connection != null && connection.isConnected()) {
			final String db = exportSession.getDatabaseName();
			final String collection = exportSession.getCollectionName();
			int limit = CollectionScanner.PREVIEW_LIMIT;
			ActiveOperation exportSettings = null;
			String minMod = null;
			if (getExportSession().isIncremental()) {
				minMod = exportSession.getMinModValue();
				exportSettings = ActiveOperationRegistry.getInstance().get(exportSession.getId());
			}
			new CollectionScanner(this).scanCollection(connection, db, collection, limit, (e, mappingsPreview) -> {
				// The scan result is posted through asyncExec, so the preview and tree are updated
				// on the UI thread.
				SwtUtils.asyncExec(this, () -> {
					mappingDetails.setPreviewRows(mappingsPreview);		
		
					CollectionMapping oldRoot = exportSession.getRootMapping();
					// The current root is combined with the scanned schema, and the result becomes
					// the session's new root.
					final CollectionMapping root = oldRoot.withSchema(e);
					addMapping(root);
				});
			}, minMod, exportSettings);
		} else {
			// Without a scan, the current root is installed again, which rebuilds the tree and the
			// preview from it.
			addMapping(exportSession.getRootMapping());
		}
	}	
	
	public void onNewMapping() {
		final Shell shell = getShell();
		final NewMappingDialog dialog = new NewMappingDialog(shell, getConnection() != null);
		final int result = dialog.open();
		// Only a result of 0 proceeds; any other result leaves the mappings untouched.
		if (result == 0) {
			final SchemaField root = exportSession.getRootMapping().getSchemaField();
			final boolean includeStorageModel = dialog.isIncludeStorageModel();
			final ObjectStorageMode storageMode = dialog.getStorageMode();
			final boolean limit = dialog.isLimited();
			final int limitedRowCount = dialog.getLimitRowCount();
			int depth = dialog.getDepth();
			
			// Without a row limit, the mapping is built from the current root's schema field; with
			// a limit, the collection is first scanned for limitedRowCount documents and the
			// scanned schema is used.
			if (!limit) {
				createMapping(root, includeStorageModel, storageMode, depth);
			} else {
				final OpenConnection connection = getConnection();
				// Returns silently if there is no source connection to scan.
				if (connection == null) {
					return;
				}
							
				final String db = exportSession.getDatabaseName();
				final String collection = exportSession.getCollectionName();
				new CollectionScanner(this)
					.scanCollection(connection, db, collection, limitedRowCount, (schemaField,  mappingsPreview) -> {
					SwtUtils.asyncExec(this, () -> {
							mappingDetails.setPreviewRows(mappingsPreview);		
							createMapping(schemaField, includeStorageModel, storageMode, depth);
					});
				},exportSession.getMinModValue(), ActiveOperationRegistry.getInstance().get(exportSession.getId()));
			}
		}
	}
	
	/**
	 * The root type is cast to IdSchema, and the mapping takes the table prefix from the session
	 * options and the depth chosen in the dialog.
	 */
	private void createMapping(SchemaField root, boolean includeStorageModel, ObjectStorageMode storageMode, int depth) {
		String name = root.getName();
		IdSchema type = (IdSchema) root.getType();
		String tablePrefix = this.getExportSession().getOptions().getTablePrefix();
		CollectionMapping rootMapping = new CollectionMapping(name, type, tablePrefix, depth);
		if (includeStorageModel) {
			rootMapping.setStorageMode(storageMode);
		}
		// The new root must be in the session before applyTargetSettings, because that method
		// reads the root from the session.
		addMapping(rootMapping);
		applyTargetSettings();
	}	
	
	/**
	 * @param rootMapping - mandatory, has to be a CollectionMapping
	 */
	private void addMapping(CollectionMapping rootMapping) {
		// The listener is removed from the old root, then the session is updated because
		// reloadMappings() reads the root from the session, not from a parameter.
		unregisterMappingListener();
		exportSession.setRootMapping(rootMapping);
		reloadMappings();
	}	
	
	/**
	 * A new lambda is created per registration and stored, so the later removal matches it.
	 */
	private void registerMappingListener() {
		final CollectionMapping node = exportSession.getRootMapping();
		if (node != null) {
			mappingChangeListener = (c, v) -> onMappingsChanged();
			node.addChangeListener(mappingChangeListener);
		}
	}
	
	/**
	 * Removes the listener from whatever root the session holds now, so it must run before the
	 * session's root is replaced.
	 */
	private void unregisterMappingListener() {
		final CollectionMapping node = exportSession.getRootMapping();
		if (node != null) {
			node.removeChangeListener(mappingChangeListener);
		}
	}	
	
	/**
	 * Any mapping change re-evaluates the toolbar and refreshes the preview.
	 */
	private void onMappingsChanged() {
		updateToolbarState();
		mappingDetails.refreshPreview(false, true);
	}	
	
	public void setMonitorVisible(boolean visible) {
		if (exportPanel != null) {
			exportPanel.setVisible(visible);
		}
		// The scroll area is relaid out whether or not the panel exists yet.
		this.mappingScroll.layout(true, true);
	}
	
	/**
	 *  Update the UI with export result.
	 */
	public void onExportDone() {
		// The run item is enabled again before the log and the revert state are updated.
		enableRunButton();
		
		if (exportJob != null) {
			final SqlRecordSession.Log infoLog = exportJob.getRecordSession().getLog();
			// The log line is written while holding the log object's monitor.
			synchronized (infoLog) {
				infoLog.info("Export done.");
			}
			
			// export succeeded (completed) - preserve revert statements
			setRevertStatements((List) exportJob.getRevertStatements().get());
		}

		// The source is rescanned after every completed export, then the preview receives the
		// current incremental options.
		loadMappingsAsync(true);
		boolean sqlExportOnly = !getExportSession().isIncremental() 
				|| ActiveOperationRegistry.getInstance().get(getExportSession().getId()) == null; 
				
		Map optionsMap = new HashMap();
		if (getExportSession().isIncremental() && ActiveOperationRegistry.getInstance().get(getExportSession().getId()) != null) {
			optionsMap = ActiveOperationRegistry.getInstance().get(getExportSession().getId()).getOptions();
		}
		// always refresh after successful export
		mappingDetails.updateOptions(sqlExportOnly, optionsMap);
	}
	
	/**
	 * Update the UI with export failure details.
	 */
	public void onExportFailed() {
		// Unlike onExportDone, no reload happens; the revert statements are still kept, so a
		// partial export can be undone.
		enableRunButton();
		
		if (exportJob != null) {
			final SqlRecordSession.Log infoLog = exportJob.getRecordSession().getLog();
			synchronized (infoLog) {
				infoLog.error("Export failed. Please see log for errors.");
			}
			// export failed - but there might be reverts - preserve them
			setRevertStatements((List) exportJob.getRevertStatements().get());
		}
	}

	private void enableRunButton() {
		runItem.setEnabled(true);
	}
	private void disableRunButton() {
		runItem.setEnabled(false);
	}	
	
	/**
	 * runExport may return null, in which case the run item stays enabled and the previous revert
	 * state is kept.
	 */
	final void startExport() {
		this.exportJob = connectionContext.runExport(exportSession, new ExportListener(this));
		if (exportJob != null) {
			disableRunButton();
			// drop the revert statements of a previous export
			clearRevertState();
			// bind the export's record session and settings to the preview
			mappingDetails.bindExport(exportJob.getRecordSession(), exportJob.getSettings(), true);
		}
	}
	
	/**
	 * Null or an empty list disables undo; any other list enables it.
	 */
	private void setRevertStatements(List statements) {
		this.lastExportStatements = statements;
		undoItem.setEnabled(statements != null && !statements.isEmpty());
	}
	
	private void clearRevertState() {
		this.lastExportStatements = null;
		undoItem.setEnabled(false);
	}
	
	/**
	 * The branch follows the current ExportToServer option at the time of the revert.
	 */
	final void revertExport() {	
		if (exportSession.getOptions().isExportToServer()) { 
			revertToServer();
		} else {
			revertToScriptFile();
		}	
	}
	
	/**
	 * Create a file which can be used to revert the last export. This method is called on "Revert" menu action,
	 * running in UI thread. The file is written in a separate thread; when done, a result dialog is shown.
	 */
	private void revertToScriptFile() {
		// Builds the revert file name from the export file name, e.g. directory "/out" with
		// "data.sql" gives "/out/data_revert.sql", while "dump.txt" gives "dump.txt_revert".
		final MigrationJob targetOptions = exportSession.getOptions();
		final String absolutePath = exportSession.getTargetFilePath();
		
		final String exportFileNameOnly = new File(targetOptions.getTargetDirectory(), absolutePath).getPath();
		
		final String revertFileNameOnly;
		if (exportFileNameOnly.endsWith(".sql")) {
			final int firstDot = exportFileNameOnly.lastIndexOf('.');
			revertFileNameOnly = exportFileNameOnly.substring(0, firstDot) + "_revert.sql";
		} else {
			revertFileNameOnly = exportFileNameOnly + "_revert"; 
		}
		
		// A private copy goes to the writer thread before the field is cleared, which also
		// disables undo while writing.
		final List statements = new ArrayList(this.lastExportStatements);
		// clear lastExportStatements
		clearRevertState();
		
		final File revertFile = new File(revertFileNameOnly);
		final PrintStream out;
		try {
			// The file is opened on the UI thread so an open failure is reported at once; only the
			// writing happens on the background thread.
			final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(revertFile));
			out = new PrintStream(outputStream);
		} catch (FileNotFoundException e1) {
			DialogUtils.showError(getShell(), "Error", "The revert script target file could not be opened for writing.", e1);
			return;
		}
		
		final Runnable revertScriptCreator = () -> {
			try {
				final Iterator iterator = statements.iterator();
				while (iterator.hasNext()) {
					out.println(iterator.next());	
				}
				String revertFilePath = revertFile.getAbsolutePath();
				// PrintStream does not throw on write errors; checkError flushes and reports
				// whether any error occurred.
				if (out.checkError()) {
					SwtUtils.asyncExec(this, () -> {
						DialogUtils.showError(getShell(), "Writing Revert Export Script Failed", "An error occurred while writing to file:\n\n'" + revertFilePath + "'");
					});
				} else {
					SwtUtils.asyncExec(this, () -> {
						DialogUtils.showInfo(getShell(), "Writing Revert Export Script Finished", "The revert export script has been written to:\n\n'" + revertFilePath + "'");
					});
				}
			} finally {
				// The stream is closed even if iteration throws.
				out.close();
			}
		};
		
		final NamedThread thread = new NamedThread(revertScriptCreator, "Migration To SQL: Write Revert Script File");
		thread.start();		
	}
	
	/**
	 * Delete all tables which have been created in the last export.
	 */
	private void revertToServer() {
		// Returns silently without a target connection; otherwise the user must confirm before
		// anything is removed.
		final SqlConnection connection = getDatabaseConnection();
		if (connection == null) {
			return;
		}
		
		boolean ok = DialogUtils.confirmOkCancel(getShell(), "Revert Export To Server", "Do you want to delete all tables created with the last live export?");
		if (!ok) {
			return;
		}
		
		// Copied before clearing, so the background thread owns its list and undo is disabled
		// during the revert.
		final List statements = new ArrayList(this.lastExportStatements);
		// clear lastExportStatements
		clearRevertState();		
		
		final RevertProgressDialog dialog = new RevertProgressDialog(this, getShell(), "Revert Export ...", null, "Deleting tables created with the last export ...", 2, new String[0], -1);
		
		final Runnable revertScriptCreator = () -> {
			try {
				// Switches to the export's target database before executing the statements.
				connection.useDatabase(exportSession.getTargetDatabase());

				// The dialog open and the later close are posted the same way, open first.
				SwtUtils.asyncExec(this, dialog::open);
				// execute the statements which restore the database to the state before export 
				connection.executeStatements(statements);
				
				SwtUtils.asyncExec(this, () -> {
					dialog.close();		
					DialogUtils.showInfo(getShell(), "Revert Export To Server Successful", "The last export was successfully reverted.");
				});
			} catch (DatabaseException e) {
				SwtUtils.asyncExec(this, () -> {
					dialog.close();
					DialogUtils.showError(getShell(), "Revert Export To Server Failed", "Reverting the last export failed with an error.", e);
				});
			}

		};
		
		final NamedThread thread = new NamedThread(revertScriptCreator, "Migration To SQL: Revert Live Export");
		thread.start();		
	}
	

	/**
	 * Each root in an array input is refreshed individually; then the whole viewer and the preview
	 * are refreshed whatever the input type.
	 */
	public void refreshAllMappings() {
		Object input = mappingTreeViewer.getViewer().getInput();
		if (input instanceof CollectionMapping[]) {
			for (CollectionMapping mapping: (CollectionMapping[]) input) {
				mappingTreeViewer.refreshMapping(mapping);
			}
		}
		mappingTreeViewer.getViewer().refresh(true);
		mappingDetails.refreshPreview(false, true);
	}
}
