/*
 * Shows a paged table of profiler documents, with a toolbar for paging, choosing the page size and
 * opening the selected document as JSON. The constructor builds only the toolbar. buildColumns
 * must run before any page is shown, because showPage, updateRangeLabel and showNextPage use the
 * table and viewer it creates. Paging requests go through refreshPage and loadOrFetch, which
 * either show a slice from the DocumentPager cache or ask ProfilerService to load more. Loads
 * report back through the ResultsListener callbacks, where onResultsLoaded fills the cache and
 * shows the page. Listener classes in this package read and change the package-private fields
 * directly.
 */
package t3.eldanex.gui.profiler;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.columns.ProfilerColumn;
import app.utils.DocumentQuery;
import app.utils.connman.OpenConnection;
import t3.utils.format.DocumentFormatter;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.DocumentPager;
import app.utils.docsview.ElementEvent;
import app.utils.docsview.ResultsListener;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.CursorQuery;
import t3.utils.validation.DigitsVerifyListener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Paged document table used by the query profiler, with its paging toolbar.
 */
public class DocumentsPanel implements ResultsListener
{
	/**
	 * Cache of loaded documents, placed at the result set's cache offset. showPage reads slices
	 * from it by absolute offset.
	 */
	protected DocumentPager pager = new DocumentPager();
	/**
	 * True when the last loaded result set held at least one document; hasGroupsFlag returns it.
	 */
	private boolean hasGroups = false;
	/**
	 * Absolute index of the first row on screen. showPage sets it, the first and previous buttons
	 * are enabled only when it is above 0, and the next and previous offsets are computed from it.
	 */
	protected int pageOffset = 0;
	
	private OpenConnection connectionManager;
	final Composite parent;
	
	// toolbar stuff
	private ToolItem refreshItem;
	private ToolItem firstPageItem;
	private ToolItem prevPageItem;
	private ToolItem nextPageItem;
	ToolItem viewJsonItem;

	Combo pageSizeCombo;
	/**
	 * Rows per page. It starts at the preference value, is forced to 1000 for the results table,
	 * and changes through readPageSize and setPageSize.
	 */
	int pageSize = AppPreferences.getInstance().getPageSize();
	private Label rangeLabel;
	/**
	 * Set while a page load runs. startLoad refuses to begin another load until
	 * onOperationFinished or onOperationFailed clears it.
	 */
	boolean busy;
	
	// result set area
	private Composite tableComposite;
	Table table;
	TableViewer tableViewer;
	
	private final ProfilerTable mode;
	private CursorQuery query;
	/**
	 * Last result set handed to onResultsLoaded. The server-paged, partial and total-count checks
	 * read it, and cancelPending cancels it.
	 */
	private DocumentQuery resultSet = null;
	/**
	 * Handle of the latest server page fetch, kept for isCurrentHandle.
	 */
	private DocumentHandle listener;
	List items;
	private final ProfilerService loader = new ProfilerService();
	/**
	 * ColumnTextProvider also uses this formatter to turn non-numeric cell values into text.
	 */
	final DocumentFormatter formatter = new DocumentFormatter();
	
	private static final int MAX_TEXT = 256;

	public DocumentsPanel( Composite parent, OpenConnection connection, ProfilerTable mode )
	{
		super();

		this.parent = parent;
		connectionManager = connection;

		this.mode = mode;

		this.parent.setLayout( GridLayoutBuilder.fillDefaults()
				.margins( 0, 0, 8, 0 )
				.create() );

		// The results table always starts at 1000 rows per page, whatever the preference says.
		if ( mode == ProfilerTable.RESULTS_TABLE )
		{
			pageSize = 1000;
		}

		createPagingBar( this.parent );
	}

