package t3.utils.aq.tabfolder;

/**
 * Holds the tab item that a tab's content belongs to, so that the content reaches its tab (title,
 * modified marker, close) through one place.
 */
public class TabItemHolder {

	private final ContainerTabItem tabItem;

	public TabItemHolder(ContainerTabItem tabItem) {
		this.tabItem = tabItem;
	}

	/**
	 * The tab item, typed as the caller's kind of tab item.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ContainerTabItem> T getTabItem() {
		return (T) tabItem;
	}

	public <T extends ContainerTabItem> T getCallbacks() {
		return getTabItem();
	}

	public <T extends ContainerTabItem> T get() {
		return getTabItem();
	}

	/**
	 * Closes the tab: disposes its tab item unless it is gone already.
	 */
	public void dispose() {
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.dispose();
		}
	}
}
