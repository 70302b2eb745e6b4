package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.ClosableTab;
import app.utils.gui.ClosableTabContainer;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.widgets.CloseConfirmable;

/**
 * Closing of tabs: asks a tab's content before it goes, and finds the tabs beside a tab.
 */
public final class TabCloser {

	private TabCloser() {
	}

	/**
	 * Whether the tab may close: a content that is a {@link CloseConfirmable} or a
	 * {@link TabCloseGuard} may cancel it first, then a content that is a {@link ClosableTab} is
	 * asked; any other content closes.
	 */
	public static boolean canClose(CTabItem tab) {
		return canClose(tab, false);
	}

	/**
	 * As {@link #canClose(CTabItem)}; when the tab's whole folder closes (its window closes), a
	 * {@link ClosableTabContainer} closes itself rather than the selected tab of its own folder.
	 */
	private static boolean canClose(CTabItem tab, boolean wholeFolder) {
		Control content = tab.getControl();
		if (content instanceof CloseConfirmable) {
			CloseEvent event = new CloseEvent();
			((CloseConfirmable) content).confirmClose(event);
			if (event.cancelled) {
				return false;
			}
		}
		if (content instanceof TabCloseGuard) {
			CloseEvent event = new CloseEvent();
			((TabCloseGuard) content).checkBeforeClose(event);
			if (event.cancelled) {
				return false;
			}
		}
		if (wholeFolder && content instanceof ClosableTabContainer) {
			return ((ClosableTabContainer) content).closeSelf(false);
		}
		if (content instanceof ClosableTab) {
			return ((ClosableTab) content).requestClose(false);
		}
		return true;
	}

	/**
	 * Whether every tab of the folder may close; stops asking at the first that refuses.
	 */
	public static boolean canCloseFolder(CTabFolder folder) {
		for (CTabItem item : folder.getItems()) {
			if (!canClose(item, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Closes the other tabs of the tab's folder that agree to close.
	 */
	public static void closeOthers(CTabItem tab) {
		for (CTabItem item : tab.getParent().getItems()) {
			if (item != tab && canClose(item)) {
				item.dispose();
			}
		}
	}

	/** The tabs left of the given one in its folder. */
	public static List<CTabItem> getLeftTabs(CTabItem tab) {
		List<CTabItem> items = Arrays.asList(tab.getParent().getItems());
		return new ArrayList<>(items.subList(0, items.indexOf(tab)));
	}

	/** The tabs right of the given one in its folder. */
	public static List<CTabItem> getRightTabs(CTabItem tab) {
		List<CTabItem> items = Arrays.asList(tab.getParent().getItems());
		return new ArrayList<>(items.subList(items.indexOf(tab) + 1, items.size()));
	}

	/**
	 * Captions the tab of a tool on a database or collection: the tool's title, then the
	 * collection (or, without one, the database); the database goes to the tooltip.
	 */
	public static void updateTabItem(ContainerTabItem tab, AppCommand command, String databaseTitle,
			String collectionTitle) {
		if (tab == null || tab.isDisposed()) {
			return;
		}
		StyledString caption = new StyledString(command.getTitle() + ": ");
		caption.append(collectionTitle != null ? collectionTitle : databaseTitle);
		tab.setStyledText(caption);
		tab.setToolTipText(databaseTitle);
	}
}
