/*
 * Builds the bookmark tab: a toolbar, a filter row and a bookmark tree. It turns tree selections
 * and toolbar commands into load, set-default, edit and remove actions. Load and set-default need
 * one usable selected node. They close the manager dialog, load the node's content asynchronously
 * and pass it, with true, to callbacks the constructor wraps to run on the UI thread. Edit loads
 * the content, opens a dialog on the UI thread and completes with a save state used for analytics.
 * createContent must run before the selection methods, since they read contentComposite and
 * bookmarkView.
 */
package t3.utils.bookmark;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmarks.BookmarkTreePanel;
import t3.eldanex.gui.bookmarks.SelectionState;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.sql.QueryBookmark;
import app.sharing.Connection2;
import app.query.tree.ResourceSection;
import app.query.tree.SavedQueryNode;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.ItemNames;
import t3.utils.analytics.Analytics;
import t3.utils.bookmarks.ui.editors.EditQueryDialog;
import app.utils.gui.FindReplaceBar;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Implements the SubTabContent to present the view for the Bookmark tab.
 */
public class BookmarkTab implements SubTabContent
{
	private final HistoryBookmarkManagerWindow bookmarkController;
	private final TabType parentTab;
	private final SourceRegistry dataManager;
	/**
	 * Raw consumers that receive the loaded content and a boolean; this class always passes true.
	 */
	private final BiConsumer onLoadCallback;
	private final BiConsumer onSetDefaultCallback;
	private final ItemNames queryType;

	private Composite contentComposite;
	private Composite buttonComposite;
	/**
	 * Stays null until createContent builds the tree; getSelectedItems, onFind and
	 * clearAllBookmarks check for that.
	 */
	public BookmarkTreePanel bookmarkView;

	// CHECKSTYLE:OFF ParameterNumber
	public BookmarkTab( HistoryBookmarkManagerWindow bookmarkController, TabType parentTab,
						SourceRegistry dataManager, BiConsumer onLoadCallback, BiConsumer onSetDefaultCallback )
	{
		this.bookmarkController = bookmarkController;
		this.parentTab = parentTab;
		this.dataManager = dataManager;
		// The caller's consumer is always run through SwtUtils.runInUiThread. loadContent
		// completions may therefore call these fields from any thread.
		this.onLoadCallback = ( v1, v2 ) -> SwtUtils.runInUiThread( ( ) -> onLoadCallback.accept( v1, v2 ) );
		this.onSetDefaultCallback = ( v1, v2 ) -> SwtUtils.runInUiThread( ( ) -> onSetDefaultCallback.accept( v1, v2 ) );
		this.queryType = TabType.getQueryType( parentTab );
	}
	// CHECKSTYLE:ON

	private QueryToolBar buttonBar;

	@Override
	public ItemNames getItemType()
	{
		return queryType;
	}

	@Override
	public Composite createContent( Composite parent )
	{
		contentComposite = new Composite( parent, SWT.NONE );
		contentComposite.setLayout( GridLayoutBuilder.create().build() );

		buttonComposite = new Composite( contentComposite, SWT.NONE );
		buttonComposite.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );
		buttonComposite.setLayout( GridLayoutBuilder.create().spacing( 8, 5 ).build() );

		// Must run before createViews, because the tree's selection callback calls updateButtons,
		// which needs buttonBar.
		this.initControls( buttonComposite );

		SwtUtils.markFill( contentComposite );
		// Filter view
		Composite filterView = new Composite( contentComposite, SWT.NONE );
		filterView.setLayoutData( GridDataBuilder.create().grab( true, false ).build() );
		// Uses two columns when team sharing is enabled and one otherwise.
		filterView.setLayout( GridLayoutBuilder.createColumns()
				.columns( Feature.TEAM_SHARING.isEnabled() ? 2 : 1 )
				.spacing( 8, 8 )
				.margins( -1, 0 )
				.build() );

		Composite treeParent = new Composite( contentComposite, SWT.NONE );
		treeParent.setLayoutData( GridDataBuilder.create().grab( true, true ).build() );
		treeParent.setLayout( GridLayoutBuilder.create()
				.padding( 8, 8, 0, 8 )
				.margins( 0, 8 )
				.build() );

		createViews( filterView, treeParent );

