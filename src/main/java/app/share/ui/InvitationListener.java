/*
 * Receives sharing events and turns them into InvitationManager calls or info notifications. New
 * and deleted folder invitations and Quick Shares go to the owner, which fetches or removes them.
 * Accept and expiry events only show a notification built from the names carried in the event. A
 * reconnect refetches both invitations and Quick Shares, and each notification is shown through
 * SwtUtils.runOnUiThread.
 */
package app.share.ui;

import t3.sharing.events.ReconnectedEvent;
import t3.sharing.events.FolderInvitationAcceptedEvent;
import t3.sharing.events.FolderInvitationEvent;
import t3.sharing.events.NotificationHandler;
import t3.sharing.events.QuickShareAcceptedEvent;
import t3.sharing.events.QuickShareEvent;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.widgets.SwtUtils;

class InvitationListener implements NotificationHandler {

	/**
	 * The manager that does all fetching and deleting for these events.
	 */
	final InvitationManager owner;

	InvitationListener(InvitationManager owner) {
		this.owner = owner;
	}

	@Override
	public void onReconnected(ReconnectedEvent event) {
		// A reconnect event refetches both invitations and Quick Shares.
		owner.retrieveInvitationsAndNotify();
		owner.retrieveQuickSharesAndNotify();
	}

	@Override
	public void onFolderInvitation(FolderInvitationEvent event) {
		switch (event.getChangeType()) {
		case NEW:
			// New invitations are fetched by the invitation id, while deletions use the event's
			// own id.
			owner.retrieveInvitationAndNotify(event.getInvitationId());
			break;
		case DELETED:
			owner.deleteFolderInvitation(event.getId());
			break;
		// Any other change type is ignored.
		default:
			break;
		}
	}

	@Override
	public void onFolderInvitationAccepted(FolderInvitationAcceptedEvent event) {
		SwtUtils.runOnUiThread(() -> NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO, "Folder invitation accepted",
				event.getAccepter()
						.getDisplayName()
						+ " accepted the folder invitation to the shared folder \"" + event.getFolderName() + "\".")));
	}

	@Override
	public void onQuickShare(QuickShareEvent event) {
		switch (event.getChangeType()) {
		case NEW:
			// A new Quick Share fetches its preview by resource id; a deletion removes the
			// container by the event's id.
			owner.retrieveQuickSharePreviewAndNotify(event.getResourceId());
			break;
		case DELETED:
			owner.deleteQuickShareContainer(event.getId());
			break;
		// Expiry only shows a notice and does not remove anything here.
		case EXPIRED:
			SwtUtils.runOnUiThread(
					() -> NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO, "Quick Share expired",
							"The Quick Share request from " + event.getRequester()
									.getDisplayName()
									+ " for resource \"" + event.getResourceName() + "\" expired.")));
			break;
		default:
			break;
		}
	}

	@Override
	public void onQuickShareAccepted(QuickShareAcceptedEvent event) {
		SwtUtils.runOnUiThread(() -> NotificationManager.INSTANCE.show(new NotificationData(NotificationType.INFO, "Quick Share accepted",
				event.getAccepter()
						.getDisplayName()
						+ " accepted the Quick Share request for the resource \"" + event.getResourceName() + "\".")));
	}

}
