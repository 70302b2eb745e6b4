/*
 * Lets the access list edit a team member's role through a combo that offers every
 * SharePermission. Values are read from and written to TeamMemberItem rows, and the host viewer is
 * refreshed after each change. Whether a row can be edited depends on the host control's mode.
 */
package app.sharing.folder;

import t3.common.account.AccountManager;
import app.sharing.SharePermission;
import t3.utils.widgets.ComboEditingSupport;

class PermissionEditingSupport extends ComboEditingSupport {
    public PermissionEditingSupport(AccessListControl accessListControl) {
        super(accessListControl.getViewer());
        this.hostControl = accessListControl;
    }

    protected String roleLabel(SharePermission trustLevel) {
        return trustLevel.getDisplayName();
    }

    protected SharePermission getRole(Object element) {
        SharePermission role = null;
        if (element instanceof TeamMemberItem) {
            role = ((TeamMemberItem)element).getRole();
        }
        return role;
    }

    protected void setRole(Object element, SharePermission role) {
        if (element instanceof TeamMemberItem) {
            ((TeamMemberItem) element).setRole(role);
            hostControl.getViewer().refresh();
            // The refresh rebuilds the row labels, and the redraw repaints custom-drawn cells such
            // as the outline and the icons.
            hostControl.getViewer().getTree().redraw();
        }
    }

    protected SharePermission[] roleValues(Object element) {
        return SharePermission.values();
    }

    @Override
    protected boolean canEdit(Object element) {
        if (element instanceof TeamMemberItem) {
            TeamMemberItem teamMember = (TeamMemberItem)element;
            // With no mode set, every member except the signed-in account can be edited. With a
            // mode set, editing needs an ADMIN mode, and then only members the host can revoke are
            // editable.
            if (hostControl.mode == null) {
                return !AccountManager.INSTANCE.getAccountDetails().getKey().equals(teamMember.getAccountKey());
            } else {
                return hostControl.mode == SharePermission.ADMIN && hostControl.canRevoke(teamMember);
            }
        }
        return false;
    }

    @Override
    protected Object[] getValues(Object element) {
        return roleValues(element);
    }

    @Override
    protected void setValue(Object element, Object value) {
        // The combo values come from roleValues, so the cast holds for any value picked in the
        // editor.
        setRole(element, (SharePermission)value);
    }

    @Override
    protected Object getValue(Object element) {
        return getRole(element);
    }

    @Override
    protected String getLabel(Object element) {
        // getLabel receives a combo value rather than a row, which is why it is cast to
        // SharePermission.
        return roleLabel((SharePermission)element);
    }

    final AccessListControl hostControl;
}
