package t3.utils.bookmark;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.Connection2;
import app.sharing.SharePermission;
import app.sharing.ShareTarget;
import t3.sharing.cache.ResourceCache;
import t3.sharing.cache.FolderCache;
import app.share.ui.SharedItem;
import app.query.tree.FolderNode;
import app.query.tree.QueryNode;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import app.query.tree.TreeNode;
import app.utils.ItemNames;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Utility class to handle locked database queries or operations.
 */
public class QueryFolderHelper
{
	/**
	 * Shown when a folder name is empty after trimming, both by the input validator and by the
	 * prompt loops.
	 */
	public static final String BLANK_NAME_MESSAGE = "Given folder name is blank, please enter a non-blank name.";
	/**
	 * Folder names longer than this after trimming are rejected by folderNameValidator; 125
	 * characters pass, 126 do not.
	 */
	public static final int MAX_NAME_LENGTH = 125;


	/**
	 * Creates the context menu item used to lock query. Locking is only enabled for
	 * users that can edit the query's shared folder.
	 *
	 * @param ctxMenu the context menu
	 * @param item    the selected db query item
	 * @param type    the query type
	 * @return the created menu item
	 */
	public static AcceleratorMenuItem createReadOnlyMenuItem( Menu ctxMenu, Connection2 item, ItemNames type )
	{
		AcceleratorMenuItem ctxlockItem = new AcceleratorMenuItem( ctxMenu, SWT.NONE );
		ctxlockItem.setImage( ImageRegistry.getImage( IconName.LockLocked ) );
		ctxlockItem.setText( "&Set as read-only" );

		// Re-reads the bookmark by its hex id, so lock and folder state come from the repository
		// copy. A null item or an unknown id gives null, and the menu item is then disabled below.
		Connection2 bookmark = Optional.ofNullable( item ).map( SharedItem::getId )
				.map( ObjectId::toHexString ).map( ResourceCache.INSTANCE::getResource )
				.orElse( null );

		Shell shell = ctxMenu.getShell();

		// The listener gets the re-read bookmark, which may be null.
		ctxlockItem.addSelectionListener( new ReadOnlyToggleListener( bookmark, shell, type ) );

		//
		// Now update item state by sharing status
		//
		AccountDetails acct = AccountManager.INSTANCE.getAccountDetails();
		// All three are needed to look up the folder and compare the lock owner. Any one missing
		// falls to the else branch, which disables the item.
		if( bookmark != null && bookmark.getSharedFolderId() != null && acct != null )
		{
			ShareTarget target = FolderCache.INSTANCE.getSharedFolder( bookmark.getSharedFolderId() );
			// User cannot edit, so disable lock operation
			if( target == null || !target.canEdit() ) ctxlockItem.setEnabled( false );

			// Only query owner or folder admin can unlock it
			if( bookmark.getLock() != null )
			{
				ctxlockItem.setText( "Remove read\u2012only lock" );
				ctxlockItem.setImage( ImageRegistry.getImage( IconName.LockUnlocked ) );
				// && binds tighter than ||, so this disables unlocking when the folder is unknown,
				// or when the user is neither admin nor lock owner. The owner name is compared
				// ignoring case.
				if( target == null || target.getPermission() != SharePermission.ADMIN &&
						!bookmark.getLock().getOwner().equalsIgnoreCase( acct.getUsername() ) )
					ctxlockItem.setEnabled( false );
			}
		} else
		{
			// Not in a shared folder or not logged in
			ctxlockItem.setEnabled( false );
		}
		return ctxlockItem;
	}

