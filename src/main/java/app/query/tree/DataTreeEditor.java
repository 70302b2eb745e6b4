package app.query.tree;

import app.share.ui.InvitationManager;
import t3.common.license2.UsageTokenStore;
import t3.utils.gui.images.IconName;

/**
 * Root folder of the sharing tree that announces the pending invitations to join shared folders.
 * The invitations themselves are reviewed in the join dialog, so the folder shows their count.
 */
public class DataTreeEditor extends VirtualFolderNode {

	public DataTreeEditor() {
		super("Shared folder invites");
	}

	@Override
	public void reload(boolean reset) {
		int count = InvitationManager.INSTANCE.getNbrTeamSharingFolderInvitations();
		setName(String.format("Shared folder invites (%s)", count < 100 ? count : "99+"));
	}

	@Override
	public IconName getIcon() {
		return IconName.TeamSharingFolder;
	}

	@Override
	public boolean needsVerification() {
		return !UsageTokenStore.isVerified();
	}
}
