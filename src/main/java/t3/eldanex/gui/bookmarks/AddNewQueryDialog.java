/*
 * Dialog that creates a new saved query from a name, a location folder, a query type, a target and
 * the editor panel for that type. createDialogArea builds the form fields and stacks one editor
 * panel per query type, and the type selector decides which panel is on top and which one supplies
 * the result. Name and folder edits re-run updateOkButton, which uses the sharingRestricted flag
 * that is also handed to the location combo. On Save, okPressed builds the item with buildQuery,
 * resolves a clash with an existing item of the same name in the same folder, then attaches the
 * item and closes the dialog.
 */
package t3.eldanex.gui.bookmarks;

import static java.lang.String.format;
import static app.utils.Feature.TEAM_SHARING;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.sql.QueryBookmark;
import app.eldanex.gui.AggregationBookmarkType;
import app.sharing.Connection2;
import app.utils.connman.SaveLocationCombo;
import app.utils.OperatorTemplate;
import t3.utils.collectionview.QueryBookmarkType;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmarks.ui.editors.AggregationBookmarkEditor;
import t3.utils.bookmarks.ui.editors.MongoQueryPanel;
import t3.utils.bookmarks.ui.editors.QueryPanel;
import t3.utils.bookmarks.ui.editors.ScriptBookmarkEditor;
import t3.utils.bookmarks.ui.editors.SqlQueryPanel;
import app.utils.Platform;

public class AddNewQueryDialog extends SettingsTrayDialog implements OperatorTemplate
{
    private LabeledTextField nameField;

    private QueryPanel collectionPanel;
    private QueryPanel scriptPanel;
    private QueryPanel sqlPanel;
    private QueryPanel aggregationPanel;

    private Combo locationCombo;

    EnumComboBox<QueryItemType> typeSelector;
    Composite panelStack;

    Composite collectionComposite;
    Composite scriptComposite;
    Composite sqlComposite;
    Composite aggregationComposite;

    /**
     * Folder preselected in the location combo once the dialog widgets exist.
     */
    private final Connection2 initialParent;
    /**
     * Set by okPressed as soon as the item builds, before the name-clash check, so getResult can
     * return an item even when the save is then declined.
     */
    private AbstractHistoryItem resultQuery;

    /**
     * Same object is passed to SaveLocationCombo, so both see the value updateOkButton writes.
     */
    private final AtomicBoolean sharingRestricted = new AtomicBoolean(false);
    /**
     * Read once when the dialog is constructed; listResources returns this same list.
     */
    private final List queryTypes = SourceRegistry.rootSource.listAllResources();

    private TargetSelector targetPicker;

    public AddNewQueryDialog( Shell shell, Connection2 parent )
    {
        super( shell, "AddNewQueryDialog_", true );
        initialParent = parent;
        // Dialog opens centred at 600 by 516.
        setCenteredSize( 600, 516 );
    }

    @Override
    public void create()
    {
        super.create();
        // Runs after super.create() because JFace builds the dialog area, and so locationCombo,
        // inside create(); before that the combo is null.
        selectFolder( locationCombo, initialParent );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Composite area = (Composite)super.createDialogArea( parent );
        area.setLayout( GridLayoutBuilder.cdB().hc( 2 ).ls( false ).aA( 10, 10 ).aB( 10, 10 ).cdE() );
        area.setLayoutData( GridDataBuilder.cdx().u( true, true ).cdy() );
        // Return without Ctrl keeps its default traversal
        area.addTraverseListener( evt -> { if(SWT.TRAVERSE_RETURN == evt.detail && 0 ==(SWT.CTRL & evt.stateMask)) evt.doit=true; } );

        createNameField( area, "New query" );
        createLocationSelector( area );
        createTypeSelector( area );
        createTargetSelector( area );

        SwtUtils.a( area, new Point( 2, 1 ) );

        panelStack = new Composite( area, 0 );
        panelStack.setLayoutData( GridDataBuilder.cdx().av( 2, 1 ).u( true, true ).cdy() );

        // All four editor panels are built up front and share panelStack; switching type only
        // changes which one is on top, so text typed in a hidden panel is kept.
        collectionComposite = createCollectionPanel( panelStack );
        sqlComposite = createSqlPanel( panelStack );
        aggregationComposite = createAggregationPanel( panelStack );
        scriptComposite = createScriptPanel( panelStack );

        StackLayout layout = new StackLayout();
        // Collection panel starts on top to match the COLLECTION default given to typeSelector in
        // createTypeSelector.
        layout.topControl = collectionComposite;
        panelStack.setLayout( layout );

        return area;
    }

