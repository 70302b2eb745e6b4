/*
 * Focus handler that marks the stages area as the main editor's current tab each time its control
 * gains focus.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.TabId;

class BaseTabFocusListener extends FocusAdapter
{
    final ParametersTab tab;

    BaseTabFocusListener(ParametersTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        tab.mainTab.currentTab = TabId.STAGES;
    }
}
