/*
 * Section listing saved queries and their folders: in personal mode the entries of the local
 * bookmark stores, otherwise the shared resources listed by the parent folder. refresh rebuilds
 * everything by collecting items, making one node per item, linking each node to the node of its
 * parent item, keeping the nodes left directly under this section as children and then refreshing
 * those. getName reports how many of the items are not folders.
 */
package app.query.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.aggregation.bookmark.AggregationBookmarkStore;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.LocalBookmarkStore;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkStore;
import t3.eldanex.gui.sql.QueryBookmarkStore;
import app.share.ui.SharedItem;
import t3.utils.collectionview.SavedQueryStore;
import t3.utils.gui.images.IconName;

public class QueriesSection extends AbstractContainerSection {

    public QueriesSection(final QueryNode parent) {
        super(parent);
    }

    /**
     * Personal mode merges the entries of five bookmark stores and returns each entry's holder;
     * otherwise it returns registry resources whose id, as a hex string, appears in the parent
     * folder's resource id list, skipping items without an id.
     */
    private List<SharedItem> collectQueries() {
        final List<SharedItem> list = new ArrayList<>();
        if (isPersonal()) {

            final List<AbstractHistoryItem> h = new ArrayList<>();

            // add all saved queries and folders

            h.addAll(LocalBookmarkStore.getInstance().copyEntries());
            h.addAll(AggregationBookmarkStore.getInstance().copyEntries());
            h.addAll(SavedQueryStore.getInstance().copyEntries());
            h.addAll(QueryBookmarkStore.getInstance().copyEntries());
            h.addAll(IntelliShellBookmarkStore.getInstance().copyEntries());

            for (final AbstractHistoryItem historyItem : h) {
                list.add(historyItem.getHolder());
            }

        } else {

            // Outside personal mode the parent must be a FolderNode, or this cast throws
            // ClassCastException.
            final FolderNode parent = (FolderNode) getParent();
            final List ids = parent.getFolder().getResourceIds();

            for (final SharedItem resourceNode : SourceRegistry.allResources()) {

                if ((resourceNode.getId() != null) && ids.contains(resourceNode.getId().toHexString())) {
                    list.add(resourceNode);
                }
            }
        }

        return list;
    }

    @Override
    public void refresh() {
        final Map<Object, SharedItem> newChildren = new LinkedHashMap<>();

        final List<SharedItem> queries = collectQueries();
        // Keyed by metadata id, so a later item with the same id replaces the earlier one but
        // keeps its position.
        queries.forEach(n -> newChildren.put(n.getMetadata().getId(), n));
        allChildren.clear();
        newChildren.values().forEach(child -> allChildren.put(child, child.createNode(null)));
        // The parent node is found by parent id through newChildren and then allChildren; when no
        // item has that id the lookup gives null, and this section is passed alongside it.
        allChildren.forEach((key, value) -> ((ResourceSection) value).setParent(allChildren.get(newChildren.get(key.getMetadata()
                .getParentId())), this));
        children.clear();
        synchronized (allChildren) {
            // Only nodes whose parent ended up as this section become visible children.
            allChildren.entrySet().stream()
                    .filter(e -> e.getValue().getParent() == this)
                    .forEach(e -> children.put(e.getKey(), e.getValue()));
        }
        children.values().forEach(folder -> folder.refresh());
    }

    @Override
    public String getName() {
        synchronized (allChildren) {
            // Folders are not counted: 4 queries spread over 2 folders give "My queries (4)" in
            // personal mode.
            final long count = allChildren.keySet().stream()
                    .filter(k -> !k.getMetadata().isFolder())
                    .count();

            return (isPersonal() ? "My" : "Shared") + " queries (" + count + ")";
        }
    }

    @Override
    public IconName getIcon() {
        return IconName.FolderBookmarks;
    }

    @Override
    public boolean accepts(final TreeNode section) {
        return section instanceof SavedQueryNode;
    }

}
