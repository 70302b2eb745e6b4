package t3.sharing.events;

import t3.sharing.Recipient;

/**
 * Someone accepted a Quick Share the signed-in user sent.
 */
public class QuickShareAcceptedEvent {

	private final Recipient accepter;
	private final String resourceName;

	public QuickShareAcceptedEvent(Recipient accepter, String resourceName) {
		this.accepter = accepter;
		this.resourceName = resourceName;
	}

	public Recipient getAccepter() {
		return accepter;
	}

	public String getResourceName() {
		return resourceName;
	}
}
