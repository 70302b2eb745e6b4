/*
 * Builds the drag source listener and drop target adapter for the sharing tree, hands them this
 * handler, and carries out a move once a drop is decided. A move that is not a reorder saves the
 * holders of the selected items through SourceRegistry. In both cases the selection is then
 * restored from the given resource ids.
 */
package app.query.tree;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetListener;

import t3.eldanex.gui.bookmarks.SelectionTracker;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.SourceRegistry;
import app.sharing.ResourceNode;

/**
 * Centralizes drag-and-drop orchestration for the sharing tree.
 */
public class TreeDragDropHandler {

	static final String SEPARATOR = "_";

	private static final boolean ENABLE_DEFAULT_DROP = false;

	/**
	 * Chosen once per handler; the listener and adapter receive this handler and can read it.
	 */
	final String prefix;
	final TreeViewer tree;

	/** Creates the handler with a random three-letter prefix. */
	public TreeDragDropHandler(TreeViewer tree) {
		Random random = new Random();
		// The code points are drawn from 'a' to 'z' inclusive because the upper bound is
		// exclusive, and three are appended, giving a value such as "kqd".
		prefix = random.ints('a', 'z' + 1).limit(3).collect(StringBuilder::new, StringBuilder::appendCodePoint,
				StringBuilder::append).toString();
		this.tree = tree;
	}

	
	/** Resolve the stored folder for drag payloads bound by {@code location}. */

    static FolderItem resolveResourceType(QueryNode location) {
        FolderItem destinationResourceType = null;

        // A root maps to the registry root, a folder is registered on demand, and any other
        // location yields null.
        if (location instanceof RootNode) {
            destinationResourceType = SourceRegistry.getRootNode();
        } else if (location instanceof FolderNode) {
            destinationResourceType = SourceRegistry.getOrRegisterNode(((FolderNode) location).getFolder());
        }
        return destinationResourceType;
    }

	final String getResourceKey(TreeNode baseNode) {
		return baseNode instanceof ResourceSection ? ((ResourceSection)baseNode).getKey() : null;
	}

	public DragSourceListener createDragSourceListener() {		
		return new SharingTreeDragListener(this);
	}

	public DropTargetListener createDropTargetListener() {
		return new SharingTreeDropAdapter(this, tree);
	}

	final void moveItems(SelectionTracker selectionTracker, boolean reorder, List<String> resourceIds) {
		if(!reorder) {
			// A null tracker still saves, with an empty list.
			Deque<ResourceNode> srcItems = new LinkedList<>();
			
			if(selectionTracker != null) {
				srcItems.addAll(selectionTracker.collectSelected());
			}
			
			SourceRegistry.saveResources(srcItems.stream().map(ResourceNode::getHolder).toList());
		}
		
		if(selectionTracker != null) {
			// Every id must be a UUID string; UUID.fromString throws IllegalArgumentException
			// otherwise.
			selectionTracker.selectIds(resourceIds.stream().map(UUID::fromString).toList());
		}
	}	
}
