/*
 * Edits, saves and runs a collection-to-collection import job inside an SWT tab. The user picks a
 * source and a target collection, by dialog or by drag and drop, chooses an insertion mode and
 * sets field masking rules; these live in fields that buildImportUnit turns into one
 * CollectionImportUnit, which the job form uses to save a CollectionImportTask or to start the
 * import through AppWindow. A preview pane reads up to ten source documents through the masking
 * pipeline on a background thread. The ignoreChanges and unsavedChanges flags decide when an edit
 * marks the tab dirty, and saveState and the restoring constructor carry selections across
 * sessions under string keys.
 */
package t3.utils.export.ui2;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabsManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigBuilder;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDocumentWriter;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogChannels;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import app.task.AbstractTask;
import app.task.CollectionImportTask;
import app.task.DisplayNames;
import app.task.DocumentLoader;
import app.schedule.ui.EditableTask;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import t3.tasks.ui.TaskToolbarBuilder;
import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.JobFormOwner;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.DataChangeListener;
import app.utils.Feature;
import app.utils.RestorableView;
import app.utils.SearchableTab;
import app.utils.TabCloseGuard;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ImportJob;
import t3.utils.export.InsertionMode;
import t3.utils.export.ContentPiece;
import t3.utils.export.incremental.ExportRole;
import t3.utils.export.incremental.ExportTargetDialog;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.targets.CollectionChoice;
import t3.utils.export.targets.TreeCollectionChoice;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionRef;
import t3.utils.export.importunit.ConnectionRef;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.query.FindQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.widgets.tabfolder.ConnectionTab;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.transfer.pipeline.preview.PreviewSource;
import t3.utils.nodes.CollectionNode;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * The tab owns its job form, can be restored and closed, and listens for data changes on its
 * masking unit, so masking edits reach onDataChanged. Instances come only from fromImportJob,
 * fromCollection or the package-level restoring constructor. Each of these paths ends with
 * ignoreChanges false, and with unsavedChanges either cleared or restored.
 */
