/*
 * Tree content provider whose nodes load their children from a CompletableFuture. If the future is
 * done, the children are wrapped in DelegatingItems, or a LoadErrorNode is shown if loading
 * failed. If it is still pending, a LoadingNode placeholder is returned and a refresh of that
 * element is scheduled on the UI thread for when it completes. The first finished load, success or
 * failure, completes loadState.completion. treeViewer comes only from inputChanged, so that call
 * must happen before a pending future completes.
 */
package app.utils.gui;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;

/**
 * Lazy tree content provider. The children of a node are loaded through a CompletableFuture;
 * while it is pending, a loading placeholder is shown and the tree is refreshed once it completes.
 */
class LazyTreeContentProvider implements ITreeContentProvider {
    private TreeViewer treeViewer;
    final LoadState loadState;

    LazyTreeContentProvider(LoadState loadState) {
        this.loadState = loadState;
        treeViewer = null;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        DelegatingItem parent = (DelegatingItem) inputElement;
        CompletableFuture future = parent.wrapped.getChildrenLoader();
        if (future.isDone()) {
            try {
                // Each loaded child must be a ListItem; it is wrapped with the current node as its
                // parent.
                List allChildren = (List) future.get();
                Object[] loaded = allChildren.stream()
                        .map(ec -> new DelegatingItem((ListItem) ec, parent))
                        .toArray();
                // Completed only once; later loads leave the already-completed future alone.
                if (!loadState.completion.isDone()) {
                    loadState.completion.complete(null);
                }
                return loaded;
            } catch (ExecutionException e) {
                if (!loadState.completion.isDone()) {
                    loadState.completion.complete(null);
                }
                // The failure cause is kept in a single error node shown in place of the children.
                return new LazyTreeNode[]{new LoadErrorNode(parent, e.getCause())};
            } catch (InterruptedException e) {
                // An interrupt is logged and null is returned as the children.
                Logger.error(e);
            }
            return null;
        } else {
            // it's not done, use a loading placeholder to show the user that something is coming later..
            Display display = Display.getCurrent();
            final BiConsumer<List, Throwable> biConsumer = (list, e) -> {
                display.asyncExec(() -> {
                    if (!SwtUtils.isNullOrDisposed(treeViewer.getTree())) {
                        // Redraw is turned off during the refresh and restored in finally, even if
                        // the refresh throws.
                        treeViewer.getTree().setRedraw(false);
                        try {
                            // The refresh calls getElements again; the future is done by then, so
                            // the real children or the error node replace the placeholder.
                            treeViewer.refresh(inputElement);
                        } finally {
                            treeViewer.getTree().setRedraw(true);
                        }
                    }
                });
            };
            // Every call made while the future is pending adds another callback, so repeated calls
            // queue repeated refreshes.
            future.whenComplete(biConsumer);
            return new LazyTreeNode[]{new LoadingNode(parent)};
        }
    }

    @Override
    public void dispose() {
        // nothing to do here
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        treeViewer = (TreeViewer) viewer;
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return getElements(parentElement);
    }

    @Override
    public Object getParent(Object element) {
        // Every element must be a LazyTreeNode.
        return element != null ? ((LazyTreeNode) element).parent : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        LazyTreeNode en = (LazyTreeNode) element;
        return en.isExpandable();
    }
}