	/**
	 * Creates the table inside a new composite, with one column per map entry. Each key is a
	 * ProfilerColumn and each value is that column's Integer layout weight. Returns at once if the
	 * parent is disposed. Each call adds another composite to the parent, and disposeTable removes
	 * only the latest one.
	 */
	public void buildColumns(Map cols)
	{
		if( SwtUtils.isDisposed( parent ) )
			return;

		tableComposite = new Composite( parent, SWT.NONE );
		tableComposite.setLayoutData( GridDataBuilder.fillDefaults()
				.align( SWT.FILL, SWT.FILL ).grab( true, true )
				.hint( -1, 500 )
				.create() );

		table = ( Table )WidgetFactory2.TABLE.create( tableComposite );

		TableColumnLayout tableLayout = new TableColumnLayout();

		tableViewer = new ColumnTableViewer( table );
		
		// build the cols
		for ( Object o : cols.entrySet())
		{
			Map.Entry<ProfilerColumn, Integer> entry = ( Map.Entry ) o;
			
			ProfilerColumn key = entry.getKey();
			TableColumn col = new TableColumn( table, SWT.NONE );
			col.setText( key.getDisplayName() );
			
			if (StringUtils.isNotBlank(key.getToolTipText()))
				col.setToolTipText(key.getToolTipText());
			
			attachSortListener( col );
			// Column widths follow the weights, with a minimum of ten times the weight in pixels.
			// For example, weight 12 keeps a column at least 120 pixels wide.
			tableLayout.setColumnData( col, new ColumnWeightData( entry.getValue(), entry.getValue() * 10 ) );

			TableViewerColumn viewerColumn = new TableViewerColumn( tableViewer, col );
			// Each column gets its own provider bound to its key, so its cells read only that
			// field.
			viewerColumn.setLabelProvider( new ColumnTextProvider( this, key ) );
		}

		table.addSelectionListener( new SelectionGuardListener( this ) );
		tableComposite.setLayout( tableLayout );
		tableViewer.setContentProvider( new ArrayContentProvider() );
		// Lays out the parent again so the new table composite receives space below the toolbar.
		tableComposite.getParent().layout( true, true );
	}
	
	/**
	 * Decides whether a selected row may be selected normally; SelectionGuardListener sets the
	 * event's doit from this answer. This class answers false for every document.
	 */
	public boolean canSelect( RootNode doc ) 
	{
        return false;
    }

	public boolean isBusy()
	{
		return busy;
	}

	/**
	 * Cycles the sort direction from none to up, up to down, and down back to none. Any other
	 * value maps to none.
	 */
	final int nextSortFlag( int current )
	{
		if ( current == SWT.NONE )
		{
			return SWT.UP;
		}
		else if ( current == SWT.UP )
		{
			return SWT.DOWN;
		}
		else if ( current == SWT.DOWN )
		{
			return SWT.NONE;
		}
		return SWT.NONE;
	}
	
	public void attachSortListener( TableColumn col )
	{
		col.addSelectionListener( new ColumnSortListener( this ) );
	}

