package t3.sharing.events;

import org.bson.types.ObjectId;

import t3.sharing.Recipient;

/**
 * A Quick Share to the signed-in user was sent, withdrawn or expired.
 */
public class QuickShareEvent {

	private final ObjectId id;
	private final ChangeType changeType;
	private final Recipient requester;
	private final String resourceName;

	public QuickShareEvent(ObjectId id, ChangeType changeType, Recipient requester, String resourceName) {
		this.id = id;
		this.changeType = changeType;
		this.requester = requester;
		this.resourceName = resourceName;
	}

	/**
	 * @return the Quick Share's id
	 */
	public ObjectId getId() {
		return id;
	}

	/**
	 * @return the Quick Share's id as the service's requests take it
	 */
	public String getResourceId() {
		return id.toHexString();
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	/**
	 * @return the user who sent the Quick Share
	 */
	public Recipient getRequester() {
		return requester;
	}

	public String getResourceName() {
		return resourceName;
	}
}
