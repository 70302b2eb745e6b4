/*
 * Loads a saved query when its menu entry is selected. It first makes sure the resource's content
 * is in the shared content cache, then hands the cached payload, cast to a history item, to the
 * owner's onLoad consumer. Finally it logs the use as a load-button bookmark in an SQL tab.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.Connection2;
import t3.model.cache.ContentCache;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryOpenMethod;
import t3.utils.bookmark.TabType;

class LoadQueryBookmarkListener extends SelectionAdapter {
final RecentQueriesMenuListener host;
final Connection2 resource;
LoadQueryBookmarkListener(RecentQueriesMenuListener host, Connection2 resource) {
this.host = host;
this.resource = resource;
}
public void widgetSelected(SelectionEvent e) {
// Selections are ignored while the owner's saved queries are off.
if (!host.owner.savedQueriesEnabled) return;
Connection2 editable = ContentCache.INSTANCE.ensureResourceContentIsCached(resource);
host.owner.onLoad.accept((AbstractHistoryItem) editable.getPayload());
Analytics.INSTANCE.logBookmarkApplied(TabType.SQL_TAB, QueryOpenMethod.LOAD_QUERY_BUTTON);
}
}
