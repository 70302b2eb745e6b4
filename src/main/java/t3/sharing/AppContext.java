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
 * and the file ids of imported queries. It travels as a JSON string ({@link #toJsonString()},
 * {@link #parse(String)}); when content is linked ({@link #setResourceNode(ResourceNode)}) the
 * identity and usage fields follow the content.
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

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isFolder() {
		return folder;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	/** The id the sharing service gives the resource's type; null when it has none. */
	public String getTypeId() {
		return queryType == null ? null : queryType.getSpecificTypeString();
	}

	/** The icon of the saved-query type; null for other resources, which use their type's icon. */
	public IconName getIcon() {
		return queryType == null ? null : queryType.getIcon();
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
		return lastUsed;
	}

	public String getModifiedBy() {
		return modifiedBy;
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

	/**
	 * Links the content: its id, parent, folder flag, last use and last modifier become the
	 * metadata's. A null node leaves the metadata as it is.
	 */
	public void setResourceNode(ResourceNode node) {
		if (node == null) {
			return;
		}
		id = node.getIdString();
		parentId = node.getParentIdString();
		folder = node.isFolder();
		if (node.getNodeType() instanceof QueryType) {
			queryType = (QueryType) node.getNodeType();
		}
		if (node.getLastUsed() != null) {
			lastUsed = node.getLastUsed();
		}
		if (node.getModifiedBy() != null) {
			modifiedBy = node.getModifiedBy();
		}
	}

	/** Gives the copy's holder its own copy of this metadata. */
	public void copyTo(ResourceNode copy) {
		copy.getHolder().setMetadata(parse(toJsonString()));
	}

	public String toJsonString() {
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.addProperty("parentId", parentId);
		json.addProperty("folder", folder);
		json.addProperty("type", queryType == null ? null : queryType.getSpecificTypeString());
		json.addProperty("ownerName", ownerName);
		json.addProperty("ownerEmail", ownerEmail);
		JsonArray tags = new JsonArray();
		ownerTags.forEach(tags::add);
		json.add("ownerTags", tags);
		json.addProperty("lastUsed", lastUsed == null ? null : lastUsed.toString());
		json.addProperty("modifiedBy", modifiedBy);
		json.addProperty("modified", modified == null ? null : modified.toString());
		json.addProperty("fileId", fileId);
		json.addProperty("sourceFileId", sourceFileId);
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