public final class CollectionImportTab extends ConnectionTab
    implements JobFormOwner, RestorableView, SearchableTab,
               ClosableTab, DataChangeListener, TabCloseGuard {

  //
  // connections
  //

  /**
   * Source connection
   */
  OpenConnection sourceConnection;

  /**
   * Source database
   */
  String sourceDatabase;

  /**
   * Source collection
   */
  String sourceCollection;


  /**
   * Target connection
   */
  OpenConnection targetConnection;

  /**
   * Target database
   */
  String targetDatabase;

  /**
   * Target collection
   */
  String targetCollection;

  //
  // import task parameters
  //

  /**
   * Insertion mode
   */
  InsertionMode insertionMode;

  /**
   * Combo selection for the insertion mode
   */
  Combo insertionModeCombo;

  //
  // keeping track of changes
  //

  /**
   * Task tab holder
   */
  private TabItemHolder tabItemHolder;

  /**
   * Main composite for the import task configuration panel.
   */
  protected Composite mainComposite;

  /**
   * Splitter component between the main import pane and the output preview pane
   */
  protected SplitPane previewSplitter;

  /**
   * Output preview panel (bottom)
   */
  protected Composite outputPreviewPanel;

  /**
   * True if there are unsaved changes, false otherwise
   */
  private boolean unsavedChanges;

  /**
   * Flag used to indicate that no change to the task should be taken into account
   */
  boolean ignoreChanges = true;

  /**
   * Drag and drop component for the source collection
   */
  private DragAndDropComposite sourceSelector;

  /**
   * Drag and drop component for the target collection
   */
  private DragAndDropComposite targetSelector;

  //
  // UI elements
  //

  /**
   * Table used to preview the output documents
   */
  DocumentPreview previewTable;

  /**
   * Selection item for the source collection
   */
  private ContentPiece sourceSelectionItem;

  /**
   * Selection item for the target collection
   */
  private ContentPiece targetSelectionItem;

  /**
   * Listener registered on the target connection
   */
  private final ConnectionListener targetListener = v -> onTargetConnectionChanged();

  /**
   * Listener registered on the source connection
   */
  private final ConnectionListener sourceListener = v -> onSourceConnectionChanged();

  //
  // masking
  //

  /** symbolizes the number of masked fields */
  Label maskingStatusLabel;

  /** the data masking unit */
  MaskingUnit dataMaskingUnit = MaskingUnit.create(new MaskingJob(), "", "");

  /**
   * Holds the last field masking editor that openMaskingEditor created. It stays null until the
   * editor is first opened, and loadPreview reads its result to choose the masking strategy.
   */
  private FieldMaskingEditorDialog maskingEditor;

  /**
   * Holds the job that is saved and run. The two-argument constructor starts it with no units,
   * fromImportJob replaces it with the persisted job, and buildTask swaps its units for a single
   * unit built from the current fields.
   */
  private ImportJob importJob;

  /**
   * The job form associated with this collection import tab
   */
  private EditableTask jobForm;

  /**
   * Keeps the target connection id even when targetConnection is null. It is set from the opening
   * connection in fromCollection, from saved state when restoring, and by setTarget whenever a
   * non-null connection is set. buildImportUnit and the collection pickers fall back to it when no
   * connection object is present.
   */
  private UUID targetConnectionId;

  private static final String TAB_NAME = "CollectionImportTab";


  /**
   * Instantiates the tab with a persisted job
   * @param parent the parent component
   * @param tabItem the tab item
   * @param task the task
   * @param importJob the Collection import job
   */
  public static CollectionImportTab fromImportJob( Composite parent
                                                 , ContainerTabItem tabItem
                                                 , CollectionImportTask task
                                                 , ImportJob importJob ) {
    // The control is set on the tab item before initialize is called, in the same order that
    // fromCollection uses.
    final CollectionImportTab result = new CollectionImportTab( parent
                                                              , tabItem
                                                              , task
                                                              , importJob );
    tabItem.setControl(result);
    result.initialize();
    return result;
  }

  /**
   * Rebuilds the form from the job's first unit. That unit must exist and must be a
   * CollectionImportUnit: an empty unit list makes get(0) throw, and any other unit type fails the
   * cast. The insertion mode and the masking unit come from the unit's target reference, and the
   * masking unit replaces the default one before the listener is registered on it.
   */
  private CollectionImportTab( Composite parent
                             , ContainerTabItem tabItem
                             , CollectionImportTask task
                             , ImportJob importJob ) {
    this( parent
        , tabItem );
    this.importJob = importJob;

    final ImportUnit iu = (ImportUnit) importJob.getUnits().get( 0 );
    this.insertionMode = iu.getTarget().getInsertionMode();

    final ConnectionRef tRef = iu.getTarget();
    CollectionImportUnit tUnit = (CollectionImportUnit) iu;
    this.insertionMode = tRef.getInsertionMode();
    dataMaskingUnit = tRef.getMaskingConfigs();

    // The widgets are built before connecting, because setSource and setTarget update the
    // selectors, and the task queued by setTarget uses targetSelector directly.
    createContents( tabItem
                  , task );
    // connectBoth takes the source id with its callback and the target id with its callback, and
    // each callback receives the opened connection. Inside each callback ignoreChanges is true
    // while the selection is applied, and setSource and setTarget are called with false, so
    // restoring never counts as a user edit.
    connectBoth( tUnit.getCollectionRef().getConnectionId()
               , conn -> {

        ignoreChanges = true;

        final CollectionRef sourceRef = tUnit.getCollectionRef();
        this.setSource( conn
                      , sourceRef.getDatabase()
                      , sourceRef.getCollection()
                      , false );

        // refresh the output preview
        SwtUtils.asyncExec( this::loadPreview );
        // updateState runs while ignoreChanges is still true, so anything it triggers is not taken
        // as an edit.
        this.updateState();
        ignoreChanges = false;
      }
    , tUnit.getTarget().getConnectionId()
    , conn -> {
        ignoreChanges = true;
        this.setTarget( conn
                      , tRef.getTargetDatabase()
                      , tRef.getTargetCollection()
                      , false );
        this.updateState();
        ignoreChanges = false;
      } );

    // Registration happens after dataMaskingUnit has been replaced by the job's unit, so the
    // listener sits on the unit that this tab edits, and the status label shows that unit's rule
    // count.
    this.registerMaskingListener( dataMaskingUnit );
    this.updateMaskingStatus( dataMaskingUnit.getConfig() );

    // Both flags are reset last. The tab opens clean, and only edits made after this point count
    // as changes.
    this.unsavedChanges = false;
    ignoreChanges = false;
  }


  /**
   * Instantiates the tab 
   * @param parent the parent component
   * @param tabItem the tab item
   * @param connection the target connection
   * @param database the target database
   * @param collection the target collection
   */
  public static CollectionImportTab fromCollection( Composite parent
                                                  , ContainerTabItem tabItem
                                                  , OpenConnection connection
                                                  , String database
                                                  , String collection ) {
    // Passes no task, so the job form starts with no task id, name or folder.
    final CollectionImportTab result = new CollectionImportTab( parent
                                                              , tabItem
                                                              , null
                                                              , connection
                                                              , database
                                                              , collection );
    tabItem.setControl(result);
    result.initialize();
    return result;
  }

  /**
   * New tabs default to OVERWRITE_EXISTING. This must be set before createContents, because the
   * insertion mode combo calls insertionMode.toString(). The target is preset only when a
   * connection is given and both names pass StringUtils.isNoneBlank, so a null, empty or
   * whitespace-only database or collection leaves the target unset. Unlike the job constructor,
   * this one never calls updateMaskingStatus, so the label keeps its initial text.
   */
  private CollectionImportTab( Composite parent
                             , ContainerTabItem tabItem
                             , CollectionImportTask task
                             , OpenConnection connection
                             , String database
                             , String collection ) {
    this( parent
        , tabItem );
    this.insertionMode = InsertionMode.OVERWRITE_EXISTING;
    // The tab's connection: the collection pickers show its tree until a target is chosen.
    this.targetConnectionId = connection == null ? null : connection.getId();
    createContents( tabItem
                  , task );
    if ( connection != null &&
         StringUtils.isNoneBlank( database, collection ) )
      this.setTarget( connection
                    , database
                    , collection
                    , false );

    // Registers the tab on the default masking unit created with the field, so rule edits call
    // onDataChanged.
    registerMaskingListener( dataMaskingUnit );

    this.unsavedChanges = false;
    ignoreChanges = false;
  }


  /**
   * Instanitates the tab.
   * @param parent the parent component
   * @param tabItem the tab item
   */
  private CollectionImportTab( Composite parent
                             , ContainerTabItem tabItem ) {
    // Base for the other constructors. It calls the ConnectionTab constructor with SWT.NONE and
    // null, wraps the tab item, and adds a dispose listener that unregisters both connection
    // listeners so a disposed tab no longer hears connection events. The job starts with an empty
    // unit list until another constructor or buildTask fills or replaces it.
    super( parent
         , SWT.NONE
         , null );
    tabItemHolder = new TabItemHolder( tabItem );
    this.addDisposeListener( de -> {
      removeSourceListener();
      removeTargetListener();
    } );
    importJob = new ImportJob( Collections.emptyList() );
  }


  /**
   * Restores the tab view
   * @param viewState the view state
   * @param viewRestoreContext the restore context
   */
  CollectionImportTab( DropTargetComposite viewState
                             , TabContext viewRestoreContext ) {
    // Chains to the six-argument constructor with no connection, using the parent and tab item
    // from the restore context and the task found by saved id and name, which may be null. That
    // constructor ends with ignoreChanges false, so the flag is set back to true while the saved
    // state is applied. A missing importJobId gets a fresh random UUID.
    this( (Composite) viewRestoreContext.get( "parent" )
        , (ContainerTabItem) viewRestoreContext.get( "tabItem" )
        , (CollectionImportTask) DisplayNames.getInstance()
                            .findTask( (UUID) viewState.get( "taskId" )
                                     , (String) viewState.get( "taskName" ) )
        , null
        , null
        , null );
    this.ignoreChanges = true;
    if ( viewState.get( "importJobId" ) != null )
      this.importJob.setId( (UUID) viewState.get( "importJobId" ) );
    else
      this.importJob.setId( UUID.randomUUID() );
    this.prepareRestore();

    // Only the field is set from the saved flag; the tab text does not get a star here.
    restoreUnsavedChanges( viewState );
    restoreMaskingUnit( viewState );

    // The task is looked up again to register the tab with OpenTabsManager under its id. When no
    // task matches, the tab is not registered.
    final AbstractTask task
      = DisplayNames.getInstance()
                   .findTask( (UUID) viewState.get( "taskId" )
                            , (String) viewState.get( "taskName" ) );

    if ( task != null )
      OpenTabsManager.getInstance().register( this
                                            , task.getId() );

    // restore the connections

    final String targetConnId = (String) viewState.get( "target.connectionId" );
    if ( targetConnId != null ) {
      this.targetConnectionId = UUID.fromString( targetConnId );
      connectTarget( targetConnectionId, conn -> {
        this.ignoreChanges = true;
        // The target is applied only when both names were saved. saveTarget writes them as a pair,
        // so having one without the other means no target collection.
        if ( viewState.get( "targetDatabase" ) != null &&
             viewState.get( "targetCollection" ) != null ) {
          this.setTarget( conn
                        , (String) viewState.get( "targetDatabase" )
                        , (String) viewState.get( "targetCollection" )
                        , false );
        }
        this.ignoreChanges = false;
      } );
    }

    final String sConnId = (String) viewState.get( "source.connectionId" );
    if ( sConnId != null ) {
      // The source callback also queues a preview load, because the preview reads from the source.
      // When no source names were saved, nothing is set and no preview is requested here.
      connectSource( UUID.fromString( sConnId )
                   , conn -> {
            this.ignoreChanges = true;
            if ( viewState.get( "sourceDatabase" ) != null &&
                 viewState.get( "sourceCollection" ) != null ) {
              this.setSource( conn
                            , (String) viewState.get( "sourceDatabase" )
                            , (String) viewState.get( "sourceCollection" )
                            , false );
              SwtUtils
                     .asyncExec( this::loadPreview );
            }
            this.ignoreChanges = false;
          } );
    }
    // Cleared once both connects have been requested. Each callback sets and clears the flag again
    // whenever it runs.
    this.ignoreChanges = false;
  }


  /**
   * Returns false, so this tab takes no part in search.
   */
  @Override
  public boolean isSearchable() {
    return false;
  }


  /**
   * Notification entry into markDirty. It has no effect while ignoreChanges is true or after the
   * tab item is disposed.
   */
  @Override
  public void onModified() {
    this.markDirty();
  }


  /**
   * Marks the tab as edited, but does nothing while ignoreChanges is true or once the tab item is
   * disposed. The star is appended only on the first edit, guarded by unsavedChanges: a tab titled
   * Orders becomes Orders* and keeps one star through later edits, until onSaved clears the flag
   * and resets the title. Each accepted call queues a state update and a preview reload, and
   * refreshes the masked field count.
   */
  final void markDirty() {
    final ContainerTabItem item = tabItemHolder.getTabItem();
    if ( !SwtUtils.isDisposed( item ) &&
         !this.ignoreChanges ) {
      if ( !this.unsavedChanges ) {
        this.unsavedChanges = true;
        item.setText( item.getText() + "*" );
      }
      SwtUtils.asyncExec( this::updateState );
      SwtUtils.asyncExec( this::loadPreview );
      SwtUtils.runIfAlive( this.maskingStatusLabel, () -> this.updateMaskingStatus( dataMaskingUnit.getConfig() ) );
    }
  }


  /**
   * Builds the job task
   * @param name the name
   * @param isNew task is new
   * @return <code>CollectionImportTask</code>
   */
  private CollectionImportTask buildTask( String name, boolean isNew ) {
    // Replaces the job's units with exactly one unit built from the current fields, so a built
    // task reflects what the form shows. When isNew is true the job id is regenerated first and
    // the new task gets a fresh job id; runImport passes false and keeps the current id.
    importJob.setUnits( Collections.singletonList( this.buildImportUnit() ) );
    if ( isNew ) importJob.regenerateJobId();

    return new CollectionImportTask( name
                   , importJob.copy() );
  }


  /**
   * Packs the form into one CollectionImportUnit. It holds a ConnectionRef for the target, with
   * database, collection, insertion mode and the masking unit, and a CollectionRef for the source.
   * Any field may be null here, and a missing source connection gives a null source id. No checks
   * run in this method; collectValidationErrors does them.
   */
  final ImportUnit buildImportUnit() {
    // fall back to the stored target connection id if no connection is set
    final UUID connectionId = this.targetConnection == null ? this.targetConnectionId
                                                            : this.targetConnection.getId();

    return new CollectionImportUnit( new ConnectionRef( connectionId
                                                      , targetDatabase
                                                      , targetCollection
                                                      , insertionMode )
                                                 .withMasking( dataMaskingUnit )
                                   , CollectionRef.of( 
                                                       this.sourceConnection != null ?
                                                       this.sourceConnection.getId() : null, 
                                                       this.sourceDatabase, this.sourceCollection ) );
  }


  /**
   * Validates the task being built.
   * @return a <code>List<String></code>
   */
  private List collectValidationErrors() {
    // Runs four separate checks: source connection, source names, target connection and target
    // names. It adds one message per failed check, so an untouched form yields four messages. A
    // connection that is set but is no longer found by id in the ConnectionManager gets the longer
    // message instead of the missing-connection one. Null and empty names count as missing, but
    // names made only of spaces pass.
    final List result = new ArrayList<>();
    if ( sourceConnection == null )
      result.add( "No source connection selected" );
    else if ( ConnectionManager.getInstance().getConnection( sourceConnection.getId() ) == null ) {
      result.add( "The source connection set for this Import operation is no longer "
                  + "saved in the Connection Manager. Please select a valid MongoDB"
                  + " source connection." );
    }

    if ( Strings.isNullOrEmpty( sourceDatabase )
         || Strings.isNullOrEmpty( sourceCollection ) )
      result.add( "No source collection selected" );

    if ( targetConnection == null )
      result.add( "No target connection selected" );
    else if ( ConnectionManager.getInstance().getConnection( targetConnection.getId() ) == null ) {
      result.add( "The target connection set for this Import operation is no longer "
                + "saved in the Connection Manager. Please select a valid MongoDB"
                + " target connection." );
    }

    if ( Strings.isNullOrEmpty( targetDatabase )
         || Strings.isNullOrEmpty( targetCollection ) )
      result.add( "No target collection selected" );

    return result;
  }


  /**
   * Builds the import task tab
   * @param tabItem the tab item for the task ui
   * @param task the task to open
   */
  private void createContents( ContainerTabItem tabItem
                             , CollectionImportTask task ) {
    // Builds the job form and the widget tree, once per tab from a constructor. The tab fills its
    // parent, the toolbar row sits on top, and a vertical SplitPane below holds mainComposite and
    // the preview panel.
    this.setLayout( GridLayoutBuilder.compact().build() );
    this.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).build() );

    // A null task, as from fromCollection, gives a form with no id, name or folder.
    final UUID taskId = task != null ? task.getId() : null;
    final String taskName = task != null ? task.getName() : null;
    final UUID folderId = task != null ? task.getFolderId() : null;

    // Wires the job form to this tab: validation uses collectValidationErrors, tasks are built by
    // buildTask, the dirty check reads unsavedChanges, and closing goes through close. The form
    // must exist before the toolbar builder below, which receives it.
    jobForm = new EditableTaskBuilder().taskId( taskId )
                                                  .taskName( taskName )
                                                  .folderId( folderId )
                                                  .taskType( TaskType.COLLECTION_IMPORT )
                                                  .validator( this::collectValidationErrors )
                                                  .shell( this.getShell() )
                                                  .taskFactory( this::buildTask )
                                                  .onSaved( task2 -> {
                                                    // After a save the title becomes the saved name,
                                                    // which drops any star. The dirty flag is then
                                                    // cleared, the tab is registered under the saved
                                                    // task id, and the state is refreshed.
                                                    if ( !tabItem.isDisposed() )
                                                      tabItem.setText( task2.getName() );

                                                    unsavedChanges = false;
                                                    OpenTabsManager.getInstance()
                                                                               .register( this
                                                                                        , task2.getId() );
                                                    
                                                    updateState();
                                                  } )
                                                  .onRun( () -> {

                                                      // Two checks run in order: the import license for
                                                      // one job execution, then the
                                                      // import-from-another-collection feature. If either
                                                      // fails, the method returns without running
                                                      // anything. The connection state is read between the
                                                      // two checks and used after the feature check.
                                                      if ( !LicenseDialogs.checkImportLicense( this.getShell()
                                                                              , 1
                                                                              , JobKind.JOB_EXECUTION ) )
                                                        return;

                                                      final boolean sourceConnected = 
                                                      this.sourceConnection != null
                                                                    && this.sourceConnection
                                                                                    .isConnected();
                                                      final boolean targetConnected =
                                                      this.targetConnection !=null
                                                                    && this.targetConnection
                                                                                    .isConnected();


                                                      if ( !AppInfo.checkFeature( this.getShell()
                                                                                      , Feature.IMPORT_FROM_ANOTHER_COLLECTION ) )
                                                        return;

                                                      // When both sides are already connected, the import
                                                      // runs at once from the current fields.
                                                      if ( sourceConnected
                                                           && targetConnected ) {
                                                        runImport( jobForm.getTaskName() );
                                                      } else {
                                                        // otherwise connect both sides first and run once the target is set
                                                        importJob.setUnits( Collections.singletonList( this.buildImportUnit() ) );
                                                        // Both callbacks reapply the stored selection to the
                                                        // newly opened connections while ignoreChanges is
                                                        // true. The import is started only from the target
                                                        // callback, right after setTarget.
                                                        connectBoth( getSourceConnectionId()
                                                         , ( conn ) -> {
                                                              ignoreChanges = true;
                                                              this.setSource( conn
                                                                    , sourceDatabase, sourceCollection, false );

                                                              // refresh the output preview
                                                              SwtUtils.asyncExec( this::loadPreview );
                                                              this.updateState();
                                                              ignoreChanges = false;
                                                            }
                                                         , this.getTargetConnectionId()
                                                         , ( conn ) -> {
                                                             ignoreChanges = true;
                                                             // The target is taken back from the first unit of
                                                             // importJob, filled just before connecting, not from
                                                             // the current fields.
                                                             final ConnectionRef tRef = 
                                                                    ( (ImportUnit) importJob.getUnits()
                                                                                .get( 0 ) )
                                                                                .getTarget();
                                                             this.setTarget( conn
                                                                   , tRef.getTargetDatabase()
                                                                   , tRef.getTargetCollection()
                                                                   , false );
                                                             this.updateState();
                                                             ignoreChanges = false;
                                                             runImport( jobForm.getTaskName() );
                                                           } );
                                                      }
                                                  } )
                                                  .dirtyCheck( () -> {return unsavedChanges;} )
                                                  .closeHandler( this::close )
                                                  .tabItem( tabItemHolder )
                                                  .build();

    // Top row holding the standard task toolbar bound to jobForm.
    Composite propertyLineComposite = new Composite( this, SWT.NONE );
    propertyLineComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).build() );
    propertyLineComposite.setLayout( GridLayoutBuilder.standard().margins( 8, 5 ).build() );
    new TaskToolbarBuilder().standard().create( propertyLineComposite, SWT.NONE, jobForm );

    // separator
    SwtUtils.addSeparator( this );

    // preview splitter
    previewSplitter = new SplitPane( this
                                   , SWT.VERTICAL );
    previewSplitter
            .setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).build() );

    // mainComposite is the splitter's first child; createPreviewPanel adds the second one later in
    // this method.
    mainComposite = new Composite( previewSplitter
                                                 , SWT.NONE );
    mainComposite.setLayout( GridLayoutBuilder.compact().build() );

    // COLLECTION SELECTION COMPOSITE

    final Composite collSelComposite
      = new Composite( mainComposite, SWT.NONE );
    // Two equal-width columns place the source and target selectors side by side, with source
    // first.
    collSelComposite.setLayout( GridLayoutBuilder.standard()
                                                       .columns( 2 )
                                                       .equalWidth( true )
                                                       .margins( 8, 8 )
                                                       .build() );
    collSelComposite.setLayoutData( GridDataBuilder.fillDefaults()
                                                        .grab( true, false )
                                                        .build() );

    // source collection selector
    createSourceSelector( collSelComposite );

    // target collection selector
    createTargetSelector( collSelComposite );

    // separator
    SwtUtils.addSeparator( mainComposite );

    // insertion mode selector
    createInsertionModeSection( mainComposite );

    // separator
    SwtUtils.addSeparator( mainComposite );

    createMaskingSection( mainComposite );

    //
    // component/doc preview area
    //

    createPreviewPanel( previewSplitter );

    // output previewer
    createPreviewHeader( mainComposite );

    // The splitter holds mainComposite and then the preview panel. The header panel created just
    // above lives inside mainComposite, below the masking section. collapsePreview runs before the
    // weights are set, so the tab opens with both panes split evenly and the header hidden.
    this.collapsePreview();
    previewSplitter.setWeights( new int[] { 50, 50 } );
  }


  /**
   * Builds the task without a new job id and takes its job. It checks the units with
   * DocumentLoader.checkImportUnits, then hands the job to AppWindow with false as the second
   * argument.
   */
  private void runImport( String name ) {
    final ImportJob importJob = this.buildTask( name, false )
                                                .getImportSet();


    DocumentLoader.checkImportUnits( getShell(), importJob.getUnits() );

    AppWindow.getInstance()
                                .runImportJob( importJob
                                              , false );
  }


  /**
   * Builds the Data masking row. It has a bold title, a status label that starts with the
   * no-masked-fields text and is later rewritten by updateMaskingStatus, and a toolbar item
   * labelled for the field masking editor. That item is built by CollectionMaskingToolItem and has
   * CollectionMaskingListener attached.
   */
  private void createMaskingSection( Composite parent ) {
    final Composite maskingComposite = new Composite( parent, SWT.NONE );
    maskingComposite.setLayout( GridLayoutBuilder.inline().margins( 8, 8 ).build() );
    maskingComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).build() );

    Label title = new Label( maskingComposite, SWT.NONE );
    title.setLayoutData( GridDataBuilder.fillDefaults().grab( false, false ).build() );
    title.setText( "Data masking" );
    title.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.DEFAULT_FONT ) );

    Composite statusComposite = new Composite( maskingComposite, SWT.NONE );
    statusComposite.setLayout( GridLayoutBuilder.inline().margins( 0, 0 ).build() );
    statusComposite.setLayoutData( GridDataBuilder.swtDefaults().grab( true, false ).build() );

    maskingStatusLabel = new Label( statusComposite, SWT.NONE );
    maskingStatusLabel.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).build() );
    maskingStatusLabel.setText( "There are currently no masked fields" );

    ToolBar bar = (ToolBar) WidgetFactory.TOOLBAR.create( statusComposite );
    bar.setLayout( GridLayoutBuilder.standard().margins( 0, 0 ).spacing( 10, 5 ).build() );
    bar.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).build() );
    ToolItem item = new CollectionMaskingToolItem( this, bar, SWT.PUSH, maskingComposite );
    item.setImage( ImageRegistry.getImage( IconName.DataMasking ) );
    item.setText( "Open field masking editor" );
    item.addSelectionListener( new CollectionMaskingListener( this ) );
    item.setEnabled( true );
  }


  /**
   * Opens a new editor on the tab's masking unit each time and keeps it in maskingEditor, where
   * loadPreview later reads the chosen strategy. A null unit is only logged. When the unit has no
   * config yet, loadPreview is called first; it starts the transfer with
   * CompletableFuture.runAsync, so it returns before the preview has run.
   */
  final void openMaskingEditor() {
    if ( dataMaskingUnit == null ) {
      Logger.warn( "data masking unit is null" );
      return;
    }
    if ( dataMaskingUnit.getConfig() == null ) loadPreview();

    maskingEditor = new FieldMaskingEditorDialog( getShell(), dataMaskingUnit );
    maskingEditor.open();
  }


  /**
   * Counts the rules in the given config and writes the count to the status label, using zero for
   * a null config. For example, a config holding three rules gives a count of 3. When data masking
   * is not available, the label is left unchanged.
   */
  private void updateMaskingStatus( MaskingConfig dmft ) {
    if ( DocumentLoader.isDataMaskingAvailable() ) {
      int maskedFieldsCount = 0;
      if ( dmft != null ) {
        maskedFieldsCount = dmft.getRules().size();
      }
      DocumentLoader.showMaskedFieldCount( maskingStatusLabel, maskedFieldsCount );
    }
  }


  /**
   * Gives mainComposite the maximized slot of the splitter and shows the header panel again. Its
   * height hint goes back to SWT.DEFAULT so it takes its natural height, and layout(true, true)
   * recomputes the whole subtree.
   */
  protected void expandPreview() {
    previewSplitter.setMaximizedControl( mainComposite );
    ( (GridData) outputPreviewPanel.getLayoutData() ).heightHint = SWT.DEFAULT;
    outputPreviewPanel.setVisible( true );
    layout( true, true );
  }

  /**
   * Clears the maximized control so both splitter panes show by their weights, and hides the
   * header panel inside mainComposite. Setting the height hint to 0 is what frees its space,
   * because GridLayout still lays out invisible controls; hiding it alone would leave a blank gap.
   */
  protected void collapsePreview() {
    previewSplitter.setMaximizedControl( null );
    ( (GridData) outputPreviewPanel.getLayoutData() ).heightHint = 0;
    outputPreviewPanel.setVisible( false );
    layout( true, true );
  }


  /**
   * Builds the header panel at the bottom of mainComposite: a bordered row with an Output preview
   * label and a collapse button. Mouse events on the panel and the row go to
   * ListDoubleClickAdapter, on the label to TreeDoubleClickAdapter, and the button to
   * CollapsePreviewListener; each is given this tab. Alignment 4 is SWT.FILL, so the panel spans
   * the width.
   */
  private void createPreviewHeader( Composite parent ) {
    // output preview
    outputPreviewPanel = new Composite( parent
                                                    , SWT.NONE );
    outputPreviewPanel.setLayout( GridLayoutBuilder.compact()
                                                        .extendedMargins( 8, 8, 0, 8 )
                                                        .build() );
    outputPreviewPanel.setLayoutData( GridDataBuilder.swtDefaults()
                                                          .grab( true, false )
                                                          .align( 4, SWT.CENTER )
                                                          .build() );
    outputPreviewPanel.addMouseListener( new ListDoubleClickAdapter( this ) );

    // output preview header
    Composite headerComposite = new Composite( outputPreviewPanel
                                             , SWT.BORDER );
    headerComposite.setLayout( GridLayoutBuilder.compact()
                                     .columns( 2 )
                                     .build() );
    headerComposite.setLayoutData( GridDataBuilder.swtDefaults()
                                       .grab( true, false )
                                       .align( 4, SWT.CENTER )
                                       .build() );
    headerComposite.addMouseListener( new ListDoubleClickAdapter( this ) );

    Label previewLabel = new Label( headerComposite, SWT.NONE );
    previewLabel.setText( "Output preview" );
    previewLabel.setLayoutData( GridDataBuilder.swtDefaults()
                                                    .align( SWT.CENTER,
                                                       SWT.CENTER )
                                                    .grab( true, false )
                                                    .build() );
    previewLabel.addMouseListener( new TreeDoubleClickAdapter( this ) );

    ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create( headerComposite );
    ToolItem collapseItem = new ToolItem( toolbar, SWT.PUSH );
    collapseItem.setImage( ImageRegistry.getImage( IconName.CollapseUp ) );
    collapseItem.addSelectionListener( new CollapsePreviewListener( this ) );
  }


  /**
   * Builds the splitter's second pane: a bordered box with a header row above the DocumentPreview
   * table that loadPreview fills. The header row holds the Output preview label and an expand
   * button, and paints a single border line through SwtUtils.drawBorder. Events on the header,
   * label and button go to the ExpandPreview listener classes, each given this tab. Alignment 4 is
   * SWT.FILL.
   */
  private void createPreviewPanel( Composite parent ) {
    // output preview
    Composite mainscrollComposite
      = new Composite( parent, SWT.NONE );
    mainscrollComposite.setLayout( GridLayoutBuilder.compact()
                                           .extendedMargins( 8, 8, 0, 8 )
                                           .build() );
    mainscrollComposite.setLayoutData( GridDataBuilder.swtDefaults()
                                                           .grab( true, true )
                                                           .align( 4, 4 )
                                                           .build() );

    // bordered container for header and content
    Composite scrollComposite
      = new Composite( mainscrollComposite
                     , SWT.BORDER );
    scrollComposite.setLayout( GridLayoutBuilder.compact()
                                    .build() );
    scrollComposite.setLayoutData( GridDataBuilder.fillDefaults()
                                      .grab( true, true )
                                      .build() );

    // header
    Composite headercomp = new Composite( scrollComposite
                                        , SWT.NONE );
    headercomp.setLayout( GridLayoutBuilder.compact()
                                                .columns( 2 )
                                                .extendedMargins( 0, 0, 0, 1 )
                                                .build() );
    headercomp.setLayoutData( GridDataBuilder.swtDefaults()
                                                  .grab( true, false )
                                                  .align( 4, SWT.CENTER )
                                                  .build() );
    headercomp.addMouseListener( new ExpandPreviewDoubleClickListener( this ) );

    headercomp.addPaintListener( ( gc ) -> {
        SwtUtils.drawBorder( gc.gc, headercomp
                            , false, true, false, false );

    } );

    Label previewLabel = new Label( headercomp, SWT.NONE );
    previewLabel.setText( "Output preview" );
    previewLabel.setLayoutData( GridDataBuilder.swtDefaults()
                                                    .align( SWT.CENTER,
                                                       SWT.CENTER )
                                                    .grab( true, false )
                                                    .build() );
    previewLabel.addMouseListener( new ExpandPreviewMouseListener( this ) );

    ToolBar toolbar = (ToolBar) WidgetFactory.TOOLBAR.create( headercomp );
    ToolItem expandItem = new ToolItem( toolbar, SWT.PUSH );
    expandItem.setImage( ImageRegistry.getImage( IconName.ExpandDown ) );

    expandItem.addSelectionListener( new ExpandPreviewSelectionListener( this ) );

    // content
    Composite drawcomp = new Composite( scrollComposite
                                      , SWT.NONE );
    drawcomp.setLayout( GridLayoutBuilder.standard()
                                           .build() );
    drawcomp.setLayoutData( GridDataBuilder.fillDefaults()
                                .grab( true, true )
                                .build() );

    // previewTable must exist before any loadPreview call, which clears it or marks it loading.
    previewTable = new DocumentPreview( drawcomp, SWT.NONE );

    previewTable.setLayoutData( GridDataBuilder.fillDefaults()
                                    .grab( true, true )
                                    .build() );
  }


  /**
   * Loads the output preview
   */
  private void loadPreview() {
    // With no source connection the table is simply cleared. Otherwise a transfer reads at most
    // ten documents of the source collection through DocumentImportSession and writes them through
    // the masking writer into a PreviewSource. CollectionPreviewCallbacks, wrapped in
    // CancellableCallbacks, receives the tab and that same PreviewSource. The transfer runs
    // through CompletableFuture.runAsync, so this method returns at once with the table marked
    // loading.
    if ( this.sourceConnection == null ) {
      this.previewTable.clear();
      return;
    }

    final DocumentImportSession df
      = new DocumentImportSession( this.sourceConnection
                                 , FindQuery.forCollection( this.sourceDatabase, this.sourceCollection )
                                            .setLimit( 10 )
                                 , true
                                 , true );

    final PreviewSource dst
      = new PreviewSource();

    // Masking rules are passed only when masking is available and a config exists; in every other
    // case the builder gets an empty rule list.
    MaskingConfig dmft = dataMaskingUnit.getConfig();
    List dataMaskingConfigs = new ArrayList<>();
    if ( DocumentLoader.isDataMaskingAvailable() && dmft != null ) {
      dataMaskingConfigs = dmft.getRules();
    }
    final ConfigBuilder builder = ConfigBuilder
                                          .create( dst
                                                 , dataMaskingConfigs
                                                 , new LogChannels() );


    // The strategy from the last opened masking editor is used when it has one; in every
    // other case the builder gets enableFlagTwo.
    if ( maskingEditor != null ) {
      maskingEditor.getResult().ifPresentOrElse( builder::withStrategy,
         builder::enableFlagTwo );
    } else {
      builder.enableFlagTwo();
    }
    final MaskingDocumentWriter dmc = builder.build();

    final DocumentTransfer dc = new DocumentTransfer( df, dmc );
    dc.setCallbacks( new CancellableCallbacks( new CollectionPreviewCallbacks( this
                                                       , dst ) ) );
    previewTable.setLoading( true );

    // keep ignoring changes while the preview is loading
    if ( ignoreChanges ) {
      // The flag is cleared in a finally block, so it resets even when the transfer throws. The
      // reset goes back through SwtUtils.asyncExec, like the other UI updates in this class, and
      // from then on edits mark the tab dirty again.
      CompletableFuture.runAsync( () -> {
        try {
          dc.run();
        } finally {
          SwtUtils.asyncExec( () -> this.ignoreChanges = false );
        }
      } );
    } else
      CompletableFuture.runAsync( dc );
  }


  /**
   * Builds the Insertion mode label and a combo that lists toLongDescription of each InsertionMode
   * in enum order. The initial selection is the item whose text equals insertionMode.toString();
   * when none matches, indexOf gives -1 and Combo.select leaves nothing selected. insertionMode
   * must be non-null here. Changes go to InsertionModeListener, and the combo is registered under
   * the key comboMode.
   */
  private void createInsertionModeSection( Composite parent ) {
    // insertion mode assignment
    Composite collSelComposite
      = new Composite( parent, SWT.NONE );
    collSelComposite.setLayout( GridLayoutBuilder.inline()
                                     .margins( 8, 8 )
                                     .spacing( 0, 5 )
                                     .build() );
    collSelComposite.setLayoutData( GridDataBuilder.swtDefaults()
                                                        .align( 4, SWT.CENTER )
                                                        .grab( true, false )
                                                        .build() );

    Label collectionLabel
      = new Label( collSelComposite, SWT.NONE );
    collectionLabel
            .setLayoutData( GridDataBuilder.fillDefaults()
                                    .grab( true, false )
                                    .build() );
    collectionLabel.setText( "Insertion mode" );
    collectionLabel.setFont( JFaceResources.getFontRegistry()
                                             .getBold( JFaceResources.DEFAULT_FONT ) );

    insertionModeCombo = (Combo) WidgetFactory.COMBO.create( collSelComposite );
    insertionModeCombo.setItems( EnumSet.allOf( InsertionMode.class )
                                             .stream()
                                             .map( InsertionMode::toLongDescription )
                                             .toArray( String[]::new ) );
    insertionModeCombo.setLayoutData( GridDataBuilder.swtDefaults().build() );
    insertionModeCombo.select( insertionModeCombo.indexOf( insertionMode.toString() ) );
    insertionModeCombo.addSelectionListener( new InsertionModeListener( this ) );
    registerControl( insertionModeCombo, "comboMode" );
  }


  /**
   * Builds the source column: a bold label and a DragAndDropComposite that takes, in order, the
   * starting action type, a label supplier, a click handler and a drop handler. createContents
   * runs before any source is set, so sourceConnection is still null here and the starting type is
   * always SELECT_SOURCE.
   */
  private void createSourceSelector( Composite parent ) {
    // source collection
    Composite collSelComposite
      = new Composite( parent, SWT.NONE );
    collSelComposite.setLayout( GridLayoutBuilder.standard()
                                     .build() );
    collSelComposite.setLayoutData( GridDataBuilder.swtDefaults()
                                                        .align( 4, SWT.CENTER )
                                                        .grab( true, false )
                                                        .build() );

    Label collectionLabel
      = new Label( collSelComposite, SWT.NONE );
    collectionLabel
            .setLayoutData( GridDataBuilder.fillDefaults()
                                .grab( true, false )
                                .build() );
    collectionLabel.setText( "Source collection" );
    collectionLabel.setFont( JFaceResources.getFontRegistry()
                                         .getBold( JFaceResources.DEFAULT_FONT ) );

    // source selector
    sourceSelectionItem = new SourceCollectionInfo( this );
    sourceSelector
      = new DragAndDropComposite( collSelComposite
                                              , this.sourceConnection
                                                    == null
                                                    || ConnectionManager.getInstance().getConnection( this.sourceConnection.getId() )
                                                                          == null
                                                                 ? ComponentActionType.SELECT_SOURCE
                                                                 : ComponentActionType.CHANGE_SOURCE
                                              , () -> {


                                                 // The label needs all three source parts; if any is
                                                 // null it shows the prompt text. A full selection
                                                 // shows the connection's settings name, the database
                                                 // label and the collection label, joined by " > ",
                                                 // and switches the component to CHANGE_SOURCE.
                                                 if ( this.sourceConnection != null
                                                      && this.sourceDatabase != null
                                                      && this.sourceCollection != null ) {
                                                   // change the label of the component to
                                                   // reflect the state of the source
                                                   // selection
                                                   sourceSelector.setComponent(ComponentActionType.CHANGE_SOURCE);
                                                   final StyledString ss = new StyledString( sourceConnection.getSettings()
                                                                                                                 .getName() );
                                                   ss.append( " > " );
                                                   ss.append( OpenConnection.databaseLabel( sourceConnection, sourceDatabase ) );
                                                   ss.append( " > " );
                                                   ss.append( OpenConnection.collectionLabel( sourceConnection, sourceDatabase, sourceCollection ) );
                                                   return ss;
                                                 } else {
                                                   return new StyledString(
                                                   "Select source collection" );
                                                 }
                                              }
                                              , () -> {
                                                // Without a source the picker shows the tree of
                                                // the tab's connection.
                                                final ExportTargetDialog dialog
                                                  = new ExportTargetDialog( this.getShell()
                                                                          , new CollectionItem( this.sourceConnection
                                                                                                              == null ?
                                                                                                              null : this.sourceConnection
                                                                                                              .getId()
                                                                                                                                            , this.sourceDatabase
                                                                                                                                            , this.sourceCollection )
                                                                          , new TreeCollectionChoice( this.sourceConnection
                                                                                                                    == null ?
                                                                                                                    this.targetConnectionId : this.sourceConnection.getId()
                                                                                                                                                   , this.sourceDatabase
                                                                                                                                                   , this.sourceCollection )
                                                                          , ExportRole.SOURCE );
                                                // Cancelling returns with no change. On OK the
                                                // chosen connection is loaded by id through the
                                                // application's connection manager and applied with
                                                // applySource, which marks the tab dirty and clears
                                                // the masking config.
                                                dialog.setTitle( "Import source" );
                                                if ( dialog.open() != Dialog.OK ) return;

                                                final CollectionChoice selection
                                                  = dialog.getTarget();

                                                this.applySource( AppWindow.getInstance()
                                                                            .getConnectionManager().loadConnection( selection.getConnectionId()
                                                                              , false )
                                                                , selection.getDatabase()
                                                                , selection.getCollection() );
                                              }
                                              , (Consumer<List>) list -> {

                                                  // Only a drop of exactly one node is used; empty or
                                                  // multi-node drops are ignored without a message.
                                                  // The node must be a CollectionNode, whose
                                                  // connection, database name and own name become the
                                                  // source. Any other node type brings up an error
                                                  // dialog.
                                                  if ( list.size() != 1 ) return;
                                                  final ConnectionTreeNode dataSource
                                                    = (ConnectionTreeNode) list.get( 0 );

                                                  if ( dataSource instanceof CollectionNode ) {
                                                    final CollectionNode node
                                                      = (CollectionNode ) dataSource;
                                                    this.applySource( node.getConnection()
                                                                    , node.getDatabaseName()
                                                                    , dataSource.getName() );
                                                  } else
                                                    DialogUtils.showError( getShell()
                                                                                 , "Invalid Import Source"
                                                                                 , "Selected source must " +
                                                                                   "be a collection node" );
                                              } );

    // Sets the content piece on the new selector unless it has already been disposed.
    SwtUtils.runIfAlive( sourceSelector
                              , () -> sourceSelector.setContentPiece( this.sourceSelectionItem ) );
  }


  /**
   * Does for the target what createSourceSelector does for the source. The starting type is always
   * SELECT_TARGET, because no target connection is set before createContents runs.
   */
  private void createTargetSelector( Composite parent ) {
    Composite collSelComposite
      = new Composite( parent, SWT.NONE );
    collSelComposite.setLayout( GridLayoutBuilder.standard()
                                     .build() );
    collSelComposite.setLayoutData( GridDataBuilder.swtDefaults()
                                                        .align( 4, SWT.CENTER )
                                                        .grab( true, false )
                                                        .build() );

    Label collectionLabel
      = new Label( collSelComposite, SWT.NONE );
    collectionLabel
            .setLayoutData( GridDataBuilder.fillDefaults()
                                    .grab( true, false )
                                    .build() );
    collectionLabel.setText( "Target collection" );
    collectionLabel.setFont( JFaceResources.getFontRegistry()
                                         .getBold( JFaceResources.DEFAULT_FONT ) );

    // target selector

    this.targetSelectionItem = new CollectionTargetInfo( this );

    this.targetSelector
      = new DragAndDropComposite( collSelComposite
                                              , this.targetConnection
                                                    == null
                                                    || ConnectionManager.getInstance().getConnection( this.targetConnection.getId() )
                                                                          == null
                                                                 ? ComponentActionType.SELECT_TARGET
                                                                 : ComponentActionType.CHANGE_TARGET
                                              , () -> {


                                                 // As with the source, the label needs connection,
                                                 // database and collection; a full selection switches
                                                 // the component to CHANGE_TARGET and shows the three
                                                 // parts joined by " > ".
                                                 if ( this.targetConnection != null
                                                      && this.targetDatabase != null
                                                      && this.targetCollection != null ) {
                                                   // change the label of the component to
                                                   // reflect the state of the target
                                                   // selection
                                                   this.targetSelector.setComponent(ComponentActionType.CHANGE_TARGET);
                                                   final StyledString ss
                                                     = new StyledString( this.targetConnection.getSettings()
                                                                                                      .getName() );
                                                   ss.append( " > " );
                                                   ss.append( OpenConnection.databaseLabel( this.targetConnection, this.targetDatabase ) );
                                                   ss.append( " > " );
                                                   ss.append( OpenConnection.collectionLabel( this.targetConnection, this.targetDatabase, this.targetCollection ) );
                                                   return ss;
                                                 } else {
                                                   return new StyledString(
                                                   "Select target collection" );
                                                 }
                                              }
                                              , () -> {
                                                // Seeds the picker with a CollectionItem built from
                                                // the source fields and a tree choice built from
                                                // targetConnectionId and the target names, and opens
                                                // it with the TARGET role.
                                                final ExportTargetDialog dialog
                                                  = new ExportTargetDialog( this.getShell()
                                                                          , new CollectionItem( this.sourceConnection
                                                                                                              == null ?
                                                                                                              null : this.sourceConnection
                                                                                                              .getId()
                                                                                                                                            , this.sourceDatabase
                                                                                                                                            , this.sourceCollection )
                                                                          , new TreeCollectionChoice( this.targetConnectionId
                                                                                                                    , this.targetDatabase
                                                                                                                    , this.targetCollection )
                                                                          , ExportRole.TARGET );
                                                dialog.setTitle( "Import target" );
                                                // On OK the chosen connection is loaded by id and
                                                // applied through applyTarget, which marks the tab
                                                // dirty.
                                                if ( dialog.open() != Dialog.OK ) return;

                                                final CollectionChoice selection
                                                  = dialog.getTarget();

                                                this.applyTarget( AppWindow.getInstance()
                                                                            .getConnectionManager().loadConnection( selection.getConnectionId()
                                                                              , false )
                                                                , selection.getDatabase()
                                                                , selection.getCollection() );
                                              }
                                              , (Consumer<List>) list -> {

                                                  // Same drop rules as the source: exactly one node,
                                                  // and it must be a CollectionNode, otherwise an
                                                  // error dialog is shown.
                                                  if ( list.size() != 1 ) return;
                                                  final ConnectionTreeNode dataSource
                                                    = (ConnectionTreeNode) list.get( 0 );

                                                  if ( dataSource instanceof CollectionNode ) {
                                                    final CollectionNode node
                                                      = (CollectionNode ) dataSource;
                                                    this.applyTarget( node.getConnection()
                                                                    , node.getDatabaseName()
                                                                    , dataSource.getName() );
                                                  } else
                                                    DialogUtils.showError( getShell()
                                                                                 , "Invalid Import Target"
                                                                                 , "Selected target must " +
                                                                                   "be a collection node" );
                                              } );
    SwtUtils.runIfAlive( targetSelector
                              , () -> targetSelector.setContentPiece( this.targetSelectionItem ) );
  }


  /**
   * Sets the source and moves the connection listener to it. A selection equal to the target (same
   * connection, database and collection) is rejected with an error dialog and leaves every field
   * as it was. The listener is removed before the fields change, because removeSourceListener
   * reads sourceConnection, and it is added back once the new connection is stored.
   */
  private void setSource( OpenConnection connection
                        , String database
                        , String collection
                        , boolean shouldMarkDirty ) {
    // Example: with target A > sales > orders, picking A > sales > orders as source is refused,
    // while A > sales > orders_copy passes because the collection names differ.
    if ( connection != null &&
         connection.equals( targetConnection ) &&
         database != null &&
         database.equals( targetDatabase ) &&
         collection.equals( targetCollection ) ) {
      DialogUtils.showError( this.getShell()
                                   , "Invalid import source"
                                   , "The source of a collection import cannot be the same "
                                     + "as the target." );
      return;
    }

    removeSourceListener();

    trackSourceConnection( connection );
    this.sourceConnection = connection;
    this.sourceDatabase = database;
    this.sourceCollection = collection;
    addSourceListener();

    // The selector shows CHANGE_SOURCE only when connection, database and collection are all
    // non-null, and SELECT_SOURCE otherwise.
    SwtUtils.runIfAlive( sourceSelector, () -> {
        sourceSelector.setContentPiece( this.sourceSelectionItem );
        if ( connection != null
             && database != null
             && collection != null ) {
          // change the label of the component to reflect the state of the source
          // selection
          sourceSelector.setComponent(ComponentActionType.CHANGE_SOURCE);
        } else {
          // change the label of the component to reflect the state of the source
          // selection
          sourceSelector.setComponent(ComponentActionType.SELECT_SOURCE);
        }
      } );

    // markDirty only queues its preview reload, so the masking config is cleared before that
    // reload runs, and the reload uses no masking config.
    if ( shouldMarkDirty ) {
      markDirty();
      dataMaskingUnit.setConfig( null );
    }
    // updateState runs even when shouldMarkDirty is false, as happens during a restore.
    updateState();
  }


  /**
   * User-driven path used by the picker and the drop handler. It passes true, so unlike the
   * restore paths the change marks the tab dirty.
   */
  private void applySource( OpenConnection connection
                          , String database
                          , String collection ) {
    this.setSource( connection
                  , database
                  , collection
                  , true );
  }


  /**
   * Sets the target with the same rejection rule as setSource, here checked against the source.
   * targetConnectionId changes only for a non-null connection, so passing null keeps the last id
   * for buildImportUnit and the pickers.
   */
  private void setTarget( OpenConnection connection
                        , String database
                        , String collection
                        , boolean shouldMarkDirty ) {

    if ( connection != null &&
         connection.equals( sourceConnection ) &&
         database.equals( this.sourceDatabase ) &&
         collection.equals( this.sourceCollection ) ) {

      DialogUtils.showError( getShell()
                                   , "Invalid import target"
                                   , "The target of a collection import cannot be the same "
                                     + "as the source." );
      return;
    }

    removeTargetListener();
    trackTargetConnection( connection );
    this.targetConnection = connection;
    if ( connection != null ) this.targetConnectionId = connection.getId();
    this.targetDatabase = database;
    this.targetCollection = collection;
    addTargetListener();

    // Here markDirty runs before the selector refresh, and the masking config is left alone.
    if ( shouldMarkDirty )
      this.markDirty();

    // The selector refresh and updateState are queued through SwtUtils.asyncExec and run after
    // this method returns. The choice between CHANGE_TARGET and SELECT_TARGET follows the same
    // all-three-non-null rule as the source.
    SwtUtils.asyncExec( () -> {
        targetSelector.setContentPiece( this.targetSelectionItem );
        if ( connection != null
             && database != null
             && collection != null ) {
          // change the label of the component to reflect the state of the target
          // selection
          targetSelector.setComponent(ComponentActionType.CHANGE_TARGET);
        } else {
          // change the label of the component to reflect the state of the target
          // selection
          targetSelector.setComponent(ComponentActionType.SELECT_TARGET);
        }
        this.updateState();
      } );
  }


  /**
   * User-driven target path; it passes true, so the change marks the tab dirty.
   */
  private void applyTarget( OpenConnection connection
                  , String database
                  , String collection ) {
    setTarget( connection
             , database
             , collection
             , true );
  }


  /**
   * Runs on any event from the target connection and, unless the tab is disposed, unregisters the
   * listener from that connection. The tab listens again only after the next setTarget.
   */
  private void onTargetConnectionChanged() {
    if ( isDisposed() ) return;
    removeTargetListener();
  }

  /**
   * Same as the target handler: any source connection event unregisters the listener until the
   * next setSource.
   */
  private void onSourceConnectionChanged() {
    if ( isDisposed() ) return;
    removeSourceListener();
  }


  /**
   * Registers targetListener on the current target connection, or registers nothing when there is
   * none. It must be paired with removeTargetListener called on the same connection object.
   */
  private void addTargetListener() {
    if ( targetConnection != null &&
         targetListener != null )
      targetConnection.addListener( this.targetListener );
  }


  /**
   * Registers sourceListener on the current source connection, or does nothing when there is none.
   */
  private void addSourceListener() {
    if ( sourceConnection != null &&
         sourceListener != null )
      sourceConnection.addListener( this.sourceListener );
  }


  /**
   * Unregisters from whichever connection targetConnection holds right now, so it has to run
   * before that field is reassigned.
   */
  private void removeTargetListener() {
    if ( this.targetConnection != null &&
         this.targetListener != null )
      this.targetConnection.removeListener( this.targetListener );
  }


  /**
   * Unregisters from the connection currently in sourceConnection, so it has to run before that
   * field is reassigned.
   */
  private void removeSourceListener() {
    if ( this.sourceConnection != null &&
         this.sourceListener != null )
      this.sourceConnection.removeListener( this.sourceListener );
  }


  /**
   * Called by the masking unit that this tab registered on. The preview reloads right away, then
   * markDirty records the edit; when changes are not ignored, markDirty also queues its own reload
   * and refreshes the masked field count.
   */
  @Override
  public void onDataChanged( Object data ) {
    loadPreview();
    markDirty();
  }


  /**
   * Adds this tab as a listener on the given unit and removes it again when the tab is disposed,
   * so the unit no longer calls into a disposed tab. Each call adds one more dispose listener.
   */
  private void registerMaskingListener( MaskingUnit dmu ) {
    dmu.addListener( this );
    this.addDisposeListener( de -> {
      dmu.removeListener( this );
    } );
  }


  /**
   * Prompts to save only when there are unsaved changes and the Tasks feature is present;
   * otherwise the close goes ahead with no prompt. The prompt receives the close event and the job
   * form.
   */
  @Override
  public void onClose( CloseEvent event ) {
    if ( this.unsavedChanges &&
         AppInfo.hasFeature( Feature.TASKS ) ) {
      UnsavedChangesPrompt.promptToSaveChanges( this
             , event
             , jobForm );
    }
  }


  /**
   * Runs the same save prompt as onClose.
   */
  @Override
  public void checkBeforeClose( CloseEvent event ) {
    onClose( event );
  }


  /**
   * A clean close disposes the tab item without asking; otherwise confirmClose decides. Returns
   * true once the item is disposed and false when the close is refused.
   */
  @Override
  public boolean close( boolean cleanClose ) {
    if ( cleanClose ||
         this.confirmClose() ) {
      this.tabItemHolder.getTabItem().dispose();
      return true;
    } else {
      return false;
    }
  }

  /**
   * A missing key keeps the current flag, which is false after construction.
   */
  private void restoreUnsavedChanges( DropTargetComposite viewState ) {
    final Boolean unsavedChangesState = (Boolean) viewState.get( "unsavedChanges" );
    if ( unsavedChangesState == null ) return;

    unsavedChanges = unsavedChangesState;
  }


  /**
   * Returns the form built in createContents.
   */
  @Override
  public EditableTask getJobForm() {
    return jobForm;
  }

  /**
   * Gets the import task tab's current state
   *
   * @return the view state of this tab
   */
  public DropTargetComposite saveState() {
    // Collects the state into a new DropTargetComposite on every call: the dirty flag, connection
    // state, task name and id when present, source and target names when both are set, the view
    // state, and the masking unit under dmUnit. The name and flag keys match the ones the
    // restoring constructor reads.
    final DropTargetComposite viewState = new DropTargetComposite();

    saveUnsavedChanges( viewState );
    saveConnectionState( viewState );

    // task name
    if ( this.jobForm.getTaskName() != null )
      viewState.put( "taskName"
                               , this.jobForm.getTaskName() );

    // task id
    if ( this.jobForm.getTaskId() != null )
      viewState.put( "taskId"
                               , this.jobForm.getTaskId() );

    saveSource( viewState );
    saveTarget( viewState );
    // The same object is passed as a TabState here, and getViewState also returns it as one.
    saveViewState((TabState) viewState);

    saveMaskingUnit( viewState );

    return viewState;
  }


  /**
   * Stores the masking unit in its map form under dmUnit, which restoreMaskingUnit reads back with
   * MaskingUnit.fromMap.
   */
  private void saveMaskingUnit( DropTargetComposite viewState ) {
    viewState.put( "dmUnit", dataMaskingUnit.toMap() );
  }

  /**
   * Rebuilds the masking unit from the dmUnit map with a new MaskingJob and registers on it. Any
   * exception is logged and the earlier unit stays in place; the status label is refreshed either
   * way.
   */
  private void restoreMaskingUnit( DropTargetComposite viewState ) {
    try {
      dataMaskingUnit = MaskingUnit.fromMap( new MaskingJob(),
         (Map) viewState.get( "dmUnit" ) );
      registerMaskingListener( dataMaskingUnit );
    } catch ( Exception ex ) {
      Logger.error( ex );
    }
    updateMaskingStatus( dataMaskingUnit.getConfig() );
  }


  /**
   * Writes the target names only as a pair, so a half-set target is not saved.
   */
  private void saveTarget( DropTargetComposite viewState ) {
    if ( this.targetDatabase != null &&
         this.targetCollection != null ) {
      viewState.put( "targetDatabase"
                               , this.targetDatabase );
      viewState.put( "targetCollection"
                               , this.targetCollection );
    }
  }


  /**
   * Always written, so a restored tab gets back its dirty flag.
   */
  private void saveUnsavedChanges( DropTargetComposite viewState ) {
    viewState.put( "unsavedChanges"
                             , this.unsavedChanges );
  }


  /**
   * Writes the source names only as a pair, matching the check the restoring constructor makes
   * before applying them.
   */
  private void saveSource( DropTargetComposite viewState ) {
    if ( this.sourceDatabase != null &&
         this.sourceCollection != null ) {
      viewState.put( "sourceDatabase"
                               , this.sourceDatabase );
      viewState.put( "sourceCollection"
                               , this.sourceCollection );
    }
  }


  /**
   * Delegates to saveState, so each call builds a new state object.
   */
  @Override
  public TabState getViewState() {
    return this.saveState();
  }

}
