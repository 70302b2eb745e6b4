/*
 * Finds and opens tabs that show one collection. findCollectionTab walks every open tab from
 * TabFolderContainer in list order. It keeps tabs whose content is an instance of the requested
 * class and whose connection id, database name and collection name equal the target's. It returns
 * the first match as a pair of tab item and content. openCollectionTab is gated by a feature
 * check; it appends a closable tab to the active folder, builds a DocumentTab inside it and
 * selects it.
 */
package eldanex.gui.validation;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.DocumentTab;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.nodes.TabTarget;

public class TabLocator {

	/**
	 * Returns the first open tab whose content is of the given class and
	 * shows the given target, paired with that content, or null.
	 */
	@SuppressWarnings("unchecked")
	public static Pair findCollectionTab(final Shell shell,
			final Class klass, final TabTarget t) {

		if (shell.isDisposed()) { return null; }
		// Without this guard, a target with a null config id would match any tab whose config id
		// is also null, since Objects.equals treats two nulls as equal.
		if (t.getConnection().getConfig().getId() == null) {
			return null;
		}

		final List tabs = TabFolderContainer.getAllOpenTabs();

		for (final Iterator iterator = tabs.iterator(); iterator
				.hasNext();) {
			final ContainerTabItem tab = (ContainerTabItem) iterator
					.next();
			final CollectionTab tabContent = matchTab(tab, klass, t);
			// The first match wins, so a duplicate tab later in the list is never returned.
			if (tabContent != null) { return new Pair(tab, tabContent); }
		}

		return null;
	}

	private static CollectionTab matchTab(final ContainerTabItem tab,
			final Class klass, final TabTarget t) {
		final AbstractTabContent tabContent = tab.getContent();
		if (klass.isInstance(tabContent)) {
			final CollectionTab collectionTab = (CollectionTab) tabContent;

			// Skips tabs with no connection, so matchesTarget never dereferences a null
			// connection.
			if (collectionTab.getConnection() == null) { return null; }
			if (matchesTarget(t, collectionTab)) { return collectionTab; }
		}
		return null;
	}

	// Same connection, database and collection
	private static boolean matchesTarget(final TabTarget t,
			final CollectionTab collectionTab) {
		return (Objects.equals(collectionTab.getConnection().getConfig().getId(),
				t.getConnection().getConfig().getId()))
				&& (Objects.equals(t.getDatabaseName(), collectionTab.getDatabaseName()))
				&& (Objects.equals(t.getCollectionName(), collectionTab.getCollectionName()));
	}

	public static DocumentTab openCollectionTab(
			final TabFolderContainer container,
			final String tabLabel, final String userDataVersion,
			final OpenConnection connection) {
		// If the feature check fails, no tab is created and the caller gets null.
		if (!AppInfo.checkFeature(AppWindow.getInstance()
				.getShell(), Feature.COLLECTION_TAB)) { return null; }

		final ContainerTabFolder fc = container.getActiveFolder();
		final ContainerTabItem tab = container.addTabAtEnd(fc);
		tab.setShowClose(true);

		// The content is built on the same folder and tab item that were just added, and the tab
		// is selected only after that.
		final DocumentTab collectionTabContent = new DocumentTab(fc, AppWindow.getInstance(),
						connection, tab, tabLabel,
						userDataVersion);
		container.selectTab(tab);

		return collectionTabContent;
	}
}
