/*
 * Maps item ids to a pair of resource id and selectable flag, and keeps a list of resource-id
 * strings, both held in interface constants shared by every implementor. putSelection fills the
 * map, resolveIds, resolveUuids and selectIds translate ids through it, collectSelected and
 * getNames read it, and reset and removeIds clear it. revealSelected walks a viewer's tree items
 * and selects the nodes whose metadata id is in the given list.
 */
package t3.eldanex.gui.bookmarks;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.ResourceNode;
import app.share.ui.SharedItem;
import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;

/*
 * Keeps a shared mapping from item ids to resource ids and uses it
 * to restore the selection in a tree viewer
 */
public interface SelectionTracker {
	/**
	 * Interface fields are implicitly static and final, so this list and map are single instances
	 * shared across all implementors.
	 */
	List<String> selectedNames = new ArrayList<>();
	Map<String, Pair<String, Boolean>> selectionMap = new HashMap<>();
	/**
	 * putIfAbsent keeps the first mapping for an item id. The flag is true only when both pairs'
	 * flags are true.
	 */
	default void putSelection(Pair<ResourceNode, Boolean> item, Pair<ResourceNode, Boolean> item2) {
		selectionMap.putIfAbsent(
				item.getFirst().getIdString(), 
				new Pair<>(
						item2.getFirst().getIdString(), 
						item.getSecond() && item2.getSecond()));
	}

	/**
	 * Only flagged entries are looked up in SourceRegistry, and lookups that return null are
	 * dropped. Every entry's resource id is appended to selectedNames on each call, whatever its
	 * flag.
	 */
	default List<AbstractHistoryItem> collectSelected() {
		List<AbstractHistoryItem> selected = new ArrayList<>();
		selectionMap.forEach((itemUuid, resourceUuidMapping) -> {
			String selectedUuid = resourceUuidMapping.getFirst();
			if (resourceUuidMapping.getSecond()) {
				AbstractHistoryItem resourceNode = SourceRegistry.findAnyResource(UUID.fromString(itemUuid));
				if (resourceNode != null) {
					selected.add(resourceNode);
				}
			}
			selectedNames.add(selectedUuid);
		});
		return selected;

	}
	
	/**
	 * Fills the list from the map only when it is empty and returns the shared list itself.
	 */
	default List<String> getNames() {
		if (selectedNames.isEmpty()) {
			selectionMap.forEach((itemUuid, resourceUuidMapping) -> {
				selectedNames.add(resourceUuidMapping.getFirst());
			});
		}
		return selectedNames;
	
	} 
	
	/**
	 * Ids not in the map pass through unchanged; for example, an unmapped "x" resolves to "x".
	 */
	default List<String> resolveIds(List<String> ids) {
		return ids.stream()
				.map(id -> selectionMap.getOrDefault(id, new Pair<>(id, true)))
				.map(Pair::getFirst)
				.toList();
	}
	
	default List<String> resolveUuids(List<UUID> uuids) {
		return resolveIds(uuids.stream().map(UUID::toString).toList());
	}
	
	default void selectIds(List<UUID> uuids) {
		List<String> resolvedIds = resolveUuids(uuids);
		onSelectionChanged(resolvedIds);
	}
	
	default void reset() {
		selectedNames.clear();
		selectionMap.clear();
	}
	
	default void removeIds(List<String> selectedIds) {
		selectedIds.forEach(id -> {
			selectionMap.remove(id);
		});
	}
	/*
	 * Does nothing by default; implementors apply the resolved ids to their view
	 */
	default void onSelectionChanged(List<String> uuids) {
	}

	/**
	 * The viewer refreshes even when uuids is empty. When some uuids are given but none match, the
	 * selection is set to empty.
	 */
	default void revealSelected(List<String> uuids, TreeViewer viewer) {
		if (viewer == null) {
			return;
		}
		
		viewer.refresh();

		if (uuids.isEmpty()) {
			return;
		}

		List<TreeNode> toSelect = new ArrayList<>();
		// pop takes items from the head while addAll appends children at the tail, so items are
		// visited breadth-first.
		Deque<TreeItem> children = new LinkedList<>(List.of(viewer.getTree().getItems()));
		while (!children.isEmpty()) {
			TreeItem current = children.pop();
			Object data = current.getData();
			if (data instanceof ResourceSection) {
				ResourceSection node = (ResourceSection) data;
				SharedItem nodeAsShare = node.getResource();
				if (nodeAsShare == null) {
					continue;
				}
				TreeNode select = null;
				if (uuids.contains(nodeAsShare.getMetadata().getId())) { 
					select = node;
					toSelect.add(select);
				}
				if (select != null) {
					// A matched folder is expanded so its contents show with the selection.
					if (nodeAsShare.getMetadata().isFolder() && !viewer.getExpandedState(node)) {
						viewer.setExpandedState(node, true);
					}
				}
			}
			if (current.getItems().length != 0) {
				List<TreeItem> currentChildren = List.of(current.getItems());
				children.addAll(currentChildren);
			}
		}
		// Passing true asks the viewer to scroll the selection into view.
		viewer.setSelection(new StructuredSelection(toSelect), true);
	} 

}
