package t3.sharing.events;

import org.bson.types.ObjectId;

/**
 * A folder invitation to the signed-in user was sent or withdrawn.
 */
public class FolderInvitationEvent {

	private final ObjectId id;
	private final ChangeType changeType;

	public FolderInvitationEvent(ObjectId id, ChangeType changeType) {
		this.id = id;
		this.changeType = changeType;
	}

	/**
	 * @return the invitation's id
	 */
	public ObjectId getId() {
		return id;
	}

	/**
	 * @return the invitation's id as the service's requests take it
	 */
	public String getInvitationId() {
		return id.toHexString();
	}

	public ChangeType getChangeType() {
		return changeType;
	}
}