    private Composite createCollectionPanel(Composite parent)
    {
        Composite panel = new Composite( parent, 0 );
        panel.setLayout( GridLayoutBuilder.cdC().hc( 2 ).aA( 10, 10 ).cdE() );
        panel.setLayoutData( GridDataBuilder.cdx().az( 600, 400 ).u( true, true ).cdy() );

        // Collection query starts as the empty filter text.
        QueryBookmarkType bookmarkType = new QueryBookmarkType( "{}" );
        collectionPanel = new MongoQueryPanel( panel, bookmarkType );

        return panel;
    }

    private Composite createSqlPanel(Composite parent)
    {
        Composite panel = new Composite( parent, 0 );
        panel.setLayout( GridLayoutBuilder.cdB().hc( 2 ).aA( 10, 10 ).cdE() );
        panel.setLayoutData( GridDataBuilder.cdx().az( 600, 400 ).u( true, true ).cdy() );

        QueryBookmark queryBookmark = new QueryBookmark( "", Instant.now() );
        sqlPanel = new SqlQueryPanel( panel, queryBookmark );

        return panel;
    }


    private Composite createAggregationPanel(Composite parent)
    {
        Composite panel = new Composite( parent, 0 );
        panel.setLayout( GridLayoutBuilder.cdB().hc( 2 ).aA( 10, 10 ).cdE() );
        panel.setLayoutData( GridDataBuilder.cdx().az( 600, 400 ).u( true, true ).cdy() );

        // Starter script with a placeholder database and collection, an empty pipeline and the
        // allowDiskUsage option set to false.
        String text =
                "db = db.getSiblingDB(\"testDb\");\n" +
                        "db.getCollection(\"testColl\").aggregate(\n" +
                        "  [\n  \n" +
                        "  ],\n" +
                        "  {\n" +
                        "   \"allowDiskUsage\" : false\n" +
                        "  }\n" +
                        ");\n";

        AggregationBookmarkType bookmarkType = new AggregationBookmarkType( text, Instant.now() );
        aggregationPanel = new AggregationBookmarkEditor( panel, bookmarkType );

        return panel;
    }

    private Composite createScriptPanel(Composite parent)
    {
        Composite panel = new Composite( parent, 0 );
        panel.setLayout( GridLayoutBuilder.cdB().hc( 2 ).aA( 10, 10 ).cdE() );
        panel.setLayoutData( GridDataBuilder.cdx().az( 600, 400 ).u( true, true ).cdy() );

        IntelliShellBookmarkType newBookmark = new IntelliShellBookmarkType( "", Instant.now() );
        scriptPanel = new ScriptBookmarkEditor( panel, newBookmark );

        return panel;
    }

    /**
     * Handler for the type combo: puts the matching panel on top and retargets the target picker.
     */
    private void onQueryTypeChanged(QueryItemType type)
    {
        StackLayout layout = (StackLayout)panelStack.getLayout();
        // The last handled type is kept under the "currentSelection" key; choosing the same type
        // again returns before any relayout.
        if ( type == (QueryItemType)typeSelector.getData( "currentSelection" ) ) return;

        typeSelector.setData( "currentSelection", type );
        switch ( type ) {
            case COLLECTION:
                layout.topControl = collectionComposite;
                break;
            case SCRIPT:
                layout.topControl = scriptComposite;
                break;
            case SQL:
                layout.topControl = sqlComposite;
                break;
            case AGGREGATION:
                layout.topControl = aggregationComposite;
                break;
        }

        // Relayout is needed for the StackLayout to show the new topControl.
        panelStack.layout();
        // currentPanel reads typeSelector.getSelection(), so this relies on the combo already
        // holding the new type; the target picker is then limited to what that panel's kind
        // accepts.
        targetPicker.setTargetType(currentPanel().getKind());
    }

