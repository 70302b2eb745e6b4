/*
 * Mutable carrier for one notification: type, title, message, an optional link and action, a
 * dismissible flag and an optional progress listener. The shorter constructors chain into the full
 * one and fill in defaults.
 */
package t3.utils.gui.notification;

import java.util.function.IntConsumer;

public class NotificationData {
	private NotificationType type;
	private String title;
	private String message;
	private String link;
	private Runnable action;
	private boolean dismissible;
	private IntConsumer progressListener;

	public NotificationData(NotificationType type, String title, String message, String link, Runnable action) {
		// Defaults to not dismissible; the six-argument constructor then passes a null progress
		// listener.
		this(type, title, message, link, action, false);
	}

	public NotificationData(
			NotificationType type,
			String title,
			String message,
			String link,
			Runnable action,
			boolean dismissible,
			IntConsumer progressListener
	) {
		this.type = type;
		this.title = title;
		this.message = message;
		this.link = link;
		this.action = action;
		this.dismissible = dismissible;
		// The progress listener has no setter, so it can be set only through this constructor.
		this.progressListener = progressListener;
	}

	public NotificationData(
			NotificationType type,
			String title,
			String message,
			String link,
			Runnable action,
			boolean dismissible
	) {
		this(type, title, message, link, action, dismissible, null);
	}

	public NotificationData(NotificationType type, String title, String message) {
		// A plain notification: no link, no action, not dismissible and no progress listener.
		this(type, title, message, null, null);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Runnable getAction() {
		return action;
	}

	public void setAction(Runnable action) {
		this.action = action;
	}

	public IntConsumer getProgressListener() {
		return progressListener;
	}

	public NotificationType getType() {
		return type;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	public boolean isDismissible() {
		return dismissible;
	}

	public void setDismissible(boolean dismissible) {
		this.dismissible = dismissible;
	}
}