	/**
	 * Decides how changes to the given bookmark may be saved, asking the user when it is locked.
	 */
	public static SaveChoice promptSaveAction( Shell shell, Connection2 bookmark, ItemNames type )
	{
		// Re-read the bookmark from the repository
		bookmark = Optional.ofNullable( bookmark ).map( SharedItem::getId )
				.map( ObjectId::toHexString ).map( ResourceCache.INSTANCE::getResource )
				.orElse( null );
		// Also covers a null re-read result, so the bookmark is non-null from here on.
		if( hasNoSharedFolder( bookmark ) ) return SaveChoice.SAVE;
		// The order of checks decides the result. Outside a shared folder it saves; an unknown or
		// non-editable folder forces save-as; an unlocked bookmark saves; a logged-out user gets
		// save-as. Only then is a dialog shown.
		ShareTarget target = FolderCache.INSTANCE.getSharedFolder( bookmark.getSharedFolderId() );
		if( target == null ) return SaveChoice.SAVE_AS;
		if( !target.canEdit() ) return SaveChoice.SAVE_AS;

		// When target is found, but the bookmark is not locked, it can be saved
		if( isNotLocked( bookmark ) ) return SaveChoice.SAVE;

		// Not logged in yet
		AccountDetails acct = AccountManager.INSTANCE.getAccountDetails();
		if( acct == null ) return SaveChoice.SAVE_AS;

		// If bookmark is locked but user can overwrite it, ask if user wants to do that
		if( canOverwriteLock( bookmark, target, acct ) )
		{
			// Ask if user wants to overwrite the locked one
			String message = ( "The current " + type + " is set as read\u2012only. The shared folder editor who set the "
										 + "lock and the shared folder managers can choose to overwrite read\u2012only " +
												 type.getLowerName() +
										 " at any time.\n"
										 + "\n"
										 + "Would you like to overwrite the current " + type + "?" );
			// Button index 0 is "Overwrite", so keepOrigin is true when the user chooses to
			// overwrite the existing bookmark. Any other result cancels.
			boolean keepOrigin = DialogUtils.showRememberable( shell, "Save changes to " + type, message,
					MessageDialog.CONFIRM, "overwrite_locked_query", new String[]{ "Overwrite", IDialogConstants.CANCEL_LABEL }, 0, 1 ) == 0;

			return keepOrigin ? SaveChoice.SAVE : SaveChoice.CANCEL;
		} else
		{

			String title = "Save changes to " + type;
			String message = ( "This " + type + " is currently set in read-only mode, "
										 + "and any changes can only be saved as a new " + type + " until the lock is released "
										 + "by its owner or by a folder admin.\n"
										 + "\n"
										 + "Would you like to save your changes as a new " + type + "?" );
			// Offers only save-as here, because this user may not overwrite the lock.
			boolean ask = DialogUtils.askRememberedOkCancel( shell, title, message, "Save as" );
			return ask ? SaveChoice.SAVE_AS : SaveChoice.CANCEL;
		}
	}

	/**
	 * Checks whether the current user may save the specified db query despite locking.
	 *
	 * @param bookmark the visualized query bookmark
	 * @return true when the bookmark is not lockable or the current user may overwrite its lock, false otherwise
	 */
	public static boolean isReadOnlyForUser( Connection2 bookmark )
	{
		// True when the bookmark is outside a shared folder or not locked.
		if( isNotLockable( bookmark ) )
		{
			return true;
		} else
		{
			AccountDetails acctDetails = AccountManager.INSTANCE.getAccountDetails();
			// A logged-out user cannot overwrite a lock.
			if( acctDetails == null ) return false;
			ShareTarget target = FolderCache.INSTANCE.getSharedFolder( bookmark.getSharedFolderId() );
			return canOverwriteLock( bookmark, target, acctDetails );
		}
	}

	/**
	 * Based on target and bookmark sharing and locking status, check if the user is
	 * allowed to overwrite the bookmark even if it's locked. This method should only
	 * be called if {@linkplain #isNotLockable(Connection2)} returns false.
	 *
	 * @param bookmark the bookmark view of the db query
	 * @param target   the shared folder that contains given bookmark
	 * @param acctDetails the app user account details
	 * @return checking result
	 */
	public static boolean canOverwriteLock( Connection2 bookmark, ShareTarget target, AccountDetails acctDetails )
	{
		// Needs a non-null lock. Lock owners match ignoring case. The folder permission is read
		// only when the user is not the lock owner.
		return bookmark.getLock().getOwner().equalsIgnoreCase( acctDetails.getUsername() ) ||
				target != null && target.getPermission() == SharePermission.ADMIN;
	}


	/**
	 * hasNoSharedFolder runs first, so a null bookmark never reaches isNotLocked.
	 */
	public static boolean isNotLockable( Connection2 db )
	{
		// A query outside a shared folder or without a lock is not lockable
		return hasNoSharedFolder( db ) || isNotLocked( db );
	}

	private static boolean hasNoSharedFolder( Connection2 db )
	{
		return db == null || db.getSharedFolderId() == null;
	}

	/**
	 * Needs a non-null bookmark.
	 */
	static boolean isNotLocked( Connection2 db )
	{
		return db.getLock() == null;
	}


	public static void promptNewFolder( TreeNode rawNode, Shell shell, BiConsumer<Boolean, FolderItem> callback )
	{
		// Other node types do nothing, and the callback is not called.
		if( rawNode instanceof QueryNode node ) promptNewFolderForSource( node, shell, callback );
		else if( rawNode instanceof SavedQueryNode query ) promptNewSubfolder( query, shell, callback );
	}


