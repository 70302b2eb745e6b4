/*
 * Selection handler for the map-reduce options tab that, on each selection, marks the stages area
 * as the main editor's current tab and does nothing more.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class StagesSelectionListener extends SelectionAdapter
{
    final MapReduceOptionsTab parent;

    StagesSelectionListener(MapReduceOptionsTab parent)
    {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        parent.mainTab.currentTab = TabId.STAGES;
    }
}
