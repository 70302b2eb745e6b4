/*
 * Selection handler that sets the main editor's current tab to the stages area whenever its widget
 * is selected, and changes nothing else.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

class BaseStagesSelectionListener extends SelectionAdapter
{
    final ParametersTab tab;

    BaseStagesSelectionListener(ParametersTab tab)
    {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        tab.mainTab.currentTab = TabId.STAGES;
    }
}