	public static void promptNewSubfolder( SavedQueryNode parentQuery, Shell shell, BiConsumer callback )
	{
		final NameInputDialog dialog = new NameInputDialog( shell, "Add Query folder", "Please enter your query folder name", "New Folder",
				folderNameValidator(), true );
		String folderName = "";

		AtomicBoolean created = new AtomicBoolean( false );
		AtomicReference<FolderItem> fdItemRef = new AtomicReference<>();

		do
		{
			created.set( false );
			// Cancelling reports (false, null) and leaves the loop.
			if( dialog.open() != Window.OK )
			{
				callback.accept( false, null );
				return;
			}

			// A null dialog value counts as blank. A blank name shows a notice and prompts again.
			folderName = Strings.nullToEmpty( dialog.getValue() ).strip();
			if( folderName.isEmpty() )
			{
				DialogUtils.showInfo( shell, "Blank Query folder name", BLANK_NAME_MESSAGE );
			} else
			{
				// Check duplicate among siblings
				UUID folderId = null;
				// A folder parent takes the new folder as a child. A query parent puts it beside
				// the query, under the query's parent. UUID.fromString throws
				// IllegalArgumentException on a malformed id.
				if( parentQuery.getResource().getMetadata().isFolder() )

				{
					// get id of parent folder
					folderId = UUID.fromString( parentQuery.getResource().getMetadata().getId() );
				} else
				{
					//get id of parent query
					folderId = UUID.fromString( parentQuery.getResource().getMetadata().getParentId() );
				}

				createFolderIfUnique( folderId, folderName, shell, ( BiConsumer<Boolean, FolderItem> ) ( success, fdItem ) -> {
					// A null item means the name was rejected as a duplicate. That sets created,
					// which keeps the loop prompting.
					created.set( fdItem == null );
					fdItemRef.set( fdItem );
				} );
			}
		} while( folderName.isEmpty() || created.get() );

		callback.accept( !created.get(), fdItemRef.get() );

	}

	public static void promptNewFolderForSource( QueryNode selected, Shell shell, BiConsumer callback )
	{
		final NameInputDialog dialog = new NameInputDialog( shell, "Add Query folder", "Please enter your query folder name", "New Folder",
				folderNameValidator(), true );
		String folderName = "";
		AtomicBoolean created = new AtomicBoolean( false );
		AtomicReference<FolderItem> fdItemRef = new AtomicReference<>();

		do
		{
			created.set( false );
			if( dialog.open() != Window.OK )
			{
				callback.accept( false, null );
				return;
			}

			// A null dialog value counts as blank. A blank name shows a notice and prompts again.
			folderName = Strings.nullToEmpty( dialog.getValue() ).strip();
			if( folderName.isEmpty() )
			{
				DialogUtils.showInfo( shell, "Blank Query folder name", BLANK_NAME_MESSAGE );
			} else
			{
				// Check duplicate among siblings
				UUID folderId = null;
				// Node types other than root or folder leave the parent id null.
				if( selected instanceof RootNode )
				{
					folderId = SourceRegistry.getRootId();
				} else if( selected instanceof FolderNode node )
				{
					folderId = SourceRegistry.getOrRegisterNode( node.getFolder() ).getId();
				}
				createFolderIfUnique( folderId, folderName, shell, ( BiConsumer<Boolean, FolderItem> ) ( success, fdItem ) -> {
					// A null item means a duplicate name, which sets created and prompts again.
					created.set( fdItem == null );
					fdItemRef.set( fdItem );
				} );
			}
		} while( folderName.isEmpty() || created.get() );

		callback.accept( !created.get(), fdItemRef.get() );
	}

	public static IInputValidator folderNameValidator()
	{
		return value -> {
			// Trims before checking, so padding around a name does not count toward the length
			// limit.
			String folderName = value.trim();
			String error = null;
			if( folderName.isEmpty() ) error = BLANK_NAME_MESSAGE;
			else if( folderName.length() > MAX_NAME_LENGTH ) error = exceedsLengthMessage( "folder" );
			return error;
		};
	}

	public static String exceedsLengthMessage( String what )
	{
		// With the current limit, "folder" gives "Given folder name exceeds maximum limit of 125
		// characters".
		return String.format( "Given %s name exceeds maximum limit of %d characters", what, MAX_NAME_LENGTH );
	}

	private static void createFolderIfUnique( UUID parentId, String folderName, Shell shell, BiConsumer callback )
	{
		// Siblings are compared ignoring case, so "Reports" clashes with an existing "reports".
		if( SourceRegistry.rootSource.listChildren( parentId ).stream()
				.anyMatch( f -> f.getName().equalsIgnoreCase( folderName ) ) )
		{
			DialogUtils.showInfo( shell, "Duplicate folder name", "Given folder name already exists, please enter a different name for the folder." );
			callback.accept( false, null );
		} else
		{
			FolderItem fdItem = new FolderItem( folderName, Instant.now() );
			fdItem.setParentId( parentId );
			// Passes on the attach result as the success flag. The prompt loops above only check
			// whether the item is null.
			callback.accept( SourceRegistry.attachResource( fdItem, false ), fdItem );
		}
	}
}
