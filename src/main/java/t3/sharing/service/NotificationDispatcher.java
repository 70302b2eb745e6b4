package t3.sharing.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.sharing.events.ReconnectedEvent;
import t3.sharing.events.FolderInvitationAcceptedEvent;
import t3.sharing.events.FolderInvitationEvent;
import t3.sharing.events.NotificationHandler;
import t3.sharing.events.QuickShareAcceptedEvent;
import t3.sharing.events.QuickShareEvent;

/**
 * Hands each event of the sharing service's notification channel to the registered handlers, in
 * the order they registered.
 */
public enum NotificationDispatcher {

	INSTANCE;

	private final List<NotificationHandler> handlers = new CopyOnWriteArrayList<>();

	public void addEventHandler(NotificationHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Passes the event to the handler method of its type; events of other types are ignored.
	 */
	public void dispatch(Object event) {
		for (NotificationHandler handler : handlers) {
			if (event instanceof ReconnectedEvent) {
				handler.onReconnected((ReconnectedEvent) event);
			} else if (event instanceof FolderInvitationEvent) {
				handler.onFolderInvitation((FolderInvitationEvent) event);
			} else if (event instanceof FolderInvitationAcceptedEvent) {
				handler.onFolderInvitationAccepted((FolderInvitationAcceptedEvent) event);
			} else if (event instanceof QuickShareEvent) {
				handler.onQuickShare((QuickShareEvent) event);
			} else if (event instanceof QuickShareAcceptedEvent) {
				handler.onQuickShareAccepted((QuickShareAcceptedEvent) event);
			}
		}
	}
}
