/*
 * Tree section that holds shared items in two maps: allChildren keeps the node of every item,
 * children only the nodes shown directly under this section. Filling the maps and the abstract
 * accepts test are left to subclasses. Displayed children are re-sorted on each call by the shared
 * position comparator. Read-only state comes from the parent node, and so does equality together
 * with the runtime class.
 */
package app.query.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.sharing.ResourcePositionCache;
import app.share.ui.SharedItem;

public abstract class AbstractContainerSection extends TreeNode {

    /**
     * Subset of allChildren shown as direct children; getChildren ignores its key order and
     * re-sorts.
     */
    protected final Map<SharedItem, TreeNode> children = new LinkedHashMap<>();
    /**
     * Wrapped in a synchronized map, so streams over it must hold its lock, as filterByOwner and
     * QueriesSection do.
     */
    protected final Map<SharedItem, TreeNode> allChildren = Collections.synchronizedMap(new LinkedHashMap<>());

    public AbstractContainerSection(final QueryNode parent) {
        super(parent);
    }

    public abstract boolean accepts(final TreeNode section);

    /**
     * Keeps entries whose item's parent id equals the id of the folder's resource; if findResource
     * returns null, nothing matches and the map is empty.
     */
    protected Map<SharedItem, TreeNode> filterByOwner(final ResourceSection folder) {

        final Map<SharedItem, TreeNode> result = new LinkedHashMap<>();
        synchronized (allChildren) {
            allChildren.entrySet().stream()
                    .filter(e -> {
                        final SharedItem metadata = folder.findResource(true);
                        return metadata != null
                                && metadata.getMetadata().getId().equals(e.getKey().getMetadata().getParentId());
                    })
                    .forEach(e -> result.put(e.getKey(), e.getValue()));
        }

        return result;
    }

    public Collection getAllChildren() {
        return allChildren.values();
    }

    @Override
    public Collection getChildren() {
        return children.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(
                        ResourcePositionCache.INSTANCE.getComparator()
                ))
                .map(Map.Entry::getValue).toList();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public boolean isReadOnly() {
        return getParent().isReadOnly();
    }

    @Override
    public boolean shouldUseNameExpansionHack() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != this.getClass()) return false;
        return this.getParent().equals(((AbstractContainerSection) o).getParent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getParent(), this.getClass());
    }

}
