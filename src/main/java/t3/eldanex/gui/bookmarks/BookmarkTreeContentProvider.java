package t3.eldanex.gui.bookmarks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.sql.QueryBookmark;
import app.sharing.ConnectionType;
import app.sharing.QueryType;
import app.share.ui.SharedItem;
import app.query.tree.Searchable;
import app.query.tree.SharingTreeProvider;
import app.query.tree.QueryNode;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.bookmark.TabType;

/**
 * Filters bookmark tree nodes by enabled state, lock flag and the query type of the current tab
 * kind.
 */
public class BookmarkTreeContentProvider extends SharingTreeProvider implements ITreeContentProvider {

	/**
	 * Refresh listeners run in the order they were registered; adding the same listener twice has
	 * no effect.
	 */
	protected final Set refreshListeners =
			java.util.Collections.synchronizedSet(new LinkedHashSet());

	private final boolean excludeLocked;

	private final boolean onlyEnabled;
	private Object tabKind;
	/** Keys to expand after an insertion; see prepareForInsert. */
	private final Set<String> expectedKeys = Collections.synchronizedSet(new LinkedHashSet<>());


	public BookmarkTreeContentProvider(final TreeViewer searchAndFilterPanel, boolean excludeLocked, boolean onlyEnabled) {

		super(AppWindow.getInstance(), searchAndFilterPanel, ConnectionType.BOOKMARK);
		this.excludeLocked = excludeLocked;
		this.onlyEnabled = onlyEnabled;
	}

	public void setTabKind(Object bookmarkKind){
		this.tabKind = bookmarkKind;
	}

	@Override
	public Object[] getElements(Object inputElement) {

		// Only QueryNode roots are shown, and disabled ones are dropped when onlyEnabled is set.
		return Arrays.stream(super.getElements(inputElement))
				.filter(QueryNode.class::isInstance)
				.map(QueryNode.class::cast)
				.filter((node) -> !onlyEnabled || node.canEdit())
				.toArray();
	}

	@Override
	public Object[] getChildren(Object element) {

		// Only SavedQueryNode children that pass isVisible are returned.
		return filterItems(super.getChildren(element));
	}

	public RootNode getRootItem() {
		return connectionsNode;
	}

	private Object[] filterItems(Object[] children) {

		return Arrays.stream(children)
				.filter(SavedQueryNode.class::isInstance)
				.map(SavedQueryNode.class::cast)
				.filter(this::isVisible)
				.toArray();
	}

	/**
	 * Folders are always visible; nodes with no shared item are always hidden.
	 */
	private boolean isVisible(SavedQueryNode child) {

		SharedItem sharedItem = child.getResource();

		if(sharedItem == null)
			return false;

		//this node is a folder
		if(sharedItem.getMetadata().isFolder())
			return true;

		// When excludeLocked is set, every query is hidden and only folders remain.
		if(!sharedItem.getMetadata().isFolder() && excludeLocked)
			return false;

		// With a filter text, only queries whose name contains it (ignoring case) stay.
		Searchable filter = getFilter();
		if(filter != null && filter.hasFilter() && (child.getName() == null
				|| !child.getName().toLowerCase().contains(filter.getFilterText().toLowerCase())))
			return false;

		//this node is a query, check it against the current editor kind
		QueryType queryType = sharedItem.getMetadata().getQueryType();

		//Query editor
		if(Objects.equals(TabType.COLLECTION_TAB, tabKind) || Objects.equals(TabType.EXPORT_QUERY_TAB, tabKind))
			return QueryBookmarkType.queryType().equals(queryType);
		else if(Objects.equals(TabType.INTELLI_SHELL, tabKind))
			return IntelliShellBookmarkType.queryType().equals(queryType);
		//aggregation pipeline editor
		else if(Objects.equals(TabType.AGGREGATION_EDITOR, tabKind) || Objects.equals(TabType.EXPORT_AGGREGATION_TAB, tabKind))
			return AggregationBookmarkType.queryType().equals(queryType);
		else if(Objects.equals(TabType.SQL_TAB, tabKind))
			return QueryBookmark.sqlQueryType().equals(queryType);

		// Any other tab kind, including null, shows queries of every type.
		return true;
	}


    /** Runs the listener each time the shared folders have been refreshed. */
    public void addFolderListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    public void removeFolderListener(Runnable listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Starts collecting the keys to show once new items are inserted: the folders expanded now,
     * so that the insertion does not collapse them.
     */
    public void prepareForInsert() {
        expectedKeys.clear();
        expectedKeys.addAll(getExpandedFolderIds());
    }

    /**
     * Expands the tree to the given keys, with the folders collected by prepareForInsert, once
     * the viewer is refreshed.
     */
    public void expectItems(List<String> keys) {
        expectedKeys.addAll(keys);
        expandLater(new HashSet<>(expectedKeys));
    }

    @Override
    public void onRefreshed() {
        // The synchronized set's forEach holds its lock while the listeners run.
        refreshListeners.forEach((Consumer<Runnable>) Runnable::run);
    }

    public void addRefreshListener(Runnable listener){
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(Runnable listener){
        refreshListeners.remove(listener);
    }
}