	/**
	 * Builds the toolbar row: the paging buttons, the page size combo, the range label and the
	 * JSON button. The refresh button is created only in group-by mode, so refreshItem stays null
	 * in every other mode.
	 */
	protected void createPagingBar( Composite parent )
	{
		Composite navBar = new Composite( parent, SWT.NONE );
		// The six grid columns hold the toolbar, a filler, the combo, a filler, the range label
		// and the JSON toolbar added by createViewJsonBar.
		navBar.setLayout( GridLayoutBuilder.fillDefaults()
				.margins( 5, 5, 0, 0 )
				.numColumns( 6 )
				.equalWidth( false )
				.create() );

		navBar.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.FILL, SWT.CENTER ).grab( true, false ).create() );

		ToolBar navToolBar = ( ToolBar )WidgetFactory2.TOOLBAR.create( navBar );
		navToolBar.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, SWT.CENTER ).grab( false, false ).create() );

		if ( mode == ProfilerTable.GROUP_BY_TABLE )
		{
			refreshItem = new ToolItem( navToolBar, SWT.PUSH );
			refreshItem.setImage( ImageRegistry.getImage( IconName.Refresh ) );
			refreshItem.setToolTipText( "Refresh" );

			SwtUtils.addGap( navToolBar, 4 );
		}

		firstPageItem = new ToolItem( navToolBar, SWT.PUSH );
		firstPageItem.setImage( ImageRegistry.getImage( IconName.FirstPage ) );
		firstPageItem.setToolTipText( "Show first page of results" );
		// The paging buttons start disabled and stay that way until updateButtons runs.
		firstPageItem.setEnabled( false );

		SwtUtils.addGap( navToolBar, 4 );

		prevPageItem = new ToolItem( navToolBar, SWT.PUSH );
		prevPageItem.setImage( ImageRegistry.getImage( IconName.PrevPage ) );
		prevPageItem.setToolTipText( "Show previous page of results" );
		prevPageItem.setEnabled( false );

		SwtUtils.addGap( navToolBar, 4 );

		nextPageItem = new ToolItem( navToolBar, SWT.PUSH );
		nextPageItem.setImage( ImageRegistry.getImage( IconName.NextPage ) );
		nextPageItem.setToolTipText( "Show next page of results" );
		nextPageItem.setEnabled( false );
		
		SwtUtils.addFiller( navBar, 
				GridDataBuilder.fillDefaults().hint( 8, 16 ).align( SWT.CENTER, SWT.CENTER ).grab( false, false ).create() );

		pageSizeCombo = ( Combo )WidgetFactory2.COMBO.create( navBar );
		
		SwtUtils.addFiller( navBar, 
				GridDataBuilder.fillDefaults().hint( 8, 16 ).align( SWT.CENTER, SWT.CENTER ).grab( false, false ).create() );
		
		rangeLabel = new Label( navBar, SWT.NONE );
		{
			// Lists the preset sizes in order and inserts the current size between the two presets
			// it falls between, so it appears in sorted position. For example, with presets 50 and
			// 100 and a size of 75, the list reads 50, 75, 100. A size equal to a preset is not
			// added twice, and a size above every preset goes last.
			int lastMax = -1;
			for ( int next : DocumentPager.PAGE_SIZES )
			{
				if ( lastMax < pageSize && pageSize < next )
				{
					pageSizeCombo.add( "" + pageSize );
				}

				pageSizeCombo.add( "" + next );
				lastMax = next;
			}

			if ( pageSize > lastMax )
				pageSizeCombo.add( "" + pageSize );
		}

		pageSizeCombo.setLayoutData( GridDataBuilder.fillDefaults()
				.align( SWT.FILL, SWT.CENTER )
				.hint( 3 * pageSizeCombo.getTextHeight(), -1 )
				.create() );
		pageSizeCombo.setText( "" + pageSize );
		pageSizeCombo.setToolTipText( "Sets the number of documents to show per page" );

		if ( mode == ProfilerTable.GROUP_BY_TABLE )
		{
			refreshItem.addSelectionListener( new RefreshListener( this ) );
		}
		
		firstPageItem.addSelectionListener( new FirstPageListener( this ) );
		prevPageItem.addSelectionListener( new PrevPageListener( this ) );
		nextPageItem.addSelectionListener( new NextPageListener( this ) );
		
		pageSizeCombo.addSelectionListener( new PageSizeSelectionListener( this ) );
		
		// a shortcut key in the combo applies the typed page size
		ShortcutTable compTable = new ShortcutTable();
		// The bound key reads the typed size, writing 1 back into the combo if the value was below
		// 1, then refreshes from the current offset with that size.
		compTable.create( ShortcutBinder.letterKeyMatcher() ).bindRunnable( () -> {
			readPageSize( true );
			refreshPage( pageOffset, pageSize );
		});
		
		pageSizeCombo.addKeyListener( ShortcutListeners.keyListener( compTable ) );
		
		pageSizeCombo.addVerifyListener( new DigitsVerifyListener() );
		
		// Each edit updates pageSize at once but leaves the text alone, so the next paging action
		// uses the new size.
		pageSizeCombo.addModifyListener( event -> {
			readPageSize( false );
		});
		
		createViewJsonBar( navBar );
	}

	/**
	 * Populates the range label with a string indicating the
	 * current range of records displayed.
	 */
	protected void updateRangeLabel( int from )
	{
		if ( SwtUtils.isDisposed( rangeLabel ) )
			return;

		StringBuilder buffer = new StringBuilder();
		int count = table.getItemCount();
		buffer.append( "Documents " );

		// Positions are shown 1-based. For example, from 100 with 50 rows gives "Documents 101 to
		// 150", and the US format groups larger numbers as 1,001.
		if ( count > 0 )
		{
			NumberFormat format = NumberFormat.getNumberInstance( Locale.US );
			buffer.append( format.format( from + 1 ) );
			buffer.append( " to " );
			buffer.append( format.format( from + count ) );
		}
		else
		{
			buffer.append( "-- to --" );
		}
	    
		rangeLabel.setText( buffer.toString() );
		
		rangeLabel.getParent().layout( true, true );
	}

	/**
	 * Adds the toolbar with the button that opens the full JSON view of the
	 * selected document.
	 */
	public void createViewJsonBar( Composite container )
	{
		ToolBar viewJsonBar = ( ToolBar )WidgetFactory2.TOOLBAR.create( container );
		viewJsonBar.setLayout( GridLayoutBuilder.swtDefaults().create() );
		// The toolbar is end-aligned and takes the spare width, which puts the button at the right
		// edge of the bar.
		viewJsonBar.setLayoutData( GridDataBuilder.fillDefaults().align( SWT.END, SWT.CENTER ).grab( true, false ).create() );

		viewJsonItem = new ToolItem( viewJsonBar, SWT.NONE );
		viewJsonItem.setText( "View Full JSON" );
		viewJsonItem.setImage( ImageRegistry.getImage( IconName.DocumentView ) );

		viewJsonItem.addSelectionListener( new ViewJsonListener( this ) );
		
	}

	/**
	 * Removes the current table composite so that buildColumns can build a fresh one.
	 */
	public void disposeTable()
	{
		if ( !SwtUtils.isDisposed( tableComposite ) )
		{
			tableComposite.dispose();
		}
	}
	
	public void setQuery( CursorQuery query )
	{
		this.query = query;
	}
	
	public void setConnectionManager( OpenConnection manager )
	{
		connectionManager = manager;
	}

	/**
	 * Returns the first selected row's RootNode, or null when nothing is selected.
	 */
	public RootNode getSelectedDocument()
	{
		TableItem[] row = table.getSelection();
		if ( row.length > 0 )
		{
			return ( RootNode )row[ 0 ].getData();
		}
		return null;
	}

	/**
	 * Starts loading a page in the background, unless a previous load is
	 * still running.
	 */
	public void startLoad( int pageSize, int pageOffset )
	{
		// Takes the size first and the offset second, the reverse order of loadOrFetch and
		// refreshPage.
		if ( busy )
		{
			DialogUtils.showWarning( parent.getShell(), "Busy", "Previous operation still running!" );
			return;
		}

		busy = true;
		disableControls();
		resetPageSizeText();

		// A load needs both a connection and a query. Without them busy is cleared here, because
		// no callback will come to clear it.
		if ( connectionManager != null && query != null )
		{
			loader.startPageLoad( connectionManager, query, pageSize, pageOffset, this );
		}
		else
		{
			busy = false;
		}
	}

	/**
	 * Works through the numbered checks in order. Each one either shows cached rows or starts a
	 * load, so the first check that matches decides the outcome.
	 */
	public void loadOrFetch( int offset, int count )
	{
		if ( pager.containsRange( offset, count ) ) // (1) range already in cache
		{
			showPage( offset, count );
		}
		else if ( pager.getFirstCachedIndex() > offset ) // (2) start point not yet in cache
		{
			startLoad( count, offset );
		}
		else if ( pager.getLastCachedIndex() + 1 < getTotalCount() ) // (3) end point not yet in cache
		{
			startLoad( count, offset );
		}
		else if ( isPartial() ) // (4) partial result set
		{
			showPage( offset, count );
		}
		else if ( !isServerPaged() ) // (5) server paging is not in effect
		{
			startLoad( count, offset );
		}
		else
		{
			// getMissingCount is the number of requested rows that are not cached. For example,
			// offset 100 and count 50 with 20 rows missing passes 100, 130 and 20 to loadNextPage.
			int adjusted = pager.getMissingCount( offset, count );

			DocumentHandle handle = loader.loadNextPage( connectionManager, resultSet.getQuery(), offset, offset + count - adjusted, adjusted, this );
			// A null handle means no fetch was started, so the stored handle is kept.
			if ( handle == null )
				return;

			setHandle( handle );
		}
	}

	/**
	 * callback method that gets called from the loader to update the 
	 * result set table.
	 */
	@Override
	public void onResultsLoaded( DocumentQuery set, boolean cancelled )
	{
	    // Stored even when null, so the later paging checks always see the newest result set.
	    this.resultSet = set;
	    
		if ( set != null && set.getResults() != null )
		{
			hasGroups = CollectionUtils.isNotEmpty( set.getResults().getDocuments() );
	    
			if ( !SwtUtils.isDisposed( table ) )
			{
				if ( null != tableViewer )
				{
					// Replaces the cache with the new documents at their cache offset, then shows
					// one page of pageSize rows starting at that offset.
					pager.setDocuments( set.getResults().getDocuments(), set.getCacheOffset() );
					showPage( set.getCacheOffset(), pageSize );

					// Outside group-by mode the first row, if any, is selected and the header's
					// sort direction is cleared.
					if ( mode != ProfilerTable.GROUP_BY_TABLE )
					{
						RootNode doc = null;
						if ( table.getItems().length > 0 )
						{
							table.setSelection( 0 );

							TableItem[] selected = table.getSelection();
							doc = ( RootNode )selected[ 0 ].getData();
						}

						table.setSortDirection( SWT.NONE );

						canSelect( doc );
					}
					else
					{
						canSelect( null );
					}
				}
			}
		}
	}

	/**
	 * Displays a page of cached data.
	 */
	protected void showPage( int offset, int count )
	{
		// pageOffset is set before the label and buttons are updated, because updateRangeLabel,
		// hasNextPage and the offset calculations read it.
		items = pager.getPage( offset, count );
		pageOffset = offset;
		
		tableViewer.setInput( items );
		updateRangeLabel( offset );
		tableViewer.refresh();
		table.layout( true, true );
    }

	/**
	* Cancels the currently pending query.
	*/
	protected void cancelPending()
	{
		if ( resultSet != null )
		{
			resultSet.cancel();
		}
	}

	@Override
	public void asyncExecOnUiThread( Runnable r )
	{
		if ( isDisposed() )
			return;

		SwtUtils.asyncExec( r );
	}

	@Override
	public boolean isDisposed()
	{
		return false;
	}


	@Override
	public DocumentHandle getHandle()
	{
		return listener;
	}

	@Override
	public void setHandle( DocumentHandle l )
	{
		this.listener = l;
	}

	@Override
	public boolean isCurrentHandle( DocumentHandle l )
	{
		// Returns false while no fetch handle is stored, even when the argument is null.
		return ( null != this.listener && this.listener.equals( l ) );
	}

	public boolean hasGroupsFlag()
	{
		return this.hasGroups;
	}

	/**
	 * Returns the server's total count for server-paged results and -1 otherwise; check 3 in
	 * loadOrFetch relies on that -1.
	 */
	protected int getTotalCount()
	{
		if ( resultSet != null && resultSet.isServerPaged() ) // if server-paged
		{
	        return resultSet.getTotalCount();
	    }
		return -1;
	}

	/**
	 * Parses the combo text into pageSize. Text that is not a number, such as empty text or a
	 * value too large for an int, falls back to the connection's page size setting, or to the
	 * preference when no connection is set. Any value below 1 becomes 1, so "0" gives 1.
	 * updateWidget decides whether that corrected 1 is also written back into the combo; the
	 * fallback value never is.
	 */
	final void readPageSize( boolean updateWidget )
	{
		int newSize;

		try
		{
			newSize = Integer.parseInt( pageSizeCombo.getText() );
		}
		catch ( NumberFormatException e )
		{
			// trap bad numbers and use the prefs value instead
			if ( connectionManager != null )
			{
				newSize = connectionManager.getSettings().getPageSize();
			}
			else
			{
				newSize = AppPreferences.getInstance().getPageSize();
			}
		}

		// the page size is at least 1
		if ( newSize < 1 )
		{
			newSize = 1;
			if ( updateWidget )
				pageSizeCombo.setText( "" + newSize );
		}
		pageSize = newSize;
	}

	/**
	 * Acts only when the combo is blank. It restores 1000 in results mode and the preference value
	 * in every other mode.
	 */
	public void resetPageSizeText()
	{
		if ( StringUtils.isNotBlank( pageSizeCombo.getText() ) )
			return;

		if ( mode == ProfilerTable.RESULTS_TABLE )
			pageSizeCombo.setText( "1000" );
		else
			pageSizeCombo.setText( "" + AppPreferences.getInstance().getPageSize() );
	}

	/**
	 * Shows a cached range directly and otherwise hands the range to loadOrFetch. The toolbar
	 * buttons are updated in both cases.
	 */
	protected void refreshPage( int offset, int count )
	{		
		if ( pager.containsRange( offset, count ) ) // (1)
		{
			showPage( offset, count );
		}
		else
		{
			loadOrFetch( offset, count );
		}

		updateButtons();
	}

	protected boolean isPartial()
	{
	    return resultSet != null && resultSet.isPartial();
	}

	protected boolean isServerPaged()
	{
	    return resultSet != null && resultSet.isServerPaged();
	}

	protected void showNextPage()
	{
		// The next offset is the current offset plus the rows actually shown. For example, offset
		// 100 with 50 rows gives 150.
		refreshPage( pageOffset + table.getItemCount(), pageSize );
    }

	/**
	 * Steps back one page size, clamped at 0; offset 30 with size 50 goes to 0. Does nothing on
	 * the first page.
	 */
	protected void showPrevPage()
	{
		if ( pageOffset == 0 )
			return;
		int newOffset = Math.max(0, pageOffset - pageSize);

		refreshPage( Math.max(0, newOffset), pageSize );
	}

	protected boolean hasNextPage()
	{
		if ( SwtUtils.isDisposed( table ) )
			return false;
		
		// Compares the last shown index, pageOffset plus rows minus 1, with the last cached index.
		// For example, offset 100 with 50 rows gives 149. The result is false for any server-paged
		// result set and for a disposed table. updateButtons enables the next button when this
		// returns false.
		boolean more = ( pageOffset + table.getItemCount() - 1 >= pager.getLastCachedIndex() );

		// partial results from server paging are considered to have more records
		if ( resultSet != null && resultSet.isServerPaged() )
		{
			more = false;
		}

		return more;
	}

	/**
	 * First and previous are enabled only past offset 0. The JSON button is disabled here and
	 * SelectionGuardListener enables it once a row with a document is selected.
	 */
	public void updateButtons()
	{
		SwtUtils.setEnabled( refreshItem, true );
		SwtUtils.setEnabled( firstPageItem, pageOffset > 0 );
		SwtUtils.setEnabled( prevPageItem, pageOffset > 0 );
		SwtUtils.setEnabled( nextPageItem, !hasNextPage() );

		if ( !SwtUtils.isDisposed( viewJsonItem ) )
		{
			viewJsonItem.setEnabled( false );
		}

		if ( !SwtUtils.isDisposed( pageSizeCombo ) )
		{
			pageSizeCombo.setEnabled( true );
		}
	}

	public void showRefreshButton()
	{
		SwtUtils.setEnabled( refreshItem, true );
	}

	/**
	 * Sets the size and shows it in the combo if the combo still exists; this does not reload
	 * anything.
	 */
	public void setPageSize( int size )
	{
		pageSize = size;

		if ( !SwtUtils.isDisposed( pageSizeCombo ) )
		{
			pageSizeCombo.setText( "" + size );
		}
	}

	public int getPageSize()
	{
		return pageSize;
	}

	/**
	 * Cancels any pending load, refills a blank page size, then runs onResultsLoaded with a new,
	 * empty DocumentQuery, which becomes the current result set.
	 */
	public void reset()
	{
		cancelPending();

		resetPageSizeText();

		onResultsLoaded( new DocumentQuery(), false );
	}

	/**
	 * Disables each toolbar control that still exists while a load runs; updateButtons turns them
	 * back on.
	 */
	public void disableControls()
	{
		if ( !SwtUtils.isDisposed( refreshItem ) )
		{
			refreshItem.setEnabled( false );
		}
		
		if ( !SwtUtils.isDisposed( firstPageItem ) )
		{
			firstPageItem.setEnabled( false );
		}

		if ( !SwtUtils.isDisposed( prevPageItem ) )
		{
			prevPageItem.setEnabled( false );
		}

		if ( !SwtUtils.isDisposed( nextPageItem ) )
		{
			nextPageItem.setEnabled( false );
		}

		if ( !SwtUtils.isDisposed( viewJsonItem ) )
		{
			viewJsonItem.setEnabled( false );
		}

		if ( !SwtUtils.isDisposed( pageSizeCombo ) )
		{
			pageSizeCombo.setEnabled( false );
		}
	}
	
	// callback methods //
	// needed for the ResultsListener interface

	@Override
	public void onProgress( long workDone, long workTotal )
	{
	}

	@Override
	public void refresh()
	{
	}

	@Override
    public void onDocumentReplaced(RootNode oldDocument, RootNode newDocument){}

	/**
	 * Clears busy so that the next startLoad can run.
	 */
	@Override
	public void onOperationFinished()
	{
		busy = false;
	}


	@Override
	public void onOperationFailed( String msg, Throwable tr )
	{
		// A failed load also clears busy, so paging stays possible after an error.
		busy = false;
	}
	
	/**
	 * A load failed on the server; onOperationFailed has already run for it. Subclasses show it or
	 * load again.
	 */
	@Override
	public void onQueryError( DocumentQuery failed, Throwable cause )
	{
		Logger.warn( cause, "Query profiler load failed" );
	}

	@Override
	public void onElementEvent( DocNode element, ElementEvent event )
	{
	}
	
	@Override
	public void onElementChanged(DocNode element)
	{
	}

	@Override
	public void onValueUpdateFailed( DocNode element, Object formerValue, Throwable cause )
	{
	}

	@Override
	public void onPathCommandFailed( DocNode path, String command, Throwable cause )
	{
	}

	@Override
	public void onCommandResult( String command, String result )
	{
	}

	@Override
	public void onDatabaseError( String database, String message, Throwable cause )
	{
	}

	@Override
	public void onPathChanged( DocNode path )
	{
	}

	@Override
	public void onDocumentChanged( RootNode doc )
	{
	}

}
