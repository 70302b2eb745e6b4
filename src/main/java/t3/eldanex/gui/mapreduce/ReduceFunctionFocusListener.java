/*
 * Focus handler for the reduce tab's editor that sets the main editor's current tab to the stages
 * area whenever the editor gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class ReduceFunctionFocusListener extends FocusAdapter
{
    final ReduceFunctionTab reduceTab;

    ReduceFunctionFocusListener(ReduceFunctionTab reduceTab)
    {
        this.reduceTab = reduceTab;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        reduceTab.mainTab.currentTab = TabId.STAGES;
    }
}