		// Runs onFind after createViews has set bookmarkView, so the filter field can take focus.
		SwtUtils.runInUiThread( this::onFind );
		return contentComposite;
	}

	private void createViews( Composite filterComposite, Composite mainComposite )
	{
		// The tree panel receives a no-op callback, updateButtons, applySelectedBookmark and a
		// callback that ignores its argument and calls onEdit.
		bookmarkView = new BookmarkTreePanel( parentTab, mainComposite, filterComposite, i -> {},
				this::updateButtons, this::applySelectedBookmark, i -> onEdit() );
	}

	public void applySelectedBookmark( Object node )
	{
		if( onLoadCallback == null )
		{
			Logger.debug( "Consumer is null to apply method" );
			return;
		}
		// Folders cannot be applied
		if( node instanceof FolderItem )
		{
			DialogUtils.showWarning( contentComposite.getShell(), "Failed Operation",
					String.format( "Please make sure you have selected a %s.", queryType ) );
			return;
		}

		List<SavedQueryNode> selectedItems = getSelectedItems();
		// When checkSingleSelection returns true, nothing is loaded; otherwise only the first
		// selected item is used.
		if( checkSingleSelection( contentComposite, selectedItems ) )
		{
			return;
		}

		SavedQueryNode item = selectedItems.get( 0 );

		// The dialog closes before the content loads. The callback then runs later, on the UI
		// thread, through the wrapper.
		bookmarkController.closeDialog();

		item.loadContent().thenAccept( ( v ) -> {
			Analytics.INSTANCE.logBookmarkApplied( parentTab, QueryOpenMethod.QUERY_HISTORY_DOUBLE_CLICK );
			// Logged as a double-click open, unlike onSelectionChanged, which logs the load
			// button.
			onLoadCallback.accept( v, true );
		} );
	}


	/**
	 * According to given value node, based on the node attributes
	 * set the button enabled or disabled state
	 *
	 * @param queryNode The value node that is selected
	 */
	private void updateButtons( SelectionState queryNode )
	{
		// Example: one writable, non-folder bookmark enables history, delete and clear. Two
		// bookmarks selected make singleSelection false, so only clear stays enabled. Selecting
		// the root or a folder disables clear.
		boolean enableButton = queryNode.singleSelection && !queryNode.folderSelected;

		buttonBar.setHistoryEnabled( enableButton && queryNode.writable );
		buttonBar.setDeleteEnabled( enableButton && queryNode.writable );
		buttonBar.setClearEnabled( queryNode.hasSelection && !queryNode.folderSelected && !queryNode.rootSelected );
	}


	@Override
	public void initControls( Composite parent )
	{
		// The four toolbar consumers ignore their argument and map to edit, set default, remove
		// and clear all, in that order.
		this.buttonBar = new QueryToolBar( parent, TabKind.BOOKMARK, parentTab,
				x -> onEditRequested(), x -> onSetDefaultRequested(), x -> onRemoveRequested(), x -> this.clearAllBookmarks() );
	}

	private void onRemoveRequested()
	{
		this.removeItem();
	}

	private void onEditRequested()
	{
		this.openEditDialog()
				.thenAccept( ( state ) ->
				{
					Analytics.INSTANCE.logBookmarkEdited( parentTab, QueryActionPoint.QUERIES_EDIT_BUTTON, state );
				} );
	}

	public void onSetDefaultRequested()
	{
		this.onEdit();
	}

	private void clearAllBookmarks()
	{
		// Does not delete entries here. It detaches the tree's folder listener, asks the main
		// window to refresh bookmarks, then closes the dialog.
		if( bookmarkView != null )
		{
			bookmarkView.removeFolderListener();
		}

		AppWindow.getInstance().refreshBookmarks();

		this.bookmarkController.closeDialog();
	}


	@Override
	public void setSelectionEnabled( boolean isEnabled )
	{
	}


	@Override
	public void onFind()
	{
		if( bookmarkView == null ) return;

		FindReplaceBar filterBar = bookmarkView.getFilterBar();
		// Focuses and selects the find text only when SwtUtils.isShowing reports the filter bar as
		// not showing.
		if( !SwtUtils.isShowing( filterBar ) )
		{
			filterBar.focusAndSelectFindText();
		}
	}

	@SuppressWarnings( "unchecked" )
	public List<SavedQueryNode> getSelectedItems()
	{
		// Before the tree exists, callers get an empty list, which the selection checks then
		// reject.
		List<SavedQueryNode> items = Collections.emptyList();

		if( bookmarkView != null )
		{
			items = bookmarkView.getSelectedQueries();
		}
		return items;
	}


	@Override
	public void onSelectionChanged()
	{
		List<SavedQueryNode> selectedItems = getSelectedItems();
		if( checkSingleSelection( contentComposite, selectedItems ) )
		{
			return;
		}

		SavedQueryNode item = selectedItems.get( 0 );
		// Folders are detected through item.isFolder here, and the warning stops the load.
		if( checkBookmarkSelectable( contentComposite, item ) ) return;

		bookmarkController.closeDialog();

		item.loadContent()
				.thenAccept( ( i ) ->
				{
					Analytics.INSTANCE.logBookmarkApplied( parentTab, QueryOpenMethod.QUERY_HISTORY_LOAD_BUTTON );
					onLoadCallback.accept( i, true );
				} );
	}


	@Override
	public void onEdit()
	{
		// Drives set-default rather than editing. It loads the single selected node and passes it
		// to the set-default callback, with no folder check.
		if( onSetDefaultCallback == null )
		{
			Logger.debug( "Consumer is null to apply method" );
			return;
		}

		List<SavedQueryNode> items = getSelectedItems();
		if( checkSingleSelection( contentComposite, items ) )
		{
			return;
		}

		SavedQueryNode folderNode = items.get( 0 );

		bookmarkController.closeDialog();

		folderNode.loadContent()
				.thenAccept( ( i ) ->
				{
					onSetDefaultCallback.accept( i, true );
				} );
	}


	@Override
	public void removeItem()
	{
		List<SavedQueryNode> selectedItems = getSelectedItems();
		// With nothing selected, the method only writes a debug log; no dialog is shown.
		if( selectedItems == null || selectedItems.isEmpty() )
		{
			Logger.debug( "No item selected" );
			return;
		}
		// confirmDelete receives the number of selected items. A false result cancels the removal.
		if( !confirmDelete( contentComposite, selectedItems.size() ) ) return;

		//
		// Finally run deletion task in non-UI thread
		//
		CompletableFuture.runAsync( ( ) -> {
			// Keeps only resources that are Connection2 instances; any other resources are dropped
			// from the list passed to saveResources.
			List<Connection2> toRemove = selectedItems.stream().map( ResourceSection::getResource )
					.filter( Connection2.class::isInstance ).map( Connection2.class::cast ).toList();
			SourceRegistry.saveResources( toRemove );
		} ).exceptionally( e -> {
			Logger.error( e, "Failed to delete selected items" );
			return null;
		} );
		// Runs right away and does not wait for the background task.
		bookmarkView.selectDefault();
	}

	@Override
	public void clearAll()
	{

	}


	@Override
	public void onOpen()
	{

	}

	@Override
	public void refreshContent()
	{
	}

	/**
	 * Returns true, after showing a warning, when the item is a folder, which tells the caller to
	 * stop.
	 */
	private boolean checkBookmarkSelectable( Composite container, SavedQueryNode item )
	{
		if( item.isFolder() )
		{
			DialogUtils.showWarning( container.getShell(), "Failed Operation",
					String.format( "Please make sure you have selected a valid %s to load.", getItemType() ) );
			return true;
		}
		return false;
	}

	/**
	 * Completes at once with BOOKMARK_SELECTION_FAILURE when the selection check fails. It
	 * completes with BOOKMARK_NOT_SAVED when the node has no resource or the SQL query feature
	 * check fails. Otherwise it completes with the dialog's outcome.
	 */
	CompletableFuture openEditDialog()
	{
		List<SavedQueryNode> selectedItems = getSelectedItems();
		if( checkSingleSelection( contentComposite, selectedItems ) ) return CompletableFuture.completedFuture( BookmarkSaveState.BOOKMARK_SELECTION_FAILURE );

		SavedQueryNode node = selectedItems.get( 0 );
		var selectedSavedQuery = node.getResource();
		if( selectedSavedQuery == null ) return CompletableFuture.completedFuture( BookmarkSaveState.BOOKMARK_NOT_SAVED );

		// Only SQL-type queries need the SQL_QUERY feature check, which is given the shell.
		if( QueryBookmark.sqlQueryType().equals( selectedSavedQuery.getMetadata().getQueryType() ) )
		{
			if( !AppInfo.checkFeature( contentComposite.getShell(), Feature.SQL_QUERY ) ) return CompletableFuture.completedFuture( BookmarkSaveState.BOOKMARK_NOT_SAVED );
		}

		Analytics.INSTANCE.logEditBookmarkOpened( parentTab, QueryActionPoint.QUERIES_EDIT_BUTTON );

		// The runInUiThread executor runs the dialog and tree updates on the UI thread, even
		// though the load may finish elsewhere.
		return node.loadContent().thenApplyAsync( ( toEdit ) -> {
			// Atomic holders let the redraw-suspended lambda hand the dialog and its return code
			// back out.
			AtomicReference<EditQueryDialog> dialogRef = new AtomicReference<>();
			AtomicInteger returnValue = new AtomicInteger();
			SwtUtils.runWithoutRedraw( contentComposite, ( ) -> {
				dialogRef.set( new EditQueryDialog( contentComposite.getShell(), toEdit ) );
				returnValue.set( dialogRef.get().open() );
			} );
			// Not cancelled and still present: keep the edited bookmark selected
			if( returnValue.get() != IDialogConstants.CANCEL_ID && !dialogRef.get().isDeleted() )
			{
				bookmarkView.selectUuid( toEdit.getId() );
				return dialogRef.get().getResult();
			}

			// After a cancel or a delete, selection moves to the root id when the tree model
			// exists.
			if( bookmarkView.hasTreeModel() )
			{
				bookmarkView.getTreeModel().selectIds( Collections.singletonList( SourceRegistry.getRootId() ) );
			}

			// A deleted bookmark reports BOOKMARK_DELETED, even when the dialog was cancelled.
			return dialogRef.get().isDeleted() ? BookmarkSaveState.BOOKMARK_DELETED : BookmarkSaveState.BOOKMARK_NOT_SAVED;
		}, SwtUtils::runInUiThread );
	}
}
