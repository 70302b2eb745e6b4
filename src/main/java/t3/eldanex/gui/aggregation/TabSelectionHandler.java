/*
 * When the query code tab is picked, regenerates the code only if it is marked out of date and
 * then logs the opening to analytics; picking the editor tab refreshes the editor only if stale.
 * Other tabs are ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.querycode.TabKind;
import t3.utils.analytics.Analytics;

class TabSelectionHandler extends SelectionAdapter {
    final AggregationHost tab;

    TabSelectionHandler(AggregationHost tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tab.queryCodeTab == e.item) {
            if (!tab.queryCodeUpToDate) {
                tab.updateQueryCode();
            }

            Analytics.INSTANCE.logOpenedQueryCodeTab(
                    TabKind.AGGREGATION_EDITOR.getTabName(),
                    AppWindow.getInstance().getSelectedLanguage());

        } else if (tab.editorTab == e.item) {
            if (!tab.editorUpToDate) {
                tab.refreshEditor();
            }
        }
    }
}
