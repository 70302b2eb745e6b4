package t3.sharing.service;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.common.cloud.api.ApiResponse;
import app.sharing.Connection2;
import app.sharing.FolderInvitation;
import app.sharing.QuickShareRequest;
import app.sharing.ResourceNode;
import app.sharing.ShareRecipient;
import app.sharing.ShareTarget;
import app.sharing.UserSuggestion;
import app.sharing.folder.CredentialCopyMode;
import app.utils.connman.ConnectionInfoBase;
import t3.common.account.AccountManager;
import t3.sharing.Recipient;
import t3.utils.json.GsonProvider;

/**
 * The client of the team-sharing web service (shared folders, their members and invitations, Quick
 * Share). The service answers only a signed-in user: without one no request is sent, and every
 * call gives its "failed" result (null, false or an empty list). The address is the system property
 * {@value #URL_PROPERTY} (a local address by default).
 */
public final class InvitationService {

	/** System property holding the address of the sharing service. */
	public static final String URL_PROPERTY = "t3.sharing.url";
	private static final String DEFAULT_URL = "http://127.0.0.1:17482/sharing";

	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	private InvitationService() {
	}

	/**
	 * @return whether a user is signed in, which the sharing service requires
	 */
	public static boolean isAuthenticated() {
		return AccountManager.INSTANCE.getAccountDetails() != null;
	}

	/**
	 * Sends a Quick Share to its recipients.
	 */
	public static boolean send(QuickShareRequest request) {
		JsonObject body = request.toJson();
		body.add("recipients", GsonProvider.getGson().toJsonTree(request.getRecipients()));
		return succeeded(call("POST", "/quickshares", body.toString()));
	}

	public static List<ShareRecipient> getMembers(String folderId) {
		return readList(call("GET", "/folders/" + folderId + "/members", null), new TypeToken<List<ShareRecipient>>() {
		}.getType());
	}

	/**
	 * @return the folder's members with their rights, for the access table
	 */
	public static List<ShareRecipient> loadAccessList(String folderId) {
		return getMembers(folderId);
	}

	/**
	 * @return the users the signed-in user already shares folders with
	 */
	public static List<UserSuggestion> loadSuggestions() {
		List<ShareRecipient> users = readList(call("GET", "/suggestions", null), new TypeToken<List<ShareRecipient>>() {
		}.getType());
		List<UserSuggestion> result = new ArrayList<>();
		users.forEach(u -> result.add(new UserSuggestion(u)));
		return result;
	}

	/**
	 * Replaces the folder's members and rights by the given ones; the callback gets an exception
	 * when they were not applied.
	 *
	 * @return the service's answer, or null when it couldn't be asked
	 */
	public static ApiResponse updatePermissions(String folderId, List permissions, Consumer callback) {
		ApiResponse response = call("PUT", "/folders/" + folderId + "/members", GsonProvider.getGson().toJson(permissions));
		if (callback != null && !succeeded(response)) {
			callback.accept(new IOException("The permissions of the folder " + folderId + " were not applied"));
		}
		return response;
	}

	/**
	 * Creates a shared folder with the given members (the signed-in user manages it) and copies the
	 * given resources (resource to copy mode) into it, each with the credentials its mode keeps.
	 *
	 * @return the new folder, or null when it wasn't created
	 */
	public static ShareTarget createFolder(String name, List members, Map resources) {
		JsonObject body = new JsonObject();
		body.addProperty("name", name);
		body.add("members", GsonProvider.getGson().toJsonTree(members));
		JsonArray copies = new JsonArray();
		resources.forEach((resource, mode) -> {
			JsonObject copy = new JsonObject();
			// A connection goes as a copy (same id and folder) holding only the credentials its mode keeps.
			ResourceNode sent = resource instanceof ConnectionInfoBase ? ((ResourceNode) resource).copy() : (ResourceNode) resource;
			((CredentialCopyMode) mode).apply(sent);
			copy.add("resource", sent.getHolder().toJson());
			copy.addProperty("mode", String.valueOf(mode));
			copies.add(copy);
		});
		body.add("resources", copies);
		ApiResponse response = call("POST", "/folders", body.toString());
		return succeeded(response) ? GsonProvider.getGson().fromJson(response.getBody(), ShareTarget.class) : null;
	}

