package app.sharing.folder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.query.tree.AbstractContainerSection;
import app.query.tree.ResourceSection;
import app.query.tree.RootNode;
import app.query.tree.TreeNode;
import app.sharing.ConnectionType;
import app.sharing.ResourceNode;
import t3.utils.widgets.BaseEditingSupport;
import t3.utils.widgets.StyledLabelProvider;

/**
 * The user's own resources of one type (connections, SQL connections, tasks or queries), to check
 * the ones to copy into a new shared folder, each with its credential copy mode.
 */
public class ResourceSelectionTree extends SharingTreeBase {

    /**
     * Made by createContentProvider while the super constructor runs, before the type is set; it
     * has no initializer, so that value stays.
     */
    private CheckedStyledLabelProvider labels;

    public ResourceSelectionTree(Composite parent, ConnectionType type) {
        super(parent, type, new SharedFolderContentProvider(personalResources(type)));
        labels.contentMode = type;
        viewer.refresh();
    }

    /** The top-level nodes of the personal scope's section of the type. */
    private static List<Object> personalResources(ConnectionType type) {
        RootNode root = new RootNode(type);
        root.load();
        AbstractContainerSection section = root.childrenFor(type);
        return section == null ? new ArrayList<>() : new ArrayList<Object>(section.getChildren());
    }

    /**
     * The checked resources (folders included) with the copy mode of each; nodes without content
     * are left out.
     */
    public Map<ResourceNode, CredentialCopyMode> getCheckedCopyOperations() {
        Map<ResourceNode, CredentialCopyMode> operations = new LinkedHashMap<>();
        for (TreeNode node : getCheckedElements()) {
            if (node instanceof ResourceSection) {
                Object content = ((ResourceSection) node).loadContentAsync().join();
                if (content instanceof ResourceNode) {
                    operations.put((ResourceNode) content, copyModeOf(node));
                }
            }
        }
        return operations;
    }

    @Override
    protected StyledLabelProvider createContentProvider() {
        labels = new CheckedStyledLabelProvider(this);
        return labels;
    }

    @Override
    protected BaseEditingSupport createEditingSupport(TreeViewer tableViewer) {
        return new CopyModeEditingSupport(this, tableViewer);
    }
}
