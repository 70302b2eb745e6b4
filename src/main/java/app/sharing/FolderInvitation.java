package app.sharing;

import java.util.Objects;

import org.bson.types.ObjectId;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import t3.sharing.Recipient;
import t3.sharing.service.InvitationService;

/**
 * An invitation to join a team-sharing folder, as the sharing service lists it for the invited
 * user. Two invitations are the same when their ids are.
 */
public class FolderInvitation {

	@Expose
	@SerializedName("_id")
	private ObjectId id;

	@Expose
	@SerializedName("folderName")
	private String folderName;

	@Expose
	@SerializedName("right")
	private SharePermission invite;

	@Expose
	@SerializedName("sender")
	private Recipient sender;

	public ObjectId getId() {
		return id;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * @return the role the invited user gets in the folder
	 */
	public SharePermission getInvite() {
		return invite;
	}

	public Recipient getSender() {
		return sender;
	}

	/**
	 * @return whether the service accepted the invitation
	 */
	public boolean acceptInvitation() {
		return InvitationService.acceptFolderInvitation(id.toHexString());
	}

	/**
	 * @return whether the service declined the invitation
	 */
	public boolean declineInvitation() {
		return InvitationService.declineFolderInvitation(id.toHexString());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FolderInvitation && Objects.equals(id, ((FolderInvitation) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
