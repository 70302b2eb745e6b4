package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;

import app.query.tree.FolderNode;
import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;

/**
 * The expansion state of a sharing tree for one filter (the tab filter pattern): the keys of the
 * expanded resource nodes, kept while the program runs. Nodes whose resources are not loaded yet
 * stay pending; a subclass listens for folder changes and expands them once they are there.
 */
public abstract class TreeExpandLoader implements TreeDecorator {

    /** Expanded resource keys by filter. */
    private static final Map<String, Set<String>> EXPANDED = new ConcurrentHashMap<>();

    protected final TreeViewer viewer;
    private final List<TreeNode> roots;
    private final String rootId;
    /** Remembered keys whose nodes have not been found in the tree yet. */
    private final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());
    /** Nodes found for pending keys, to be expanded by {@link #expandInto(TreeViewer)}. */
    private final List<TreeNode> foundNodes = Collections.synchronizedList(new ArrayList<>());
    /** Registered with the tree provider to hear of changed folders. */
    protected final BiConsumer<FolderNode, String> changeListener = this::onChanged;

    /**
     * @param roots  the root nodes of the tree
     * @param rootId the filter whose expansion state this is
     */
    protected TreeExpandLoader(TreeViewer viewer, List<TreeNode> roots, String rootId) {
        this.viewer = viewer;
        this.roots = roots;
        this.rootId = rootId == null ? "" : rootId;
        pendingKeys.addAll(expandedKeys());
    }

    /** Told by the tree provider that resources of a folder changed (both null: something changed). */
    public abstract void onChanged(FolderNode folder, String resourceId);

    /** Starts listening for folder changes while keys are pending. */
    public abstract void attach();

    private Set<String> expandedKeys() {
        return EXPANDED.computeIfAbsent(rootId, k -> Collections.synchronizedSet(new HashSet<>()));
    }

    /** True when every remembered node has been found. */
    public boolean isLoaded() {
        return pendingKeys.isEmpty();
    }

    /** Stops waiting for the nodes still pending. */
    public void detach() {
        pendingKeys.clear();
    }

    /**
     * Looks for the pending nodes below the changed folder, or in the whole tree when the folder is
     * not given.
     */
    protected void updateFrom(FolderNode folder, String resourceId) {
        Collection<TreeNode> start = folder != null ? List.of(folder) : roots;
        for (TreeNode node : start) {
            collect(node);
        }
    }

    private void collect(TreeNode node) {
        if (node instanceof ResourceSection && pendingKeys.remove(((ResourceSection) node).getKey())) {
            foundNodes.add(node);
        }
        for (Object child : node.getChildren()) {
            collect((TreeNode) child);
        }
    }

    /** Expands the nodes found since the last call, with their parents. */
    protected void expandInto(TreeViewer target) {
        List<TreeNode> nodes;
        synchronized (foundNodes) {
            nodes = new ArrayList<>(foundNodes);
            foundNodes.clear();
        }
        for (TreeNode node : nodes) {
            for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                target.setExpandedState(parent, true);
            }
            target.setExpandedState(node, true);
        }
    }

    @Override
    public void onExpanded(TreeNode node) {
        if (node instanceof ResourceSection && ((ResourceSection) node).getKey() != null) {
            expandedKeys().add(((ResourceSection) node).getKey());
        }
    }

    @Override
    public void onCollapsed(TreeNode node) {
        if (node instanceof ResourceSection) {
            expandedKeys().remove(((ResourceSection) node).getKey());
        }
    }

    @Override
    public void update(TreeViewer source) {
        Set<String> keys = expandedKeys();
        synchronized (keys) {
            keys.clear();
            Arrays.stream(source.getExpandedElements())
                    .filter(ResourceSection.class::isInstance)
                    .map(element -> ((ResourceSection) element).getKey())
                    .filter(key -> key != null)
                    .forEach(keys::add);
        }
    }

    @Override
    public void refresh(TreeNode node, boolean force) {
        pendingKeys.addAll(expandedKeys());
        collect(node);
        if (force) {
            viewer.setExpandedState(node, true);
        }
        expandInto(viewer);
    }

    @Override
    public void decorate(TreeViewer target) {
        updateFrom(null, null);
        expandInto(target);
        if (!isLoaded()) {
            attach();
        }
    }
}
