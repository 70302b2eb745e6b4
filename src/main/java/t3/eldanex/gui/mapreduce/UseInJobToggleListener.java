/*
 * Check-box listener that copies the box's state into the tab's used-in-job flag, which also
 * retitles the tab, then marks the editor dirty and refreshes its UI.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseInJobToggleListener extends SelectionAdapter {

    final ParametersTab tab;

    UseInJobToggleListener(ParametersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setUsedInJob(tab.checkBox.getSelection());
        tab.mainTab.markDirty(true);
        tab.mainTab.refreshUi();
    }
}
