package app.query.tree;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.bookmarks.TreeExpandLoader;
import t3.utils.state.Stateful;
import t3.utils.widgets.SwtUtils;

/**
 * Bridges {@link SharingTreeProvider} cache loading with {@link TreeExpandLoader}. Listens for
 * resource cache changes and applies pending expand state once the resources are available.
 */
class ExpandCacheLoader extends TreeExpandLoader {

	/** Whether the loader should react to cache change notifications. */
	final boolean expandOnLoad;

	/** Convenience reference back to the owning tree provider. */
	final SharingTreeProvider owner;

	/** Create a loader responsible for applying pending expand requests once resources arrive. */
	ExpandCacheLoader(SharingTreeProvider owner, TreeViewer viewer, List<TreeNode> roots, String rootId, boolean expandOnLoad) {
		super(viewer, roots, rootId);
		this.owner = owner;
		this.expandOnLoad = expandOnLoad;				
		
	}

	@Override
	public void onChanged(FolderNode resource, String resourceId) {
		// Ignore notifications without any resource information.
		if(resource == null && resourceId == null) {
			// A notification carrying neither a node nor an id gives nothing to update the pending
			// keys with.
			return;
		}
		// Skip processing while a stateful operation is active.
		if (Stateful.getCurrentSection() != null) {
			// Notifications arriving while any state is active are dropped, not queued; a later
			// notification must drive the expansion.
			return;
		}
		// Once the loader has finished, detach listeners to prevent further callbacks.
		if(isLoaded()) {
			// This check runs before updateFrom, so a loader that already finished removes itself
			// on the next notification instead of expanding again.
			detach();						
			owner.removeChangeListener(changeListener);
			Logger.debug("Removed listener to load expand node cache, loaded successfully.");
			return;
		}
		// Otherwise update the internal queue and expand any nodes that have materialized.
		updateFrom(resource, resourceId);	
		
		if(isLoaded()) {
			// Expansion runs on the viewer's thread with redraw off, so the tree repaints once
			// instead of once per expanded node.
			SwtUtils.runOnViewer(owner.viewer, (Runnable) () -> {
				owner.viewer.getTree().setRedraw(false);
				expandInto(owner.viewer);
				owner.viewer.getTree().setRedraw(true);
			});
		}
	}

	@Override
	public void attach() {
		// With expandOnLoad false no listener is registered, so the provider never drives
		// onChanged.
		if(!expandOnLoad) {
			return;
		}
		owner.addChangeListener(changeListener);
		// Disposing the tree unregisters the listener so the provider stops notifying a dead
		// viewer.
		owner.viewer.getTree().addDisposeListener((DisposeEvent x) -> owner.removeChangeListener(changeListener));
	}

}
