/*
 * A tab for building a JSON import. The user picks a target connection, adds file or clipboard
 * sources with a target database and collection for each, and can turn on JSON validation and
 * field masking. A preview pane shows sample output, and the import can be saved as a task or run.
 * The tab can be made fresh through create, from an existing ImportJob through open, or from saved
 * settings through the package-private constructor. The sources list feeds the SourceTable, and
 * buildImportSources turns it into ImportUnits for validation, preview, saving and running. The
 * initializing flag stops setup work from marking the tab dirty.
 */
package t3.utils.export.ui2;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.OpenTabsManager;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionListener;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.export.ImportJob;
import t3.utils.export.ClipboardSource;
import t3.utils.export.ContentPiece;
import t3.utils.export.FileSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.images.IconName;
import app.utils.gui.ClosableTab;
import app.utils.AppInfo;
import app.utils.Messages;
import app.utils.Feature;
import app.utils.FileType;
import app.utils.SearchableTab;
import app.utils.Refreshable;
import app.utils.CloseEvent;
import app.utils.TabActions;
import app.utils.TabEventListener;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.data.io.source.ImportSourceReader;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;
import app.task.JsonImportTask;
import app.task.AbstractTask;
import app.task.DocumentLoader;
import app.task.DisplayNames;
import t3.tasks.ui.TaskTab;
import app.schedule.ui.EditableTask;
import t3.tasks.editor.EditableTaskBuilder;
import app.schedule.ui.TaskTabHost;
import t3.tasks.ui.TaskToolbarBuilder;
import app.schedule.ui.TaskType;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.UnsavedChangesPrompt;
import t3.utils.nodes.ConnectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDocumentWriter;

/**
 * Auto-save and dirty checking through the interface hooks are both switched off below. Unsaved
 * edits are tracked by this tab's own unsavedChanges field instead, and shown as a trailing
 * asterisk on the tab title.
 */
