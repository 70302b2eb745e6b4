package app.sharing.folder;

import org.eclipse.jface.viewers.TreeViewer;

import app.query.tree.TreeNode;
import t3.utils.widgets.BaseEditingSupport;

/**
 * Edits the credential copy mode of a checked node of a sharing tree; a folder's mode goes down to
 * the nodes below it.
 */
class CopyModeEditingSupport extends BaseEditingSupport {

    final SharingTreeBase host;

    CopyModeEditingSupport(SharingTreeBase host, TreeViewer viewer) {
        super(viewer);
        this.host = host;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof TreeNode && host.isChecked(element) && host.isSelectable(element);
    }

    /** Folders also offer copying usernames where the nodes below them have one. */
    @Override
    protected Object[] getItems(Object element) {
        return CredentialCopyMode.getValues(((TreeNode) element).isFolder());
    }

    @Override
    protected Object readValue(Object element) {
        return host.copyModeOf((TreeNode) element);
    }

    @Override
    protected void applyValue(Object element, Object value) {
        host.applyCopyMode((TreeNode) element, (CredentialCopyMode) value, true);
        getViewer().refresh();
    }

    @Override
    protected String valueToText(Object value) {
        return ((CredentialCopyMode) value).getDisplayString(host.contentMode);
    }
}
