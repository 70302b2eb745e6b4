package app.query.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.license2.UsageTokenStore;
import app.sharing.QuickShareRequest;
import app.share.ui.InvitationManager;
import t3.utils.gui.images.IconName;

/**
 * Aggregate folder that exposes all pending quick share invitations so manual actions (accept,
 * decline) remain discoverable from the sharing tree.
 */

public class QuickShareFolderNode extends VirtualFolderNode implements Counter {

	/** Label applied to the quick share folder node. */
	private static final String QUICK_SHARE_TITLE = "Quick Share requests";

	/** Sentinel child that lets the user fetch the next batch of requests. */
	private final PlaceholderSection moreNode = new PlaceholderSection(this);
	// UI page size; resets to DEFAULT_COUNT on a reset reload
	private int pageSize = DEFAULT_COUNT;
	// size of the full invitation list at the last reload
	private int totalCount;

	/** Bootstrap the virtual folder metadata used by the UI. */
	public QuickShareFolderNode() {
		super(QUICK_SHARE_TITLE);
	}

	@Override
	public int getCount() {
		return pageSize;
	}

	@Override
	public void setCount(int count) {
		this.pageSize = count;
	}

	@Override
	public void refresh() {
		// A refresh resets the page to the default size only when the invitation count still
		// matches the last reload; after a change the current page size is kept.
		reload(totalCount == InvitationManager.INSTANCE.getNbrQuickShareInvitations());
	}
	/** Rebuild the child list according to the current paging counter. */

    @Override
	public void reload(boolean reset) {
		resetCountIfNeeded(reset);

		int count = pageSize;
		items.clear();
        List<QuickShareRequest> list = new ArrayList<>(InvitationManager.INSTANCE.getQuickShareInvitations());
		// The list is reversed so the last request in the manager's list is shown first.
		Collections.reverse(list);
		totalCount = list.size();
		
		// The label caps at "99+" once there are 100 or more requests.
		setName(String.format("Quick Share requests (%s)", totalCount < 100 ? totalCount : "99+"));
		
        for (QuickShareRequest share : list) {
			items.add(share.createNode(this));
			// The pre-decrement stops after pageSize items, for example 10 of 25; a page size of
			// zero or less never reaches 0, so all requests are added.
			if( --count == 0) {
				break;
			}
		}
		// only render the placeholder "more" node if we could not fit every request
		if(items.size() < totalCount ) {
			items.add(moreNode);
		}
	}

	@Override
	public IconName getIcon() {
		return IconName.QuickShareInviteFolder;
	}

	@Override
	public boolean needsVerification() {
		return !UsageTokenStore.isVerified();
	}

	@Override
	public boolean hasChildren() {
		return !items.isEmpty();
	}
}