    /**
     * Maps the selected query type to its editor panel; returns null when the check on
     * typeSelector fails or no type is selected.
     */
    private QueryPanel currentPanel()
    {
        QueryPanel result = null;

        if ( !SwtUtils.m( typeSelector ) ) {
            QueryItemType type = typeSelector.getSelection();
            if ( null != type ) {
                switch ( type ) {
                    case COLLECTION:
                        result = collectionPanel;
                        break;
                    case SCRIPT:
                        result = scriptPanel;
                        break;
                    case SQL:
                        result = sqlPanel;
                        break;
                    case AGGREGATION:
                        result = aggregationPanel;
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the item from the visible panel, then applies name, folder and target. Exceptions
     * propagate to okPressed, which shows them as warnings.
     */
    public AbstractHistoryItem buildQuery() throws Exception
    {
        String queryText = currentPanel().getFieldText(nameField);
        // Length is checked before trimming, so surrounding spaces count: a 124-character name
        // with two trailing spaces is 126 and is rejected, although the stored name would be 124.
        if(queryText.length() > 125)
            throw new QueryTooLongException(QueryFolderHelper.exceedsLengthMessage("query"));

        AbstractHistoryItem result = currentPanel().buildResult();

        result.setName( queryText.trim() );

        // No selected folder gives a null parent id.
        Connection2 connection = getSelectedFolder( locationCombo );
        result.setParentId( connection == null ? null : connection.getNode().getId() );

        CollectionRef collectionRef = targetPicker.getTarget();
        // Target is applied only when a target is chosen and it carries a connection id; otherwise
        // the item keeps whatever connection buildResult gave it.
        if ( null != collectionRef && null != collectionRef.getConnectionId() )
            result.setConnection( collectionRef );

        return result;
    }

    private void createTypeSelector(Composite parent)
    {
        Label label = new Label( parent, 0 );
        label.setText( "Query type:" );
        label.setLayoutData( GridDataBuilder.cdx().cdy() );

        // Folder kinds are dropped so the combo offers only query kinds.
        List enums = Arrays.stream( QueryItemType.values() )
                           .filter( p -> !(p.equals( QueryItemType.FOLDER )
                                           || p.equals( QueryItemType.LOCAL_FOLDER )
                                           || p.equals( QueryItemType.SHARED_FOLDER ))
                           ).toList();

        typeSelector = new EnumComboBox<>( parent, enums, QueryItemType.COLLECTION, QueryItemType::getDescription );
        typeSelector.setLayoutData( GridDataBuilder.cdx().ax( SWT.FILL, SWT.CENTER ).u( true, false ).cdy() );
        typeSelector.addSelectionHandler( this::onQueryTypeChanged );
        // Seeds "currentSelection" with the default so onQueryTypeChanged can tell real changes
        // from repeats.
        typeSelector.setData( "currentSelection", typeSelector.getSelection() );
    }


    private void createTargetSelector(Composite parent)
    {
        Label label = new Label( parent, 0 );
        label.setText( "Query target:" );
        label.setLayoutData( GridDataBuilder.cdx().cdy() );
        targetPicker = new TargetSelector(parent, null);
    }

    public void createNameField(Composite parent, String oldName)
    {
        Label label = new Label( parent, 0 );
        label.setText( "Query name:" );
        label.setLayoutData( GridDataBuilder.cdx().cdy() );

        Composite composite = new Composite( parent, 0 );
        composite.setLayoutData( GridDataBuilder.cdx().ax( SWT.FILL, SWT.CENTER ).u( true, false ).cdy() );
        // Offsets of 2 horizontally and 3 vertically on Mac, 0 elsewhere, go to the layout of the
        // name row.
        int moveY = Platform.isMac() ? 3 : 0;
        int moveX =Platform.isMac() ? 2 : 0 ;
        composite.setLayout( GridLayoutBuilder.cdC().c( moveX, moveY, 0, 0 ).cdE() );

        nameField = new LabeledTextField( composite, oldName );
        nameField.setLayoutData( GridDataBuilder.cdx().ax( SWT.FILL, SWT.CENTER ).u( true, false ).cdy() );
        nameField.setText( oldName );
        // Every name edit recomputes whether Save is enabled.
        nameField.addTextChangeListener( this::updateOkButton );
    }

    private boolean isNameBlank()
    {
        // An absent value is treated as empty, and so as blank.
        return StringUtils.isBlank( nameField.getTextOptional().orElse( "" ) );
    }

    /**
     * Called on name edits and folder selection; stores the restriction flag and sets the Save
     * button state.
     */
    @SuppressWarnings("java:S2696")
    private void updateOkButton()
    {
        Connection2 connection = getSelectedFolder( locationCombo );

        // Restricted only when team sharing is enabled, a folder is selected and that folder is
        // not valid; with the feature off the flag is always false.
        sharingRestricted.set( TEAM_SHARING.isEnabled() && connection != null && !connection.isValidFolder() );

        Button okButton = getButton( IDialogConstants.OK_ID );
        // getButton returns null until the button bar exists, and the name listener can fire while
        // the dialog area is still being built, so the button is checked first.
        if ( !SwtUtils.m( okButton ) )
            okButton.setEnabled( !sharingRestricted.get() && !isNameBlank() );
    }

    private void createLocationSelector(Composite parent)
    {
        Label label = new Label( parent, 0 );
        label.setText( "Location:" );
        label.setLayoutData( GridDataBuilder.cdx().cdy() );
        SaveLocationCombo slc = new SaveLocationCombo( parent, sharingRestricted );
        locationCombo = slc.getCombo();
        locationCombo.addListener( SWT.Selection, event -> updateOkButton() );
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // Save is the default button on every platform; only its place changes: first on Windows,
        // after Cancel elsewhere.
        if ( Platform.isWindows() ) {
            createButton( parent, IDialogConstants.OK_ID, "&Save", true );
            createButton( parent, IDialogConstants.CANCEL_ID, "&Cancel", false );
        } else {
            createButton( parent, IDialogConstants.CANCEL_ID, "&Cancel", false );
            createButton( parent, IDialogConstants.OK_ID, "&Save", true );
        }
    }

    public AbstractHistoryItem getResult()
    {
        return this.resultQuery;
    }

    @Override
    protected void configureShell( Shell shell )
    {
        super.configureShell( shell );
        shell.setText( "Add new query" );
    }

    /**
     * Validates and builds the item, settles a clash with an existing item of the same name, then
     * attaches the item. Every failure path returns early, so the dialog stays open for the user
     * to correct the input.
     */
    @Override
    @SuppressWarnings("java:S1181")
    protected void okPressed()
    {
        AbstractHistoryItem result = null;
        try {
            result = buildQuery();
        } catch ( QueryTooLongException qtle ) {
            Logger.error( qtle.getMessage(), qtle );
            DialogUtils.showWarning( getShell(), "Query name is too long", qtle.getMessage() );
            return;
        } catch ( Exception e ) {
            Logger.error( e.getMessage(), e );
            DialogUtils.showWarning( getShell(), "Invalid Query Input",
                    "The query contains error(s). Please review the query content.\n\n" + e.getMessage() );
            return;
        }

        resultQuery = result;
        AbstractHistoryItem finalResult = result;
        SwtUtils.j( SwtUtils.getDisplay(), () -> {
            boolean overwriteFile = true;
            // Looks up an item with the same name in the chosen parent folder of the new item's
            // resource.
            Connection2 existing = finalResult.getResource().findNodeByName( finalResult.getName(), finalResult.getParentId() );
            if ( existing != null ) {
                // An item with the same id is the one being saved, not a name clash
                if ( !finalResult.getId().toString().equals( existing.getNode().getIdString() ) ) {
                    if ( !QueryFolderHelper.isReadOnlyForUser( existing ) ) {
                        DialogUtils.showWarning( getShell(), "Name already in use",
                                format(
                                        "A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n" +
                                        "overwritten. Please choose a different name or folder.",
                                        finalResult.describeType(), finalResult.getName() ),
                                false
                        );
                        overwriteFile = false;
                    } else {
                        // If the user confirms, the existing item goes through saveResources and
                        // its result decides whether to go on; cancelling stops the save.
                        if ( DialogUtils.askRememberedOkCancel( getShell(), "Name already in use",
                                format( "A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
                                        finalResult.describeType(), finalResult.getName() ),
                                "Overwrite"
                        ) ) {
                            overwriteFile = SourceRegistry.saveResources( List.of( existing ) );
                        }
                        else
                            overwriteFile = false;
                    }
                }
            }

            // Stops here on a declined or failed overwrite, leaving the dialog open.
            if ( !overwriteFile ) return;

            // Only a successful attach closes the dialog with OK; otherwise a warning is logged
            // and the dialog stays open.
            if ( SourceRegistry.attachResource( finalResult, false ) ) {
                super.okPressed();
            } else {
                Logger.warn( "Failed to edit query " + finalResult.getName() );
            }
        } );
    }

    /**
     * Returns the resource list captured at construction.
     */
    @Override
    public List listResources() {return queryTypes;}
}
