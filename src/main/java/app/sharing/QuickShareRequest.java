package app.sharing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import org.bson.types.ObjectId;

import com.google.gson.JsonObject;

import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;
import app.query.tree.ValueNode;
import app.share.ui.SharedItem;
import t3.sharing.Recipient;
import t3.sharing.service.InvitationService;

/**
 * A Quick Share: one resource sent by a user to the given recipients. The sender builds it and
 * sends it; a recipient gets it from the sharing service and accepts or declines it. Two requests
 * are the same when their ids are.
 */
public class QuickShareRequest extends SharedItem {

	private Recipient sender;
	private List<Recipient> recipients;

	public Recipient getSender() {
		return sender;
	}

	public List<Recipient> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<Recipient> recipients) {
		this.recipients = recipients;
	}

	/**
	 * @return the request's id once the service accepted it; null when it didn't
	 */
	public ObjectId acceptRequest() {
		return InvitationService.acceptQuickShare(getId().toHexString()) ? getId() : null;
	}

	/**
	 * @return whether the service declined the request
	 */
	public boolean declineRequest() {
		return InvitationService.declineQuickShare(getId().toHexString());
	}

	/** A received request is shown as a Quick Share request node. */
	@Override
	public ResourceSection createNode(TreeNode parent) {
		return new ValueNode(this, parent);
	}

	/**
	 * Reads a request as the sharing service lists it; its sender is under "sender", and its
	 * content, where the service sends it, under "content" (Base64 of its XML, as
	 * {@link #toJson()} sends it).
	 */
	public static QuickShareRequest fromJson(JsonObject json, Recipient sender) {
		QuickShareRequest request = (QuickShareRequest) SharedItem.fromJson(new QuickShareRequest(), json);
		request.sender = sender;
		if (json.has("content")) {
			String content = new String(Base64.getDecoder().decode(json.get("content").getAsString()), StandardCharsets.UTF_8);
			request.setResourceChoice(request.getResourceType().getConstructor().create(content, request.getMetadata()));
		}
		return request;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof QuickShareRequest && Objects.equals(getId(), ((QuickShareRequest) obj).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}
}
