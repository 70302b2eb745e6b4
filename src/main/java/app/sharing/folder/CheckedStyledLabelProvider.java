/*
 * Labels each tree node with its credential copy mode, looked up on the owning sharing tree and
 * worded for the tree's connection type. Rows that the tree reports as not visible are not painted
 * at all. Labels show as enabled only while the tree is enabled and the row is checked.
 */
package app.sharing.folder;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Event;

import app.sharing.ConnectionType;
import app.query.tree.TreeNode;
import t3.utils.widgets.StyledLabelProvider;

public class CheckedStyledLabelProvider extends StyledLabelProvider {
    public CheckedStyledLabelProvider(SharingTreeBase sharingTree) {
        this(sharingTree, null);
    }

    public CheckedStyledLabelProvider(SharingTreeBase sharingTree, ConnectionType contentMode) {
        host = sharingTree;
        this.contentMode = contentMode;
    }

    @Override
    protected boolean isLabelEnabled(Object element) {
        return host.tree.isEnabled() && host.isChecked(element);
    }

    @Override
    protected void paint(Event event, Object element) {
        if(host.isVisible(element)) super.paint(event, element);
    }

    @Override
    protected StyledString getStyledText(Object element) {
        CredentialCopyMode value = null;
        if (element instanceof TreeNode) {
            TreeNode node = (TreeNode)element;
            // copyModeOf stores the inherited mode for a node that has none yet, so reading a
            // label can add an entry to the tree's copy-mode map.
            value = host.copyModeOf(node);
        }
        return value != null ? new StyledString(" " + value.getDisplayString(contentMode)) : new StyledString("");
    }

    final SharingTreeBase host;
    ConnectionType contentMode;
}
