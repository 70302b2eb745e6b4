/*
 * When a top-level tab is selected, records it as current and refreshes the results view only
 * while no job is running. The tab layout is refreshed in every case.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ScreenUtils;
import app.utils.gui.TabId;

class TabSelectionListener extends SelectionAdapter
{
    final MapReduceEditor screen;

    TabSelectionListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        screen.currentTab = TabId.TOP_LEVEL_TAB;

        if (screen.running == false)
        {
            ScreenUtils.refresh(screen.results);
        }

        screen.refreshTabLayout();
    }
}
