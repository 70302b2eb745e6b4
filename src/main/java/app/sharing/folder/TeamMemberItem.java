/*
 * Adapts a share recipient to a labeled list item. Title, subtitle, key and active state are read
 * from the recipient, while the role is held separately so it can be edited. copyAccount produces
 * a recipient carrying the edited role.
 */
package app.sharing.folder;

import app.sharing.ShareRecipient;
import app.sharing.SharePermission;
import app.utils.TextUtils;
import app.utils.LabeledItem;

/**
 * Item representing a member of a shared folder.
 *
 */

public class TeamMemberItem extends LabeledItem {
    private SharePermission role;
    private ShareRecipient account;
    
    public TeamMemberItem(ShareRecipient account) {
    	// No image, title or subtitle is stored; the getters below read them from the account.
    	super(null, null, null);
        this.account = account;
        // The role starts as the recipient's right, and setRole changes only this field, not the
        // recipient.
        this.role = account.getRight();
    }
    
    public SharePermission getRole() {
        return role;
    }

    public void setRole(SharePermission role) {
        this.role = role;
    }

    /**
     * @return the member's user id at the account service
     */
    public String getAccountKey() {
        return account.getUserId();
    }

    public boolean isActive() {
        return account.isAccepted();
    }

    @Override
    public String getTitle() {
        // A null name becomes an empty string, so callers can test isEmpty safely.
        return TextUtils.emptyIfNull(account.getName());
    }

    @Override
    public String getSubtitle() {
        return account.getEmail();
    }

    /**
     * Builds a new recipient from the wrapped account's fields but uses the current role, so role
     * edits are carried out without changing the original recipient.
     */
    public ShareRecipient copyAccount() {
        ShareRecipient account = new ShareRecipient();
        account.setName(this.account.getName());
        account.setOriginalEmail(this.account.getOriginalEmail());
        account.setActualEmail(this.account.getActualEmail());
        account.setUserId(this.account.getUserId());
        account.setAccepted(this.account.isAccepted());
        account.setRight(role);
        return account;
    }
}
