/*
 * Toggles the read-only lock of a shared item when its control is selected. An unlocked item is
 * locked only after the user confirms a rememberable dialog, and a locked item is unlocked without
 * asking. Either request runs asynchronously through InvitationService, and its boolean result
 * appears as a success or error notification on the shell's UI thread. A null item makes the
 * selection do nothing.
 */
package t3.utils.bookmark;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.Connection2;
import app.utils.ItemNames;
import t3.sharing.service.InvitationService;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.widgets.SwtUtils;

class ReadOnlyToggleListener extends SelectionAdapter {
	final Connection2 item;
	final org.eclipse.swt.widgets.Shell shell;
	final ItemNames query;

	ReadOnlyToggleListener(Connection2 item, org.eclipse.swt.widgets.Shell shell, ItemNames query) {
		this.item = item;
		this.shell = shell;
		this.query = query;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (item != null) {
			boolean lock;
			if (QueryFolderHelper.isNotLocked(item)) {
				// The dialog returns the index of the chosen button; only index 0, Set as
				// read-only, goes on to lock.
				lock = DialogUtils.showRememberable(shell, "Save " + query + " as read-only",
						query.getPluralName() + " set as read-only can only be edited by you and by the managers of your team folder. You can remove the read-only state at any time through the Query Manager or through the Save " + query + " menu.\n\nWould you like to continue?", 5,
						"set_query_readonly", new String[]{"Set as read-only", IDialogConstants.CANCEL_LABEL},
						0, 1) == 0;
				if (!lock) {
					return;
				}
				// supplyAsync without an executor runs the lock call on the common fork-join pool,
				// off the UI thread; the item id is sent as hex text.
				CompletableFuture.supplyAsync(() -> InvitationService.lockItem(item.getSharedFolderId(), item.getId().toHexString()))
						.thenAccept(result -> SwtUtils.runOnUiThread(shell, () -> {
							if (result) {
								NotificationManager.INSTANCE.showDismissible(shell, NotificationType.SUCCESS, "Your " + query + " was set as read-only. Until unlocked, only you and the Shared Folder managers can edit it.");
							} else {
								NotificationManager.INSTANCE.showDismissible(shell, NotificationType.ERROR, "An error occurred while attempting to lock your " + query + ". Please contact support if this keeps happening.");
							}
						}));
			} else {
				// Unlocking follows the same asynchronous pattern but has no confirmation step.
				CompletableFuture.supplyAsync(() -> InvitationService.unlockItem(item.getSharedFolderId(), item.getId().toHexString()))
						.thenAccept(result -> SwtUtils.runOnUiThread(shell, () -> {
							if (result) {
								NotificationManager.INSTANCE.showDismissible(shell, NotificationType.SUCCESS, "The read-only lock for your " + query + " has been removed. It can now be edited by all Shared Folder editors again.");
							} else {
								NotificationManager.INSTANCE.showDismissible(shell, NotificationType.ERROR, "An error occurred while attempting to unlock your " + query + ". Please contact support if this keeps happening.");
							}
						}));
			}
		}
	}
}
