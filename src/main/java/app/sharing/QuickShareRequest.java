package app.sharing;

import java.util.List;
import java.util.Objects;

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
	 * @return whether the service accepted the request
	 */
	public boolean acceptRequest() {
		return InvitationService.acceptQuickShare(getId().toHexString());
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
	 * Reads a request as the sharing service lists it; its sender is under "sender".
	 */
	public static QuickShareRequest fromJson(JsonObject json, Recipient sender) {
		QuickShareRequest request = (QuickShareRequest) SharedItem.fromJson(new QuickShareRequest(), json);
		request.sender = sender;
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
