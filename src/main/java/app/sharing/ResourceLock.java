package app.sharing;

/**
 * The read-only lock that the author of a shared query (or a folder manager) puts on it: only the
 * lock owner and the folder managers may overwrite a locked query.
 */
public class ResourceLock {

	private final String owner;
	private final String ownerName;

	/**
	 * @param owner     user name of the account that set the lock
	 * @param ownerName the name shown for that account
	 */
	public ResourceLock(String owner, String ownerName) {
		this.owner = owner;
		this.ownerName = ownerName;
	}

	public String getOwner() {
		return owner;
	}

	public String getOwnerName() {
		return ownerName;
	}
}
