package t3.sharing.events;

/**
 * Receives the sharing service's events about invitations and Quick Shares.
 */
public interface NotificationHandler {

	void onReconnected(ReconnectedEvent event);

	void onFolderInvitation(FolderInvitationEvent event);

	void onFolderInvitationAccepted(FolderInvitationAcceptedEvent event);

	void onQuickShare(QuickShareEvent event);

	void onQuickShareAccepted(QuickShareAcceptedEvent event);
}
