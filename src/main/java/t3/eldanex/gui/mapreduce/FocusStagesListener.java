/*
 * Focus handler for the scope tab that sets its main editor's current tab to the stages area when
 * the control gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class FocusStagesListener extends FocusAdapter
{
    final ScopeTab parent;

    FocusStagesListener(ScopeTab parent)
    {
        this.parent = parent;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        parent.mainTab.currentTab = TabId.STAGES;
    }
}
