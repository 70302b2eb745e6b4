package app.sharing;

import app.share.ui.SharedItem;
import t3.sharing.Recipient;

/**
 * The shared-resource form of a local {@link ResourceNode}: the node as its content, with the
 * metadata that the sharing service keeps for it and the shared folder that holds it (none for
 * the user's own resources). Every node holds one.
 */
public class Connection2 extends SharedItem {

	private String sharedFolderId;
	private ResourceLock lock;
	private Recipient creator;

	public Connection2(ResourceNode node) {
		setResourceChoice(node);
	}

	/** The node that is this resource's content. */
	public ResourceNode getNode() {
		return getResourceChoice();
	}

	/** Hex id of the shared folder that holds the resource; null for a personal resource. */
	public String getSharedFolderId() {
		return sharedFolderId;
	}

	public void setSharedFolderId(String sharedFolderId) {
		this.sharedFolderId = sharedFolderId;
	}

	/** Whether the resource lies where the user may not change it (see ResourceNode#isReadOnly). */
	public boolean isReadOnly() {
		return getNode().isReadOnly();
	}

	/** The read-only lock on the resource; null while it is not locked. */
	public ResourceLock getLock() {
		return lock;
	}

	/** The member who shared the resource; null for a personal resource. */
	public Recipient getCreator() {
		return creator;
	}
}
