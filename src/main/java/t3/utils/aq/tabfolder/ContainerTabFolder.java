package t3.utils.aq.tabfolder;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A tab folder of a {@link TabFolderContainer}. Its items are {@link ContainerTabItem}, whose
 * controls are tab contents ({@link AbstractTabContent}).
 */
public class ContainerTabFolder extends CTabFolder {

	private final TabFolderContainer container;

	/**
	 * Creates the folder in the given parent (a split pane of the container). A folder of no
	 * container (an editor's own) leaves the close buttons to its tabs.
	 */
	public ContainerTabFolder(TabFolderContainer container, Composite parent) {
		super(parent, container == null ? SWT.BORDER : SWT.BORDER | SWT.CLOSE);
		this.container = container;
		setMRUVisible(true);
	}

	/** The container (manager) the folder belongs to. */
	public TabFolderContainer getContainer() {
		return container;
	}

	public TabFolderContainer getManager() {
		return container;
	}

	/** The folder's tabs, in order. */
	public ContainerTabItem[] getTabs() {
		return Arrays.stream(getItems()).filter(ContainerTabItem.class::isInstance).toArray(ContainerTabItem[]::new);
	}

	/** The selected tab, or null. */
	public ContainerTabItem getSelectedTab() {
		CTabItem item = getSelection();
		return item instanceof ContainerTabItem ? (ContainerTabItem) item : null;
	}

	public ContainerTabItem getSelectedItem() {
		return getSelectedTab();
	}

	/** The tab at the given point (in folder coordinates), or null. */
	public ContainerTabItem getTabAt(Point point) {
		CTabItem item = getItem(point);
		return item instanceof ContainerTabItem ? (ContainerTabItem) item : null;
	}

	/** The tab that shows the given content, or null. */
	public ContainerTabItem findTabFor(AbstractTabContent content) {
		for (ContainerTabItem tab : getTabs()) {
			if (!tab.isDisposed() && tab.getControl() == content) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * A pinned folder (the container's default folder) stays when its last tab closes.
	 */
	public boolean isPinned() {
		return container != null && container.findDefaultFolder() == this;
	}
}
