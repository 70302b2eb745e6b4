/*
 * Focus handler for the map-reduce options tab that records the stages area as its main editor's
 * current tab whenever the control gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class StagesFocusListener extends FocusAdapter
{
    final MapReduceOptionsTab parent;

    StagesFocusListener(MapReduceOptionsTab parent)
    {
        this.parent = parent;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        parent.mainTab.currentTab = TabId.STAGES;
    }
}