	/**
	 * @return the resources kept in the shared folder, with their content
	 */
	public static List<Connection2> listResources(String folderId) {
		ApiResponse response = call("GET", "/folders/" + folderId + "/resources", null);
		if (!succeeded(response)) {
			return Collections.emptyList();
		}
		List<Connection2> result = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(response.getBody()).getAsJsonArray()) {
			result.add(Connection2.fromJson(e.getAsJsonObject()));
		}
		return result;
	}

	/**
	 * @return the renamed folder, or null when the rename failed
	 */
	public static ShareTarget renameFolder(String folderId, String name) {
		JsonObject body = new JsonObject();
		body.addProperty("name", name);
		ApiResponse response = call("PATCH", "/folders/" + folderId, body.toString());
		return succeeded(response) ? GsonProvider.getGson().fromJson(response.getBody(), ShareTarget.class) : null;
	}

	/**
	 * Tells the sharing service that a resource was added inside a shared folder, so that its
	 * owner's folder members get it.
	 *
	 * @param owner e-mail of the resource's owner
	 * @param resourceId hex id of the resource
	 * @return whether the service took it
	 */
	public static boolean sendInvitation(String owner, String resourceId) {
		JsonObject body = new JsonObject();
		body.addProperty("owner", owner);
		return succeeded(call("POST", "/resources/" + resourceId + "/invitations", body.toString()));
	}

	/**
	 * Sets a read-only lock on an item of a shared folder.
	 */
	public static boolean lockItem(String folderId, String itemId) {
		return succeeded(call("POST", "/folders/" + folderId + "/items/" + itemId + "/lock", ""));
	}

	public static boolean unlockItem(String folderId, String itemId) {
		return succeeded(call("DELETE", "/folders/" + folderId + "/items/" + itemId + "/lock", null));
	}

	/**
	 * @return the shared folders the signed-in user belongs to
	 */
	public static List<ShareTarget> listFolders() {
		return readList(call("GET", "/folders", null), new TypeToken<List<ShareTarget>>() {
		}.getType());
	}

	public static List<FolderInvitation> listFolderInvitations() {
		return readList(call("GET", "/invitations", null), new TypeToken<List<FolderInvitation>>() {
		}.getType());
	}

	/**
	 * @return the invitation, or null when the service doesn't know it
	 */
	public static FolderInvitation findFolderInvitation(String invitationId) {
		ApiResponse response = call("GET", "/invitations/" + invitationId, null);
		return succeeded(response) ? GsonProvider.getGson().fromJson(response.getBody(), FolderInvitation.class) : null;
	}

	public static boolean acceptFolderInvitation(String invitationId) {
		return succeeded(call("POST", "/invitations/" + invitationId + "/accept", ""));
	}

	public static boolean declineFolderInvitation(String invitationId) {
		return succeeded(call("POST", "/invitations/" + invitationId + "/decline", ""));
	}

	/**
	 * @return the ids the service accepted, or null when the call failed
	 */
	public static List<String> acceptAllFolderInvitations(List<String> invitationIds) {
		return readIds(call("POST", "/invitations/accept", GsonProvider.getGson().toJson(invitationIds)));
	}

	/**
	 * @return the ids the service declined, or null when the call failed
	 */
	public static List<String> declineAllFolderInvitations(List<String> invitationIds) {
		return readIds(call("POST", "/invitations/decline", GsonProvider.getGson().toJson(invitationIds)));
	}

	/**
	 * @return the Quick Shares sent to the signed-in user, without their content
	 */
	public static List<QuickShareRequest> listQuickShareRequests() {
		ApiResponse response = call("GET", "/quickshares", null);
		if (!succeeded(response)) {
			return Collections.emptyList();
		}
		List<QuickShareRequest> result = new ArrayList<>();
		for (JsonElement e : JsonParser.parseString(response.getBody()).getAsJsonArray()) {
			result.add(readQuickShare(e.getAsJsonObject()));
		}
		return result;
	}

	/**
	 * @return the Quick Share, or null when the service doesn't know it
	 */
	public static QuickShareRequest findQuickShare(String requestId) {
		ApiResponse response = call("GET", "/quickshares/" + requestId, null);
		return succeeded(response) ? readQuickShare(JsonParser.parseString(response.getBody()).getAsJsonObject()) : null;
	}

	public static boolean acceptQuickShare(String requestId) {
		return succeeded(call("POST", "/quickshares/" + requestId + "/accept", ""));
	}

	public static boolean declineQuickShare(String requestId) {
		return succeeded(call("POST", "/quickshares/" + requestId + "/decline", ""));
	}

	/**
	 * @return the ids the service declined, or null when the call failed
	 */
	public static List<String> declineAllQuickShares(List<String> requestIds) {
		return readIds(call("POST", "/quickshares/decline", GsonProvider.getGson().toJson(requestIds)));
	}

	private static QuickShareRequest readQuickShare(JsonObject json) {
		Recipient sender = json.has("sender") ? GsonProvider.getGson().fromJson(json.get("sender"), Recipient.class) : null;
		return QuickShareRequest.fromJson(json, sender);
	}

	private static <T> List<T> readList(ApiResponse response, Type type) {
		if (!succeeded(response)) {
			return Collections.emptyList();
		}
		return GsonProvider.getGson().fromJson(response.getBody(), type);
	}

	private static List<String> readIds(ApiResponse response) {
		if (!succeeded(response)) {
			return null;
		}
		List<String> ids = new ArrayList<>();
		JsonArray array = JsonParser.parseString(response.getBody()).getAsJsonArray();
		array.forEach(e -> ids.add(e.getAsString()));
		return ids;
	}

	private static boolean succeeded(ApiResponse response) {
		return response != null && response.getStatusCode() >= 200 && response.getStatusCode() < 300;
	}

	/**
	 * Sends one request as the signed-in user.
	 *
	 * @return the answer, or null when nobody is signed in or the service can't be reached
	 */
	private static ApiResponse call(String method, String path, String body) {
		if (!isAuthenticated()) {
			return null;
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty(URL_PROPERTY, DEFAULT_URL) + path))
				.timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/json")
				.header("X-Account", AccountManager.INSTANCE.getAccountDetails().getKey())
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
				.build();
		try {
			HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			return new ApiResponse(response.statusCode(), response.body());
		} catch (IOException e) {
			Logger.warn(e, "The sharing service could not be reached");
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
