/*
 * Handles a selection in the editor's tab folder: a selected tab item becomes the editor's current
 * tab. Then the stages view is marked current, made visible, and the UI refreshed. A selection
 * whose item is not a tab item skips only the first step.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import app.utils.gui.TabId;

class TabFolderSelectionListener extends SelectionAdapter {

    final MapReduceEditor mainTab;

    TabFolderSelectionListener(MapReduceEditor mainTab) {
        this.mainTab = mainTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Widget item = e.item;
        if (item instanceof CTabItem) {
            mainTab.setCurrentTab((CTabItem) item);
        }
        mainTab.currentTab = TabId.STAGES;
        mainTab.setStagesVisible(true);
        mainTab.refreshUi();
    }
}
