package t3.sharing.events;

/**
 * What happened to the invitation or Quick Share an event is about.
 */
public enum ChangeType {
	NEW,
	DELETED,
	EXPIRED
}
