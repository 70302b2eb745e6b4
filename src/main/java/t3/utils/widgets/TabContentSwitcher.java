/*
 * Maps each tab item to its BusyIndicator2 overlay and tracks which overlay is active for the
 * selected tab and which is highlighted for a hovered one. attach, select, preview and endPreview
 * switch overlays between activated, deactivated and highlighted.
 */
package t3.utils.widgets;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.custom.CTabItem;

import app.utils.gui.BusyIndicator2;

class TabContentSwitcher {
private CTabItem selectedTab;
private BusyIndicator2 previewContent;
/**
 * A ConcurrentHashMap rejects null keys, which is why contentFor checks for null first.
 */
private final Map contentByTab;
final ContentTabFolder tabFolder;
TabContentSwitcher(ContentTabFolder tabFolder) {
	this.tabFolder = tabFolder;
	contentByTab = new ConcurrentHashMap<>();
}
public void attach(CTabItem item, BusyIndicator2 content) {
	selectedTab = item;
	// The new content is activated and stored only after the loop, so the loop deactivates every
	// other overlay but never this one; re-attaching an item replaces its old content.
	content.activate();
	for (BusyIndicator2 visibleContent: (Collection<BusyIndicator2>) contentByTab.values()) {
		visibleContent.deactivate();
	}
	contentByTab.put(item, content);
}
public void select(CTabItem selectedItem) {
	BusyIndicator2 content = contentFor(selectedTab);
	if (!SwtUtils.isNullOrDisposed(content)) {
		content.deactivate();
	}
	selectedTab = selectedItem;
	content = contentFor(selectedItem);
	if (!SwtUtils.isNullOrDisposed(content)) {
		content.activate();
	}
}
public void preview(CTabItem item) {
	if (!SwtUtils.isNullOrDisposed(previewContent)) {
		// The earlier preview is deactivated unless it belongs to the selected tab, which must
		// stay active.
		if (contentFor(tabFolder.getSelection()) != previewContent) {
			previewContent.deactivate();
		}
	}
	// The selected tab is never highlighted; e.g. with A selected, hovering B highlights B's
	// overlay, and moving back to A deactivates it.
	if ((item != null) && tabFolder.getSelection() != item) {
		BusyIndicator2 content = contentFor(item);
		if (!SwtUtils.isNullOrDisposed(content)) {
			content.highlight();
			previewContent = content;
		}
	}
}
public void endPreview() {
	if (SwtUtils.isNullOrDisposed(previewContent)) return;
	// previewContent is left set after deactivating, so a repeated call deactivates it again.
	if (contentFor(tabFolder.getSelection()) != previewContent) {
		previewContent.deactivate();
	}
}
final BusyIndicator2 contentFor(CTabItem tab) {
	if (tab == null) {
		return null;
	}
	return (BusyIndicator2) contentByTab.get(tab);
}
}
