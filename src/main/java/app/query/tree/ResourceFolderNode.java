package app.query.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.share.ui.SharedItem;

/**
 * Tree node that collects the shared resources of its scope (the teams' resources for the
 * personal scope, otherwise the resources listed by the owning folder) and builds the child node
 * hierarchy from their parent identifiers.
 *
 * <p>The node keeps a map of all resolved resources so {@link #refresh()} can rebuild child
 * nodes from it.</p>
 */

public abstract class ResourceFolderNode extends AbstractContainerSection {

	/** Access to the sharing data and the resource registry. */
	private final ConnectionManagerBase connectionManager;

	public ResourceFolderNode(QueryNode owner, ConnectionManagerBase connectionManager) {
		super(owner);
		this.connectionManager = connectionManager;
	}

	@Override
	public void refresh() {
        // Keyed by id with insertion order kept; a duplicate id keeps the later resource at the
        // first one's position.
        Map<String, SharedItem> byId = new LinkedHashMap<>();

		collectChildResources().forEach(resource -> byId.put(resource.getMetadata().getId(), resource));

	    // resolveNode reuses entries in allChildren, so it must be cleared first or nodes from the
	    // previous refresh would be returned.
	    allChildren.clear();
	    byId.values().forEach(resource -> resolveNode(resource, byId));

	    children.clear();
		// Only nodes whose parent is this node become direct children; the rest hang below their
		// parent resource's node.
		synchronized (allChildren) {
			allChildren.entrySet()
			.stream()
			.filter(entry -> entry.getValue().getParent() == this)
			.forEach(entry -> children.put(entry.getKey(), entry.getValue()));	
		}		
		
	    children.values().forEach(TreeNode::refresh);
	}

	/**
	 * Collects the resources shown below this node.
	 */
    private List<SharedItem> collectChildResources() {
        List<SharedItem> resources = new ArrayList<>();

        if (isPersonal()) {
            connectionManager.getSharing().getTeams().forEach(item -> resources.add(item.getHolder()));
        } else {
            // The shared scope requires the parent to be a FolderNode; its resource ids are
            // matched against hex ids.
            List<String> parentIds = ((FolderNode)getParent()).getFolder().getResourceIds();

            // Resources without an id are skipped, since they cannot match a folder entry.
            connectionManager.getRegistry().listAllResources().stream()
                    .filter(resource -> resource.getId() != null && parentIds.contains(resource.getId().toHexString()))
                    .forEach(resources::add);
        }
        return resources;
    }

    protected long countNonLocal() {
		synchronized (allChildren) {
			// Counts only non-folder resources among all resolved nodes, including nested ones.
			return allChildren
	        .keySet()
	        .stream()
	        .filter(resource -> !resource.getMetadata().isFolder())
	        .count();
		}
	}

	/**
	 * Returns the node of the given resource, creating it and its parent nodes when needed.
	 * A {@code null} resource resolves to this node.
	 */
	public TreeNode resolveNode(SharedItem resource, Map<String, SharedItem> map) {
		if (resource == null) {
			return this;
		}
		if (allChildren.containsKey(resource)) {
			return allChildren.get(resource);
		}
		// The parent is resolved first, recursively; a parent id missing from the map makes
		// map.get return null, which attaches the node directly here.
		ResourceSection node = resource.createNode(resolveNode(map.get(resource.getMetadata().getParentId()), map));
		allChildren.put(resource, node);
		return node;
	}
}
