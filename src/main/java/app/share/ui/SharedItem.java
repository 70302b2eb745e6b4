/*
 * Holds a shared resource's server record: id, name, type, metadata and, once loaded, its content.
 * When content is set, the name and type come from it instead of the stored fields, the metadata
 * is pointed at it, and a hash of its XML is cached until it changes. toJson writes name, type,
 * metadata and the content as base64 UTF-8 XML. fromJson fills id, name, type and metadata on an
 * existing object and leaves the content untouched. createNode picks the tree node class that
 * shows the resource, by its type.
 */
package app.share.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import org.bson.types.ObjectId;

import t3.common.lic2.CryptoUtils;
import t3.sharing.AppContext;
import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import app.query.tree.AsyncResultNode;
import app.query.tree.ConnectionNode;
import app.query.tree.ResourceSection;
import app.query.tree.SavedQueryNode;
import app.query.tree.TreeNode;
import app.utils.TextUtils;
import t3.utils.gui.images.IconName;
import t3.utils.json.JsonAdapters;

public class SharedItem {
	/**
	 * A BSON ObjectId, whose embedded timestamp gives the creation time.
	 */
	private ObjectId id;
	private String name;
	private ConnectionType resourceType;

	private ResourceNode resourceChoice;
	private AppContext metadata;
	/**
	 * The hash of the current content's XML. It is cleared whenever the content is replaced.
	 */
	private Integer cachedContentHash;

	public ObjectId getId() {
		return id;
	}

	public Instant getCreatedInstant() {
		// The ObjectId timestamp counts seconds since the epoch; an item without an id has no
		// creation time.
		return id == null ? null : Instant.ofEpochSecond(id.getTimestamp());
	}

	public void setId(ObjectId id) {
		this.id = id;
	}

	public String getName() {
		// Loaded content's name takes precedence over the stored name; the type is resolved the
		// same way below.
		return resourceChoice != null ? resourceChoice.getName() : name;
	}

	public String getDisplayName() {
		// Escaped for display.
		return TextUtils.escape(getName());
	}

	public void setName(String name) {
		this.name = name;
	}

	public ConnectionType getResourceType() {
		return resourceChoice != null ? resourceChoice.getType2() : resourceType;
	}

	public IconName getIcon() {
		var contextIcon = metadata == null ? null : metadata.getIcon();
		// An icon from the metadata overrides the icon of the resource type.
		return contextIcon == null ? getResourceType().getIcon() : contextIcon;
	}

	public void setResourceType(ConnectionType resourceType) {
		this.resourceType = resourceType;
	}

	public AppContext getMetadata() {
		return metadata;
	}

	public UUID getMetadataUuid() {
		// Returns null when there is no metadata or no id. A non-UUID id makes UUID.fromString
		// throw; the parent id below works the same way.
		if (metadata == null)
			return null;
		var uuidStr = metadata.getId();
		return uuidStr == null ? null : UUID.fromString(uuidStr);
	}

	public UUID getMetadataParentUuid() {
		if (metadata == null)
			return null;
		var parentUuIdStr = metadata.getParentId();
		return parentUuIdStr == null ? null : UUID.fromString(parentUuIdStr);
	}

	public void setMetadata(AppContext metadata) {
		this.metadata = metadata;
		// Links the metadata to the current content, which may be null. setResourceChoice relinks
		// later, so both call orders end with the metadata pointing at the content.
		if (this.metadata != null)
			this.metadata.setResourceNode(resourceChoice);
	}

	public ResourceNode getResourceChoice() {
		return resourceChoice;
	}

	public void setResourceChoice(ResourceNode resourceChoice) {
		this.resourceChoice = resourceChoice;
		// Clearing the hash makes getContentHash recompute it from the new content.
		this.cachedContentHash = null;
		if (this.metadata != null)
			this.metadata.setResourceNode(resourceChoice);
	}

	public Integer getContentHash() {
		// Computed lazily from the content's XML and kept until the content is replaced. It stays
		// null while no content is set.
		if (cachedContentHash == null && resourceChoice != null)
			cachedContentHash = AppContext.contentHashOf(getResourceChoice().toXml());
		return cachedContentHash;
	}

	/**
	 * Builds the tree node that shows this resource below {@code parent}, by the resource's type:
	 * MongoDB and SQL connections, saved queries, or a plain resource node for other types.
	 */
	public ResourceSection createNode(TreeNode parent) {
		ConnectionType type = getResourceType();
		// MongoDB connections, SQL connections and bookmarks each get their own node class.
		if (type == ConnectionType.MONGODB_CONNECTION) {
			return new ConnectionNode(this, parent);
		}
		if (type == ConnectionType.SQL_CONNECTION) {
			return new AsyncResultNode(this, parent);
		}
		if (type == ConnectionType.BOOKMARK) {
			return new SavedQueryNode(this, parent);
		}
		// Any other type, null included, falls back to a plain resource reference.
		return createResourceRef(parent);
	}

	public ResourceSection createResourceRef(TreeNode parent) {
		return new ResourceSection(this, null, parent);
	}

	public JsonObject toJson() {
		var result = new JsonObject();
		result.addProperty("name", getName());
		result.addProperty("type", getResourceType()
				.getJsonType());
		// The metadata is stored as its own JSON string inside a string property.
		result.addProperty("metadata", getMetadata()
				.toJsonString());
		// Content is written only when loaded, as base64 of its UTF-8 XML.
		if (getResourceChoice() != null) {
			result.addProperty("content", CryptoUtils.base64(getResourceChoice()
					.toXml()
					.getBytes(StandardCharsets.UTF_8)));
		}
		return result;
	}

	/**
	 * Missing members become null on the target. An id that is not valid hex makes the ObjectId
	 * constructor throw, and the content is never read here.
	 */
	protected static SharedItem fromJson(SharedItem target, JsonObject json) {
		target.setId(Optional.ofNullable(JsonAdapters.getOptionalMember(json, "id"))
				.map(JsonElement::getAsString)
				.map(ObjectId::new)
				.orElse(null));
		target.setName(Optional.ofNullable(JsonAdapters.getOptionalMember(json, "name"))
				.map(JsonElement::getAsString)
				.orElse(null));
		target.setResourceType(Optional.ofNullable(JsonAdapters.getOptionalMember(json, "type"))
				.map(JsonElement::getAsString)
				.map(ConnectionType::fromJsonString)
				.orElse(null));

		// Metadata is set last, so it is linked to whatever content the target already holds.
		target.setMetadata(Optional.ofNullable(JsonAdapters.getOptionalMember(json, "metadata"))
				.map(JsonElement::getAsString)
				.map(AppContext::parse)
				.orElse(null));
		return target;
	}
}
