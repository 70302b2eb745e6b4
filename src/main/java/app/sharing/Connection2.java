package app.sharing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.bson.types.ObjectId;

import com.google.gson.JsonObject;

import app.share.ui.SharedItem;
import t3.sharing.AppContext;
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
		setMetadata(new AppContext());
		setResourceChoice(node);
	}

	/** The node that is this resource's content. */
	public ResourceNode getNode() {
		return getResourceChoice();
	}

	/** The content of the resource (its node); null while the content is not at hand. */
	public ResourceNode getItem() {
		return getResourceChoice();
	}

	/** Replaces the content of the resource, keeping its metadata. */
	public void setItem(ResourceNode item) {
		setResourceChoice(item);
	}

	/** The content of the resource, as handed to the editor that loads it. */
	public ResourceNode getPayload() {
		return getResourceChoice();
	}

	/** The id the sharing service gives the resource. */
	public ObjectId getObjectId() {
		return getId();
	}

	/** Id of the folder the resource sits in; null at the top of the tree. */
	public UUID getParentId() {
		return getMetadataParentUuid();
	}

	/**
	 * E-mail of the member who owns the resource: its creator when known, else the owner the
	 * metadata names.
	 */
	public String getOwner() {
		if (creator != null) {
			return creator.getEmail();
		}
		return getMetadata() == null ? null : getMetadata().getOwnerEmail();
	}

	/**
	 * Whether new resources may be saved into this one: it is a folder, and a shared folder that
	 * holds it is not read-only.
	 */
	public boolean isValidFolder() {
		ResourceNode node = getNode();
		return node != null && node.isFolder() && (!node.hasSharedFolder() || !node.isReadOnly());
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

	/**
	 * Reads a resource as the sharing service lists it, with its content (Base64 of its XML, as
	 * {@link #toJson()} sends it) as the resource's node.
	 */
	public static Connection2 fromJson(JsonObject json) {
		Connection2 resource = (Connection2) SharedItem.fromJson(new Connection2(null), json);
		String content = new String(Base64.getDecoder().decode(json.get("content").getAsString()), StandardCharsets.UTF_8);
		ResourceNode node = resource.getResourceType().getConstructor().create(content, resource.getMetadata());
		node.setHolder(resource);
		resource.setItem(node);
		return resource;
	}
}
