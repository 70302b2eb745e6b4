/*
 * On selection, marks the results tab as the editor's current tab, then updates the editor's view,
 * so the update sees the new current tab.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class ResultsTabSelectionListener extends SelectionAdapter {
    
    final MapReduceEditor mainTab;

    ResultsTabSelectionListener(MapReduceEditor mainTab) {
        this.mainTab = mainTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mainTab.currentTab = TabId.RESULTS_TAB;
        mainTab.updateView();
    }
    
}
