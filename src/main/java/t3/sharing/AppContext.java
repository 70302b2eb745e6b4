package t3.sharing;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.sharing.QueryType;
import app.sharing.ResourceNode;
import t3.utils.gui.images.IconName;

/**
 * The metadata that the sharing service keeps beside a shared resource's content: its id and
 * parent folder, whether it is a folder, the saved-query type, owner, last use and last change,
 * the file ids of imported queries, and for connections their colour and read-only lock. It travels as a JSON string ({@link #toJsonString()},
 * {@link #parse(String)}). While content is linked ({@link #setResourceNode(ResourceNode)}) the
 * identity, folder, type and usage values are read from the content.
 */
public class AppContext {

	private String id;
	private String parentId;
	private boolean folder;
	private QueryType queryType;
	private String ownerName;
	private String ownerEmail;
	private List<String> ownerTags = new ArrayList<>();
	private Instant lastUsed;
	private String modifiedBy;
	private Instant modified;
	private String fileId;
	private String sourceFileId;
	private String colorName;
	private boolean readOnly;
	/** The linked content; null while only the metadata is known. */
	private ResourceNode resourceNode;

	public String getId() {
		return resourceNode != null && resourceNode.getIdString() != null ? resourceNode.getIdString() : id;
	}

	public String getParentId() {
		return resourceNode != null ? resourceNode.getParentIdString() : parentId;
	}

	public boolean isFolder() {
		return resourceNode != null ? resourceNode.isFolder() : folder;
	}

	public QueryType getQueryType() {
		return resourceNode != null && resourceNode.getNodeType() instanceof QueryType
				? (QueryType) resourceNode.getNodeType() : queryType;
	}

	/** The id the sharing service gives the resource's type; null when it has none. */
	public String getTypeId() {
		return getQueryType() == null ? null : getQueryType().getSpecificTypeString();
	}

	/** The icon of the saved-query type; null for other resources, which use their type's icon. */
	public IconName getIcon() {
		return getQueryType() == null ? null : getQueryType().getIcon();
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public List<String> getOwnerTags() {
		return ownerTags;
	}

	public Instant getLastUsed() {
		return resourceNode != null && resourceNode.getLastUsed() != null ? resourceNode.getLastUsed() : lastUsed;
	}

	public String getModifiedBy() {
		return resourceNode != null && resourceNode.getModifiedBy() != null ? resourceNode.getModifiedBy() : modifiedBy;
	}

	public Instant getModified() {
		return modified;
	}

	public String getFileId() {
		return fileId;
	}

	public String getSourceFileId() {
		return sourceFileId;
	}

	/** The colour the resource is marked with, as hex text like "#ffcc00"; null for none. */
	public String getColorName() {
		return colorName;
	}

	/** Whether the resource is locked against changes (a read-only connection). */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Links the content, whose values the metadata gives from then on; null unlinks it, and the
	 * metadata's own values count again.
	 */
	public void setResourceNode(ResourceNode node) {
		resourceNode = node;
	}

	/** Gives the copy's holder its own copy of this metadata. */
	public void copyTo(ResourceNode copy) {
		copy.getHolder().setMetadata(parse(toJsonString()));
	}

	public String toJsonString() {
		JsonObject json = new JsonObject();
		json.addProperty("id", getId());
		json.addProperty("parentId", getParentId());
		json.addProperty("folder", isFolder());
		json.addProperty("type", getTypeId());
		json.addProperty("ownerName", ownerName);
		json.addProperty("ownerEmail", ownerEmail);
		JsonArray tags = new JsonArray();
		ownerTags.forEach(tags::add);
		json.add("ownerTags", tags);
		json.addProperty("lastUsed", getLastUsed() == null ? null : getLastUsed().toString());
		json.addProperty("modifiedBy", getModifiedBy());
		json.addProperty("modified", modified == null ? null : modified.toString());
		json.addProperty("fileId", fileId);
		json.addProperty("sourceFileId", sourceFileId);
		json.addProperty("color", colorName);
		json.addProperty("readOnly", readOnly);
		return json.toString();
	}

	/** Reads metadata written by {@link #toJsonString()}; absent members stay null. */
	public static AppContext parse(String text) {
		JsonObject json = JsonParser.parseString(text).getAsJsonObject();
		AppContext context = new AppContext();
		context.id = string(json, "id");
		context.parentId = string(json, "parentId");
		context.folder = json.has("folder") && json.get("folder").getAsBoolean();
		String type = string(json, "type");
		context.queryType = type == null ? null : QueryType.fromJsonString(type);
		context.ownerName = string(json, "ownerName");
		context.ownerEmail = string(json, "ownerEmail");
		if (json.has("ownerTags") && json.get("ownerTags").isJsonArray()) {
			json.getAsJsonArray("ownerTags").forEach(tag -> context.ownerTags.add(tag.getAsString()));
		}
		String used = string(json, "lastUsed");
		context.lastUsed = used == null ? null : Instant.parse(used);
		context.modifiedBy = string(json, "modifiedBy");
		String modified = string(json, "modified");
		context.modified = modified == null ? null : Instant.parse(modified);
		context.fileId = string(json, "fileId");
		context.sourceFileId = string(json, "sourceFileId");
		context.colorName = string(json, "color");
		context.readOnly = json.has("readOnly") && json.get("readOnly").getAsBoolean();
		return context;
	}

	private static String string(JsonObject json, String member) {
		JsonElement element = json.get(member);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	/** Hash of a resource's content (its XML), used to tell whether the content changed. */
	public static Integer contentHashOf(String content) {
		return content == null ? null : content.hashCode();
	}
}
