/*
 * Shows the statistics of one collection as a single document in a fully expanded tree. refresh
 * fetches the raw statistics. On the UI thread, formatSizeStats then attaches a display formatter
 * to each field whose path matches SIZE_STAT_PATTERNS, and the document is wrapped in a
 * DocumentQuery and shown. captureState and the state constructor carry the database and
 * collection names under the keys "database" and "collection".
 */
package t3.eldanex.gui.tabs;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentQuery;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import app.utils.document.ValueSupplier;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.query.FindQuery;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;

/**
 * Collection statistics tab.
 */
@SuppressWarnings("serial")
public final class CollectionStatsTab extends AbstractStatsTab {
	
	/**
	 * Patterns of statistics whose values are sizes.
	 */
	private final static List SIZE_STAT_PATTERNS = Collections.unmodifiableList(
			Sets.newHashSet(
					"fixed-record size", "bytes written from cache", "maximum internal page key size",
					"maximum leaf page value size", "checkpoint size", "file bytes available for reuse",
					"cursor-insert key and value bytes inserted", "cursor-remove key bytes removed",
					"maximum leaf page size", "size", "file size in bytes", "maximum leaf page key size",
					"leaf page key bytes discarded using prefix compression", "bytes read into cache",
					"file allocation unit size", "maximum internal page size",
					"internal page key bytes discarded using suffix compression",
					"cursor-update value bytes updated",
					"^avgObjSize", "^dataSize", "^storageSize", "^indexSize", "^fileSize", "^maxSize", "^extentFreeList.totalSize",
                    "^totalIndexSize", "^indexSizes\\..*", "^lastExtentSize"
					).stream().map(s -> s + "$").map(Pattern::compile).collect(Collectors.toList()));

	private final static String TAB_TYPE = "CollectionStatsTab";

	public static CollectionStatsTab create(final Composite parent, final AppWindow appWindow,
			final OpenConnection connector) {
		CollectionStatsTab tab = new CollectionStatsTab(parent, appWindow, connector);
		tab.initialize();
		return tab;
	}

	/**
	 * Constructor.
	 */
	private CollectionStatsTab(final Composite parent, final AppWindow appWindow, final OpenConnection connector) {
		super(parent, appWindow, connector);
		titleLabel.setText("Collection Statistics");
	}

	CollectionStatsTab(CollectionStatsState state, TabContext context) {
		this((Composite) context.get("parent"), (AppWindow) context.get("appWindow"), null);
		// Both names are set before restoreState, so the refresh it schedules queries this
		// collection.
		databaseName = (String) state.get("database");
		collectionName = (String) state.get("collection");
		this.restoreState(state, c -> {
			runAsync(this::refresh);
		});
	}

	@Override
	public void activate() {
		if (!this.canActivate()) {
			return;
		}
		super.activate();
		AppWindow.getInstance().selectCollection(this.getConnection(), this.getDatabaseName(), this.getCollectionName());
	}

	/**
	 * Query and refresh the table contents.
	 */
	@Override
	public void refresh() {
		if (busy) {
			DialogUtils.showInfo(getShell(), "Busy", "Previous operation still running!");
			return;
		}

		final Display display = getDisplay();
		getConnection().getStatistics().collectionStats(databaseName, collectionName, r -> {
			if (display.isDisposed()) {
				return;
			}
			
			// The statistics arrive as a RootNode, and formatting, wrapping and display all run
			// inside asyncExec on the UI thread.
			display.asyncExec(() -> {
				hideProgress();
				
				RootNode formatted = formatSizeStats(r);
				
				// The single statistics document is wrapped in a DocumentQuery built for this
				// database and collection, which is the form displayResults takes.
				FindQuery fq = FindQuery.forConnection(getConnection(), databaseName, collectionName);
				DocumentQuery dq = new DocumentQuery(fq);
				dq.addDocument(formatted);
				formatted.setName("(1) {collection stats}");
				displayResults(dq, false);
			});
		}, e -> {
			if (display.isDisposed()) {
				return;
			}
			
			display.asyncExec(() -> {
				handleFailure("Collection Statistics", e);
			});
		});
		showProgress("Reading statistics", true, false);
		
		needsRefresh = false;
	}
	
	private RootNode formatSizeStats(final RootNode node) {
		node.getFields(true)
			.forEach(n -> {
				// Each pattern is a name with "$" appended and is tested with find(). A plain name
				// therefore matches any path ending in it, such as "a.b.checkpoint size", while a
				// "^" name must match from the start, so "indexSizes._id_" matches
				// "^indexSizes\..*$". Matching is case-sensitive.
				if (SIZE_STAT_PATTERNS.stream().anyMatch(p -> ((Pattern) p).matcher(n.getPath()).find())) {
					// Matched fields are expected to hold a Number, and the value is read and
					// formatted each time the supplier is called.
					n.putExtension(ValueSupplier.class, (ValueSupplier) () -> TextUtils.formatSize((Number) n.getValue()));
				}
			});
		
		// The node is changed in place, and the same instance is returned.
		return node;
	}

	@Override
	public void displayResults(final DocumentQuery query, final boolean scrollToEnd) {
		if (isDisposed()) {
			return;
		}
		
		super.displayResults(query, scrollToEnd);
		
		// Expand fully
		resultsView.getTreeView().getViewer().expandAll();
	}

	/**
	 * Capture the state of this tab.
	 */
	public final CollectionStatsState captureState() {
		CollectionStatsState state = new CollectionStatsState();
		this.saveViewState(state);
		this.saveQueryState(state);
		// Only non-null names are stored, so a restored tab reads null back for the missing ones.
		if (databaseName != null) {
			state.put("database", databaseName);
		}
		if (collectionName != null) {
			state.put("collection", collectionName);
		}
		return state;
	}

	@Override
	public TabState saveState() {
		return captureState();
	}
}