public final
class JsonImportTab extends ConnectionTab
    implements
    TaskTab,
    TabActions,
    SearchableTab,
    Stateful,
    ClosableTab,
    Refreshable,
    TabEventListener {


    /**
     * A collapsed title bar placed under the main area. showPreview reveals it and hidePreview
     * hides it, and each sets its height hint to match.
     */
    protected Composite previewArea;
    /**
     * A vertical split with sourcePane above and the result pane below. Its weights are set in
     * buildContent.
     */
    protected SplitPane splitter;
    protected Composite sourcePane;
    private TabItemHolder tabItemHolder;
    /**
     * Set to true by updateDirtyIndicator, but only while initializing is false. It is cleared
     * after construction and on save, and it is written to and read from saved settings.
     */
    private boolean unsavedChanges;
    private EditableTask importWizard;
    /**
     * An ordered list shared with the SourceTable. Selected table indices are used directly as
     * indices into this list and into the output of buildImportSources, so the two must stay in
     * the same order.
     */
    private List <ImportSource> sources;
    SourceTable sourceTable;
    /**
     * Copied into every JsonImportUnit built by buildImportSources. The restore constructor copies
     * the checkbox state into it.
     */
    boolean validateJson = false;
    /**
     * The live target connection. When it is null, buildImportSources and saveState fall back to
     * targetConnectionId.
     */
    OpenConnection targetConnection;
    /**
     * Only assigned by the settings-restore constructor. It is used as a fallback id and is given
     * to each newly added source.
     */
    private UUID targetConnectionId;
    private String defaultDatabase;
    String defaultCollection;
    /**
     * True while construction runs and while connect callbacks set the target, so
     * updateDirtyIndicator does not mark the tab dirty for changes made in code.
     */
    private boolean initializing = false;
    DocumentPreview resultView;
    /**
     * The last masking editor opened, together with the source it was opened for. startMaskingJob
     * uses this dialog's result only when the preview is for that same source.
     */
    private FieldMaskingEditorDialog maskingDialog;
    private ImportSource maskingDialogSource;

    private DragAndDropComposite targetSelector;
    private ContentPiece targetCallback;

    /**
     * Registered on the current target connection. When the connection closes, it only detaches
     * itself.
     */
    private final ConnectionListener connectionListener = connection -> onConnectionClosed();

    /**
     * Holds one preview transfer per source, so removing a source can cancel its transfer while it
     * still runs.
     */
    private final Map <ImportSource, DocumentTransfer> runningJobs = new ConcurrentHashMap<>();

    Button validateJsonCheckbox;

    private ImportJob importJob;
    private static final String CONFIG_KEY = "JSONImportTab";

    private
    JsonImportTab( final Composite parent,
        final ContainerTabItem tabItem,
        final OpenConnection connection ) {
        // Each constructor passes through here. The dispose listener detaches the connection
        // listener, so a disposed tab is no longer called back by the connection.
        super( parent, SWT.NONE, connection );
        this.tabItemHolder =
            new TabItemHolder( tabItem );
        addDisposeListener((DisposeEvent e) -> unregisterConnectionListener());

        // Starts with no units. The open constructor replaces this job, and createTask and
        // restoreTableEntries fill in its units.
        this.importJob =
            new ImportJob( Collections.emptyList() );

    }


    /**
     * The tab becomes the tab item's control before initialize runs. The task argument is null, so
     * the wizard has no task id or name until the first save.
     */
    public static JsonImportTab create(Composite parent,
                                       ContainerTabItem tabItem,
                                       OpenConnection connection,
                                       String defaultDatabase,
                                       String defaultCollection) {
        JsonImportTab tab = new JsonImportTab(parent, tabItem, null, connection, defaultDatabase, defaultCollection);
        tabItem.setControl(tab);
        tab.initialize();
        return tab;
    }

    //
    // initialized with a target connection and default namespace
    //
    private JsonImportTab(Composite parent,
                          ContainerTabItem tabItem,
                          JsonImportTask task,
                          final OpenConnection connection,
                          final String defaultDatabase,
                          final String defaultCollection) {
        // Builds all widgets with initializing set. The setTargetConnection call then updates the
        // selector built by buildContent without marking the tab dirty.
        this( parent, tabItem, connection );
        initializing = true;

        sources =
            new ArrayList <>();
        // The default database and collection are stored after the widgets are built. They are
        // read only later, when sources are added.
        buildContent(task);
        this.defaultDatabase = defaultDatabase;
        this.defaultCollection = defaultCollection;
        setTargetConnection(connection);
        // Reset explicitly so a freshly created tab never starts out dirty.
        unsavedChanges = false;
        initializing = false;
    }


    //
    // an "open" from a JsonImportTask into an existing
    // ImportJob
    //
    public static
    JsonImportTab open
        ( final Composite parent,
          final ContainerTabItem tabItem,
          final JsonImportTask task,
          final ImportJob importJob ) {
        // Opens a saved task whose ImportJob is already loaded. The order is the same as in
        // create: set the control first, then initialize.
        JsonImportTab tab =
            new JsonImportTab( parent, tabItem, task, importJob );
        tabItem.setControl(tab);
        tab.initialize();
        return tab;
    }

    private
    JsonImportTab( final Composite parent,
        final ContainerTabItem tabItem,
        final JsonImportTask task,
        final ImportJob importJob ) {


            // Starts with no connection. The target is resolved later, and asynchronously, from
            // the first unit's connection id.
            this( parent, tabItem, (OpenConnection)null );
            this.importJob =
                importJob;

            this.sources =
                new ArrayList <>();


            // Only JsonImportUnit units become table rows, and any other unit kind in the job is
            // skipped. Each source's masking configs get this tab as a listener.
            for( final ImportUnit unit : importJob.getUnits() ) {
                if ( unit instanceof JsonImportUnit) {
                    final ImportSource source =
                        new ImportSource
                            (((JsonImportUnit) unit).getSource(),
                             unit.getTarget().getTargetDatabase(),
                             unit.getTarget().getTargetCollection(),
                             unit.getTarget().getConnectionId(),
                             unit.getTarget().getInsertionMode() )
                            .withMasking( unit.getTarget().getMaskingConfigs() );

                    this.sources.add( source );
                    attachMaskingListener( source.getMaskingConfigs() );
                }
            }


            // Sources are filled in before buildContent, so the SourceTable shows them as soon as
            // it is created.
            buildContent( task );
            if( ! importJob.getUnits().isEmpty() ) {
                // Only the first unit's connection id is used as the target. Inside the callback,
                // initializing is turned on so that setting the connection does not dirty the tab.
                connect(importJob.getUnits().get( 0 ).getTarget().getConnectionId(),
                  connection -> {
                      initializing = true;
                      setTargetConnection( connection );
                      initializing = false;
                  },
                  "target" );
            }
            // Cleared at the end of construction, because setting up the sources must not count as
            // a user edit.
            this.unsavedChanges = false;

    }


    //
    // init from saved settings
    //
    JsonImportTab( final SettingsMap settings,
        TabContext context ) {
        // Delegates to the namespace constructor with no connection and no defaults. The task is
        // looked up by the saved id and name, and it may be null.
        this( (Composite)context.get("parent"),
              (ContainerTabItem)context.get("tabItem"),
              (JsonImportTask)DisplayNames.getInstance().findTask(
                      (UUID)settings.get("taskId"),
                      (String)settings.get("taskName")
              ),
              null,
              null,
              null );


        // Set again because the delegated constructor has already reset initializing to false.
        initializing = true;
        beginRestore();
        // Keeps the saved job id. A tab saved without one gets a new random id.
        if ( settings.get("importJobId") != null ) {
            importJob.setId((UUID)settings.get("importJobId"));
        } else {
            importJob.setId(UUID.randomUUID());
        }

        // The SourceTable already exists at this point, because the delegated constructor built
        // it.
        restoreTableEntries( settings );

        targetConnectionId = (UUID)settings.get("targetConnectionId");

        AbstractTask task = DisplayNames.getInstance().findTask((UUID)settings.get("taskId"),
                                                             (String)settings.get("taskName") );

        // The tab is registered under a task id only when the saved task can still be found.
        if( task != null ) {

            OpenTabsManager.getInstance().register( this,
                                                task.getId() );
        }

        // Reconnects from the saved settings. The callback sets the target with initializing
        // turned on so the tab is not marked dirty.
        restoreConnection( settings, connection -> {
            initializing = true;
            setTargetConnection( connection );
            initializing = false;
        }, "target" );


        // Restores the saved dirty flag after everything else, so the steps above cannot change
        // it.
        restoreUnsavedFlag( settings );

        // Copies the checkbox state into the field so that the widget and validateJson agree after
        // a restore.
        if( validateJsonCheckbox != null) {
            validateJson = validateJsonCheckbox.getSelection();
        }

        initializing = false;
    }

    @Override
    public boolean isAutoSaveEnabled() {
        return false;
    }

    @Override
    public boolean isDirtyCheckEnabled() {
        return false;
    }

    @Override
    public void markDirty() {
        updateDirtyIndicator();
    }

    /**
     * Marks the tab dirty only once. It appends "*" to the title unless the title already ends
     * with one. It returns early, without firing a state change, if the tab item is disposed. In
     * every other case fireStateChanged runs, even when the tab is already dirty or still
     * initializing.
     */
    final void updateDirtyIndicator() {

        final ContainerTabItem t =
            tabItemHolder.getTabItem();

        if ( SwtUtils.isDisposed( t )) {
            return;
        }

        if( ! unsavedChanges &&
            ! initializing ) {
            unsavedChanges =
                true;

            final String oldName = t.getText();

            if( ! oldName.endsWith( "*" )) {
                t.setText(oldName + "*");
            }
        }

        fireStateChanged();
    }

    /**
     * The wizard's validator, where an empty list means the import may proceed. A target
     * connection must exist and still be present in the connection manager's map under its id.
     * Every source is checked for its database name, its collection name and its namespace. Each
     * message is prefixed with the source's text, for example "orders.json: " followed by the
     * message.
     */
    private List collectErrors() {

        final List out =
            new ArrayList<>();

        if( targetConnection == null) {
            out.add("No target connection selected");
        } else {
            if( AppWindow.getInstance().getConnectionManager().getConnections().
                get( this.targetConnection.getId()) == null) {
                out.add("The target connection set for this import operation is no longer " +
                  "saved in the connection manager. Please select a valid MongoDB target " +
                  "connection.");
            }
        }

        if( sources.isEmpty()) {
            out.add("No import sources selected");
        } else {
            for ( ImportSource source : sources) {
                for (String msg : Messages.validateDatabaseName(source.getDatabase(), "target")) {
                    out.add(source.getSource().toString() + ": " + msg);
                }
                for (String msg : Messages.validateCollectionName(source.getCollection(), "target")) {
                    out.add(source.getSource().toString() + ": " + msg);
                }

                Messages.checkNamespace( this.getFileDialogParent(),
                          source.getDatabase(),
                          source.getCollection()).
                    ifPresent( msg ->
                                 out.add(
                                   source.getSource().toString() + ": " + msg ));
            }
        }

        return out;
    }

    /**
     * Widget order matters here. The wizard is built first because the toolbar host needs it. The
     * source pane and result pane go into the splitter, and the collapsed preview bar comes last,
     * directly under the tab.
     */
    private void buildContent(final JsonImportTask importTask) {
        setLayout( GridLayoutBuilder.fillDefaults().create());
        setLayoutData( GridDataBuilder.fillDefaults().grab(true,true).create());

        final UUID importTaskId =
            importTask != null ?
            importTask.getId() :
            null;

        final String importTaskName =
            importTask != null ? importTask.getName() : null;

        final UUID taskFolderId =
            importTask != null ?
            importTask.getFolderId() :
            null;

        // Gives the task editor the validator, a factory that builds the task, handlers for save,
        // run and close, and a dirty check that reads unsavedChanges.
        this.importWizard =
            new EditableTaskBuilder().
                taskId( importTaskId ).
                taskName( importTaskName ).
                folderId( taskFolderId ).
                taskType(TaskType.JSON_IMPORT).
                validator(this::collectErrors).
                shell(getShell()).
                taskFactory(this::createTask).
                onSaved( task -> {
                    // After a save, the tab title becomes the task name, the dirty flag is
                    // cleared, and the tab is registered under the saved task's id.
                    final ContainerTabItem b =
                        this.tabItemHolder.
                            getTabItem();

                    if( SwtUtils.isAlive( b ) ) {
                        b.setText( task.getName() );
                    }

                    this.unsavedChanges =
                        false;

                    OpenTabsManager.getInstance().
                        register( this,
                                               task.getId() );

                    fireStateChanged();
                }).
                onRun(() -> {
                    // The license check counts one unit per source. If the feature check fails,
                    // the run stops with no further message from this code.
                    final int sourceCount =
                        buildImportSources().size();

                    if( LicenseDialogs.checkLicense(
                             getShell(),
                          sourceCount,
                                 JobKind.JOB_EXECUTION ) ) {

                        if( ! AppInfo.checkFeature(
                          getShell(),
                                Feature.IMPORT_FROM_JSON ) ) {
                            return;
                        }

                        //
                        // if the connection isn't connected, reconnect first
                        // and run the task once the connection is back.
                        //

                        if( targetConnection != null &&
                            ! targetConnection.isConnected()) {

                            // When the target is set but disconnected, the run is deferred. It
                            // reconnects first and starts the import inside the callback. With no
                            // target at all, the run goes straight ahead.
                            connect(targetConnection.getId(), connection -> {
                                initializing = true;
                                setTargetConnection( connection );
                                initializing = false;

                                openInTab(importWizard.getTaskName());
                            }, "target" );

                        } else {
                            openInTab(importWizard.getTaskName());
                        }
                    }
                }).
                dirtyCheck( () -> unsavedChanges ).
                closeHandler(this::tryClose).
                tabItem(tabItemHolder).
                build();

        // The top strip holds the task toolbar created from importWizard.
        final Composite top =
            new Composite( this, SWT.NONE );

        top.setLayoutData( GridDataBuilder.fillDefaults().grab(true,false).create());
        top.setLayout( GridLayoutBuilder.swtDefaults().margins( 8, 5 ).create());

        final TaskTabHost tabHost =
            new TaskToolbarBuilder().
                standard().
                create( top, SWT.NONE, this.importWizard );

        SwtUtils.addSeparatorLine( this );

        final Composite tabComposite =
            new Composite( this, SWT.NONE );

        tabComposite.setLayoutData( GridDataBuilder.fillDefaults().grab(true,true).create());
        tabComposite.setLayout( GridLayoutBuilder.fillDefaults().
                          extendedMargins( 8, 8, 5, 8).
                          create());

        // The split pane sits inside tabComposite, so the margins of tabComposite frame both
        // panes.
        this.splitter =
            new SplitPane( tabComposite,
                                    SWT.VERTICAL );

        splitter.setLayoutData
            (GridDataBuilder.fillDefaults().grab(true, true).create());

        sourcePane =
            new Composite( splitter, SWT.NONE );
        sourcePane.setLayout( GridLayoutBuilder.swtDefaults().create());

        tabHost.setActionsVisible(true);

        createTargetSection( sourcePane );
        createValidationSection( sourcePane );

        createSourceToolbar( sourcePane );

        createSourceTable( sourcePane );

        createResultPane( splitter );

        // Gives the source pane 70 of the height and the result pane 30. This only applies while
        // neither pane is maximized.
        splitter.setWeights
                ( new int[] { 70, 30 } );
        splitter.setSashWidth
                ( SwtUtils.scale( 8 ) );

        // The collapsed bar is created hidden. hidePreview leaves both split panes visible, which
        // is the starting layout.
        createCollapsedPreview( this );
        hidePreview();
    }

    /**
     * Runs the import through AppWindow rather than opening a tab. The units are checked first.
     * createTask is called with isNew false, so the current job id is kept.
     */
    private
    void  openInTab( final String name ) {
        final List <ImportUnit> units =
            buildImportSources();

        DocumentLoader.checkImportUnits
          ( getShell(), units );

        final JsonImportTask task =
            createTask( name, false );

        AppWindow.getInstance().runImportJob
            (task.getImportSet(), false );
    }

    /**
     * Maximizes the source pane, which hides the result pane inside the split, and shows the
     * collapsed bar at its natural height. layout(true, true) then lays out all descendants again.
     */
    protected
    void showPreview() {

        splitter.setMaximizedControl(sourcePane);
        ((GridData) previewArea.
                        getLayoutData()).heightHint = SWT.DEFAULT;
        previewArea.setVisible(true);
        layout(true, true);
    }

    /**
     * Brings both split panes back and collapses the bar. Its height hint is set to 0 because SWT
     * GridLayout still gives space to a hidden control unless its size is zeroed or it is
     * excluded.
     */
    protected
    void hidePreview() {

        splitter.setMaximizedControl(null);
        ((GridData) previewArea.
                        getLayoutData()).heightHint = 0;
        previewArea.setVisible(false);
        layout(true, true);
    }

    /**
     * The same kind of mouse listener is attached to the bar, its title and its label, so mouse
     * events on any of them reach this tab. The CollapseUp button has its own selection listener.
     */
    private
    void createCollapsedPreview( final Composite parent ) {

        previewArea =
            new Composite( parent, SWT.NONE );
        previewArea.setLayout(
            GridLayoutBuilder.fillDefaults().
                extendedMargins( 8, 8, 0, 8).
                create());

        previewArea.setLayoutData(
            GridDataBuilder.swtDefaults().
                grab( true, false ).
                align( GridData.FILL,
                                   GridData.CENTER ).
                create());

        previewArea.addMouseListener(
            new HidePreviewMouseListener( this ));

        final Composite outputTitle =
            new Composite( previewArea, SWT.BORDER );

        outputTitle.setLayout(
            GridLayoutBuilder.fillDefaults().
                numColumns( 2 ).
                create());

        outputTitle.setLayoutData(
            GridDataBuilder.swtDefaults().
                grab( true, false ).
                align( GridData.FILL,
                                   GridData.CENTER ).create() );

        outputTitle.addMouseListener(
            new HidePreviewMouseListener( this ));

        final Label label =
           new Label( outputTitle, SWT.NONE );

        label.setText( "Output preview" );

        label.setLayoutData(
            GridDataBuilder.swtDefaults().
                align( GridData.CENTER,
                                   GridData.CENTER ).
                grab( true, false ).
                create());

        label.addMouseListener(
            new HidePreviewMouseListener( this ));

        final ToolBar toolBar =
            (ToolBar) WidgetFactory2.TOOLBAR.
                create( outputTitle );

        final ToolItem maximize =
            new ToolItem
                ( toolBar, SWT.PUSH );

        maximize.setImage
            ( ImageRegistry.getImage( IconName.CollapseUp ));

        maximize.addSelectionListener(
            new HidePreviewListener( this ));
    }

    /**
     * The result pane has a title row that reacts to mouse events and a label that reacts to
     * double-clicks. An ExpandDown button sits in the title row, and the DocumentPreview fills the
     * rest of the pane.
     */
    private
    void createResultPane( final Composite parent ) {

        final Composite container =
            new Composite( parent, SWT.BORDER );

        container.setLayout( GridLayoutBuilder.fillDefaults().create());
        container.setLayoutData(
            GridDataBuilder.swtDefaults().
                grab( true, false).
                align( GridData.FILL,
                                   GridData.CENTER ).
                create());

        final Composite titleComposite =
            new Composite( container,
                                    SWT.NONE );

        titleComposite.setLayout(
            GridLayoutBuilder.fillDefaults().
                numColumns( 2 ).
                extendedMargins( 0,0,0,1).
                create());

        titleComposite.setLayoutData(
             GridDataBuilder.swtDefaults().
                 grab( true,false ).
                 align( GridData.FILL,
                                   GridData.CENTER ).
                 create());

        titleComposite.addMouseListener(
            new ShowPreviewListener( this));

        // Paints a single border line on the title row each time it repaints. The other three
        // flags are off.
        titleComposite.addPaintListener(
            e -> SwtUtils.drawBorders( e.gc,
                                               titleComposite,
                                               false,
                                               true,
                                               false,
                                               false ));

        final Label outputPreviewLabel =
            new Label( titleComposite, SWT.NONE );

        outputPreviewLabel.setText(
            "Output preview")
        ;

        outputPreviewLabel.setLayoutData(
            GridDataBuilder.swtDefaults().
                align( GridData.CENTER,
                                   GridData.CENTER ).
                grab( true, false ).
                create());

        outputPreviewLabel.addMouseListener(
            new ShowPreviewDoubleClickListener( this));

        final ToolBar toolbar =
            (ToolBar)WidgetFactory2.TOOLBAR.create( titleComposite );

        final ToolItem maximizeTool =
            new ToolItem( toolbar, SWT.PUSH );

        maximizeTool.setImage(
            ImageRegistry.getImage( IconName.ExpandDown));

        maximizeTool.addSelectionListener(
            new ExpandPreviewListener( this));

        final Composite comp =
            new Composite( container,
                                    SWT.NONE );

        comp.setLayout( GridLayoutBuilder.swtDefaults().create());
        comp.setLayoutData( GridDataBuilder.fillDefaults().grab(true,true).create());

        this.resultView =
            new DocumentPreview( comp, SWT.NONE );

        resultView.setLayoutData( GridDataBuilder.fillDefaults().grab(true,true).create());
    }

    /**
     * The target selector opens as SELECT_TARGET only when there is no target and no file dialog
     * parent. Otherwise it opens as CHANGE_TARGET. Its label supplier switches it to CHANGE_TARGET
     * as soon as a connection is set.
     */
    private
    void createTargetSection( final Composite parent ) {

        final Label targetLabel =
            new Label( parent, SWT.NONE );

        targetLabel.setText( "Target connection" );

        targetLabel.setFont(JFaceResources.getFontRegistry()
                                      .getBold(JFaceResources.DEFAULT_FONT));

        this.targetCallback =
            new TargetContentPiece( this);

        this.targetSelector =
            new DragAndDropComposite( parent,
                ( targetConnection == null &&
                        getFileDialogParent() == null ) ?
        ComponentActionType.SELECT_TARGET :
        ComponentActionType.CHANGE_TARGET,
        () -> {
            if ( targetConnection != null) {
                targetSelector.setComponent(
                  ComponentActionType.CHANGE_TARGET);

                return new StyledString(targetConnection.getSettings().getDisplayName());
            } else {
                return new StyledString("Select target connection");
            }
        },
        () -> {
            // selectConnection returns null when the user cancels, and then the target is left
            // unchanged.
            OpenConnection conn =
                AppWindow.getInstance().getConnectionManager().
                    selectConnection( false );
            if ( conn != null)
                setTargetConnection( conn);
        },
        (Consumer <List<ConnectionTreeNode>>) dataSource -> {
            // Drops of zero or several nodes are ignored silently. A single node that is not a
            // ConnectionNode gets a warning.
            if ( dataSource.size() != 1)
                return;

            final ConnectionTreeNode o =
              dataSource.get( 0 );
            if( o instanceof ConnectionNode) {

                setTargetConnection( o.getConnection() );

            } else {
                DialogUtils.showWarning( getShell(),
                              "Invalid Import Target",
                              "Selected target must be a connection node" );
            }
        });

        // Sets the content piece only if the selector has not been disposed.
        SwtUtils.runIfAlive( targetSelector,
          ()  -> targetSelector.setContentPiece( targetCallback ));
    }

    /**
     * Moves the close listener from the old connection to the new one. The unregister call must
     * come before the fields change, because it reads targetConnection. The register call must
     * come after. The selector is refreshed, and the tab is then marked dirty unless initializing
     * is set.
     */
    private
    void setTargetConnection
        ( final OpenConnection connection) {

        unregisterConnectionListener();
        this.setConnection(connection);
        this.targetConnection = connection;
        this.onConnectionChanged();
        registerConnectionListener();

        SwtUtils.runIfAlive(
          targetSelector,
          ()  -> this.targetSelector.setContentPiece( targetCallback ));

        updateDirtyIndicator();
    }

    /**
     * Does nothing when there is no target. Each call adds the listener once, so it is paired with
     * an unregister call before every change of target.
     */
    private
    void registerConnectionListener() {

        if( this.targetConnection != null &&
            this.connectionListener != null) {
            targetConnection.addListener(connectionListener);
        }
    }

    private
    void unregisterConnectionListener() {

        if( this.targetConnection != null &&
            this.connectionListener != null) {
            targetConnection.removeListener(connectionListener);
        }
    }

    /**
     * The checkbox starts from validateJson and is bound to the "checkJson" setting. Its help text
     * says clipboard sources are not validated.
     */
    private
    void createValidationSection( final Composite parent ) {
        final Composite checkbox =
            new Composite( parent, SWT.NONE );

        checkbox.setLayoutData( GridDataBuilder.fillDefaults().create());

        checkbox.setLayout(
            GridLayoutBuilder.swtDefaults().
              numColumns( 2 ).
              create());

        validateJsonCheckbox =
            new Button( checkbox, SWT.CHECK );

        validateJsonCheckbox.
            setText( "&Validate JSON before import" );

        validateJsonCheckbox.addSelectionListener
            (new ValidateJsonListener( this ));

        validateJsonCheckbox.setSelection( this.validateJson );

        bindSetting
          (validateJsonCheckbox,
                       "checkJson" );

        SwtUtils.setHelpText( checkbox,
            "Check if a file contains valid JSON data before importing. This will slow " +
            "down the import as the file is scanned twice.\n\nClipboard data will NOT be validated before " +
            "import." );
    }

    /**
     * Adds the toolbar for adding files, removing sources, pasting from the clipboard and opening
     * the masking editor. Each action goes to a listener that takes this tab.
     */
    protected
    void createSourceToolbar( final Composite parent ) {
        SwtUtils.addSeparatorLine( parent );

        final Label labelLeft =
            new Label( parent, SWT.NONE );

        labelLeft.setLayoutData(
            GridDataBuilder.fillDefaults().
                grab( true,false).
                create());

        labelLeft.setText( "Select JSON sources to import:" );

        labelLeft.setFont( JFaceResources.getFontRegistry().
                         getBold( JFaceResources.DEFAULT_FONT ));

        final ToolBar toolBarLeft =
            (ToolBar) WidgetFactory2.TOOLBAR.
                create(parent);

        final ToolItem addSource =
            new ToolItem
                ( toolBarLeft, SWT.PUSH );

        addSource.setImage
            ( ImageRegistry.getImage( IconName.Add ));

        addSource.setText( "Add source" );
        addSource.setToolTipText( "Add Source Files..." );

        addSource.addSelectionListener
            (new AddSourceFilesListener( this ));

        final ToolItem removeSource =
            new ToolItem
                ( toolBarLeft, SWT.PUSH );

        removeSource.setImage
            ( ImageRegistry.getImage( IconName.Remove ));

        removeSource.setText(  "Remove source" );
        removeSource.setToolTipText( "Remove Selected JSON Sources" );

        removeSource.addSelectionListener
            (new RemoveSourcesListener( this ));

        SwtUtils.addSeparator( toolBarLeft );

        final ToolItem clipboard =
             new ToolItem( toolBarLeft, SWT.PUSH );

        clipboard.setImage
            ( ImageRegistry.getImage( IconName.Paste ));

        clipboard.setText( "Paste from clipboard" );
        clipboard.setToolTipText( "Get JSON from Clipboard" );

        clipboard.addSelectionListener
            (new AddClipboardSourceListener( this ) );

        final ToolItem maskingTool =
            new JsonMaskingToolItem(this, toolBarLeft, SWT.PUSH, toolBarLeft);
        maskingTool.setImage( ImageRegistry.getImage( IconName.DataMasking) );
        maskingTool.setText( "Open field masking editor" );
        maskingTool.addSelectionListener( new MaskingToolListener(this) );
        maskingTool.setEnabled( true );
    }

    /**
     * Needs exactly one selected source. With none selected it shows a warning, and with several
     * it does nothing. If the source has no masking config yet, a preview is started first. The
     * dialog and its source are then recorded so startMaskingJob can tell which source the dialog
     * belongs to.
     */
    final void openMaskingEditor() {

            final List selection =
                sourceTable.getSelectedIndices();

            if( selection.size() == 0) {
                DialogUtils.showWarning( getShell(),
                              "JSON Import - Data Masking",
                              "Please select a JSON source first" );

                return;
            }

            if( selection.size() != 1) {
                return;
            }

            final MaskingUnit configs =
                sources.get( (int)selection.get(0)).getMaskingConfigs();

            if (configs.getConfig() == null) {
                // if you haven't yet specified field masking, let's start the job now
                startMaskingJob();
            }

            this.maskingDialogSource =
                sources.get( (int)selection.get(0));
            this.maskingDialog =
                new FieldMaskingEditorDialog
                  (getShell(), configs);

            maskingDialog.open();
    }

    /**
     * The table shares the sources list and gets callbacks that mark the tab dirty and remove
     * sources. Each change of selection starts a new preview.
     */
    protected
    void createSourceTable( final Composite parent ) {

        this.sourceTable =
            new SourceTable( parent,
                                      this.sources,
                                      this::updateDirtyIndicator,
                                      this::removeSelectedSources);

        sourceTable.addFocusListener( new SourceTableFocusListener( this) );

        sourceTable.setLayoutData(
            GridDataBuilder.fillDefaults().
                grab( true, true).
                create());
        sourceTable .addSelectionChangedListener(
            ( event ) -> startMaskingJob()
        );
    }

    /**
     * Builds a preview for the single selected source. With no sources it clears the preview, and
     * with a selection other than one it does nothing. Because buildImportSources keeps the order
     * of sources, idx finds matching entries in both lists.
     */
    void startMaskingJob() {

        final List selection =
            sourceTable.getSelectedIndices();

        final List <ImportUnit> units =
            buildImportSources();

        if( units.isEmpty()) {
            resultView.clear();
            return;
        }

        if( selection.size() != 1) {
            return;
        }

        final Integer idx =
            (Integer) selection.get( 0 );

        final ImportSource source =
            this.sources.get( idx );

        final JsonImportUnit sourceUnit =
            (JsonImportUnit) units.get( idx );

        // The reader takes the unit's source, and the PreviewSource collects what the masking
        // writer produces, which the SampleLoadCallbacks then work with.
        final ImportSourceReader executor =
            new ImportSourceReader( sourceUnit.getSource(), 10 );
        final PreviewSource previewSource =
            new PreviewSource();

        List javascriptFilters =
            new ArrayList<>();
        final MaskingUnit maskingConfigs =
            sourceUnit.getTarget().getMaskingConfigs();
        final MaskingConfig foundConfig =
            maskingConfigs.getConfig();
        // Masking rules are passed on only when data masking is available and the unit already has
        // a config. Otherwise the filter list stays empty.
        if( DocumentLoader.isDataMaskingAvailable() &&
            foundConfig != null ) {
            // the configured filters are only used when scripting is enabled
            javascriptFilters = foundConfig.getRules();
        }
        //get field masking config from open dialog if it exists, otherwise use saved config
        final ConfigBuilder maskingBuilder =
            ConfigBuilder.create( previewSource, javascriptFilters,
                                                                     maskingConfigs.getLogChannels() );

        // The open dialog's strategy is used only if that dialog was opened for this same source
        // and has a result. In every other case the builder falls back to enableFlagTwo.
        if( this.maskingDialog == null || this.maskingDialogSource != source) {
            maskingBuilder.enableFlagTwo();
        } else {
            maskingDialog.getResult().ifPresentOrElse(
                maskingBuilder::withStrategy,
                maskingBuilder::enableFlagTwo);
        }

        final MaskingDocumentWriter maskingConfig =
            maskingBuilder.build();

        final DocumentTransfer dt =
            new DocumentTransfer(
                executor, maskingConfig);

        // Stored under its source so removeSelectedSources can cancel it. A newer preview for the
        // same source takes the place of the older entry.
        runningJobs.put(source, dt);

        dt.setCallbacks
            (new CancellableCallbacks
              (new SampleLoadCallbacks(
                        this,
                previewSource,
                source,
                idx)));

        this.resultView.setProgressVisible( true );
        // Runs the transfer on the common ForkJoinPool and not on the UI thread, so the progress
        // indicator is shown before it starts.
        CompletableFuture.runAsync( dt );
    }

    /**
     * A cancelled or empty file selection returns with nothing changed. Every chosen file becomes
     * one source in overwrite mode, and the tab is marked dirty once for the whole batch.
     */
    final void addSourceFiles() {

        AppWindow.getInstance().prepareDialog(getShell());

        final FileDialogWrapper chooser =
            (FileDialogWrapper) new FileDialogWrapper(getShell(),
                                           "Select Source File").
            setFilterTypes(FileType.JSON_FILES,
              FileType.JAVASCRIPT_FILES,
              FileType.ALL_FILES);

        final List<File> files =
            chooser.openMultiple();

        if( files.isEmpty())
            return;

        final List <ImportSource> newSources =
            new ArrayList <>( files.size() );

        for( final File f : files) {
            final Path fullPath =
                f.toPath().normalize();

            // Uses the parent folder as the database only when there are more than two path names.
            // For example, /data/shop/orders.json gives "shop", but /shop/orders.json has only two
            // names and gives "". A non-empty defaultDatabase takes precedence over either.
            String tentativeDatabase =
                fullPath.getNameCount() > 2 ?
                fullPath.getName( fullPath.getNameCount() - 2).toString() :
                "";

            if (! Strings.isNullOrEmpty(defaultDatabase)) {
                tentativeDatabase = defaultDatabase;
            }

            String tentativeCollection =
                    fullPath.getName( fullPath.getNameCount() - 1 ).toString();
            // Only a lowercase ".json" suffix is removed, so "orders.json" becomes "orders" and
            // "orders.JSON" stays as it is. A non-empty defaultCollection replaces the result.
            if ( tentativeCollection.endsWith(".json")) {
                tentativeCollection = tentativeCollection.substring(0,
                  tentativeCollection.length() - 5);
            }

            if (! Strings.isNullOrEmpty(defaultCollection)) {
                tentativeCollection = defaultCollection;
            }

            ImportSource source =
                new ImportSource(FileSource.fromPath(fullPath),
                                                  tentativeDatabase,
                                                  tentativeCollection,
                                                  targetConnectionId,
                                                  InsertionMode.OVERWRITE_EXISTING);

            newSources.add(source);
            attachMaskingListener(source.getMaskingConfigs());
        }

        this.sources.addAll(newSources);

        this.sourceTable.refresh();

        updateDirtyIndicator();
    }

    /**
     * A clipboard source uses the defaults, or empty strings when they are null. It gets the same
     * insertion mode and connection id as sources added from files.
     */
    final
    void addClipboardSource() {

        AppWindow.getInstance().prepareDialog( getShell());

        final ImportSource clip =
            new ImportSource
              (ClipboardSource.forDisplay(getShell().getDisplay()),
                            Strings.nullToEmpty(defaultDatabase),
                            Strings.nullToEmpty(defaultCollection),
                            targetConnectionId,
                            InsertionMode.OVERWRITE_EXISTING);

        attachMaskingListener(clip.getMaskingConfigs());
        this.sources.add(clip);
        this.sourceTable.refresh();

        updateDirtyIndicator();
    }

    /**
     * Does nothing unless rows are selected and the user confirms. Running previews for the
     * selected sources are cancelled and their map entries dropped while the indices still point
     * at the right sources.
     */
    final
    void removeSelectedSources() {

        AppWindow.getInstance().prepareDialog( getShell() );

        final List i =
            sourceTable.getSelectedIndices();

        if(! i.isEmpty() &&
            DialogUtils.
                confirmYesNo
                 ( getShell(),
                  "Remove JSON source",
                  "This action will permanently delete the selected " +
                  "JSON sources.\n\n" +
                  "Are you sure you want to proceed?" )) {

            for( final Object selected : i ) {
                final ImportSource source =
                    sources.get( (int)selected);

                final DocumentTransfer dt =
                    runningJobs.get(source);

                if( dt != null &&
                    dt.isRunning() &&
                    !dt.isCancelled()) {
                    dt.cancel();
                }

                runningJobs.remove(source);
            }
            // Removes rows in descending index order so earlier removals do not shift later ones.
            // For example, indices [1, 3] remove 3 first and then 1.
            i.sort(Collections.reverseOrder());
            i.forEach(
                (Consumer<Integer>) index ->
                    sources.remove((int) index));

            sourceTable.refresh();
            updateDirtyIndicator();
        }
    }

    /**
     * Builds one JsonImportUnit per source, in the same order as sources. Every unit shares
     * validateJson and a single connection id, taken from the live target when there is one and
     * from targetConnectionId otherwise.
     */
    final
    List buildImportSources() {

        final List out =
            new ArrayList<>();

        final UUID connectionId =
            this.targetConnection != null ?
            this.targetConnection.getId() :
            this.targetConnectionId;

        for( final ImportSource s : sources) {
            final JsonImportUnit unit =
                new JsonImportUnit
                  (this.validateJson,
                    new ConnectionRef(
                      connectionId,
                      s.getDatabase(),
                      s.getCollection(),
                      s.getInsertionMode())
                    .withMasking(s.getMaskingConfigs()),
                  s.getSource());

            out.add(unit);
        }

        return out;
    }

    /**
     * Replaces the job's units with a fresh list. A new task also gets a fresh job id. The task
     * receives importJob.copy() rather than the job this tab keeps editing.
     */
    private
    JsonImportTask createTask( final String name,
                               boolean isNew ) {
        importJob.setUnits( new ArrayList <>(
                         buildImportSources()));

        if( isNew) {
            importJob.regenerateJobId();
        }

        return new JsonImportTask( name, importJob.copy() );
    }

    /**
     * Only detaches the listener. targetConnection stays set, which lets the run handler notice it
     * is disconnected and reconnect before running.
     */
    private
    void onConnectionClosed() {
        unregisterConnectionListener();
    }

    /**
     * Prompts to save only when the tab has unsaved changes. Otherwise the close event is left
     * alone.
     */
    @Override
    public
    void handleEvent( final CloseEvent event ) {
        if( unsavedChanges ) {
            UnsavedChangesPrompt.promptToSaveChanges
                ( this, event, this.importWizard );
        }
    }

    /**
     * With force set, the confirmation is skipped. Disposing the tab item closes the tab.
     */
    @Override
    public
    boolean tryClose( final boolean force ) {
        if( ! force &&
            ! confirmClose()) {
            return false;
        }

        this.tabItemHolder.getTabItem().dispose();

        return true;
    }

    /**
     * Refreshes the table, starts a new preview for the current selection, and marks the tab
     * dirty.
     */
    @Override
    public void refreshAll(Object o) {

        this.sourceTable.refresh();
        this.startMaskingJob();
        updateDirtyIndicator();
    }

    @Override
    public EditableTask getImportWizard() {
        return this.importWizard;
    }


    /**
     * Writes the keys the restore constructor reads. taskName and taskId are left out while the
     * wizard has none.
     */
    public SettingsMap saveState() {
        SettingsMap mapping = new SettingsMap();
        writeCommonState(mapping);
        saveTableEntries(mapping);
        saveUnsavedFlag(mapping);

        if (importWizard.getTaskName() != null) {
            mapping.put("taskName", importWizard.getTaskName() );
        }

        if (importWizard.getTaskId() != null) {
            mapping.put("taskId", importWizard.getTaskId() );
        }

        // Stored even for a new job, so a restored tab keeps the same job id rather than getting a
        // random one.
        mapping.put("importJobId", importJob.getId() );

        // The target id is taken from the connection object when one is set, else from the
        // restored id.
        if (targetConnection != null) {
            mapping.put("targetConnectionId", targetConnection.getId() );
        } else if (targetConnectionId != null) {
            mapping.put("targetConnectionId", targetConnectionId );
        }

        writeSettings(mapping);
        return mapping;
    }

    /**
     * Stores one map per source, in table order. A null sources list gives an empty entry list.
     */
    private void saveTableEntries(SettingsMap mapping) {
        final ArrayList<Map> entries = new ArrayList<>();

        if(sources != null){
            sources.forEach((quicksave) -> {
                entries.add(quicksave.toMap());
            });
        }

        mapping.put("tableEntries", entries);
    }

    private void saveUnsavedFlag(SettingsMap mapping) {
        mapping.put("unsavedChanges", unsavedChanges);
    }

    /**
     * Appends the saved rows to sources, attaches masking listeners, refreshes the table and
     * rebuilds the job's units from the restored rows.
     */
    private void restoreTableEntries(SettingsMap mapping) {
        final List<Map> entries = (List<Map>) mapping.get("tableEntries");
        entries.forEach((Map quicksaveMap) -> {
            sources.add(ImportSource.fromMap(quicksaveMap));
        });

        for (ImportSource s: sources) {
            attachMaskingListener(s.getMaskingConfigs());
        }

        sourceTable.refresh();
        importJob.setUnits( new ArrayList<>(buildImportSources()) );
    }

    /**
     * Registers the tab as a listener on the masking configs and adds a dispose listener that
     * removes it again. Each call adds one more dispose listener, one per source added.
     */
    private void attachMaskingListener(MaskingUnit maskingConfigs) {
        maskingConfigs.addListener(this);
        addDisposeListener((DisposeEvent e) -> {
            maskingConfigs.removeListener(this);
        });
    }

    /**
     * Overwrites whatever dirty state construction left behind with the saved value.
     */
    private void restoreUnsavedFlag(SettingsMap mapping) {
        unsavedChanges = (Boolean) mapping.get("unsavedChanges");
    }

    /**
     * Goes ahead only when canProceed returns true. It then asks AppWindow to select the target
     * connection, passing null for the other two arguments.
     */
    @Override
    public void onSaveRequested() {
        final boolean task =
            canProceed();

        if (! task) {
            return;
        }

        final AppWindow w =
            AppWindow.getInstance();

        w.selectCollection
            (targetConnection, null, null);
    }

    /**
     * The tab's state is the same map that saveState builds.
     */
    @Override
    public TabState getState() {
        return this.saveState();
    }



}
