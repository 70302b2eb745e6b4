package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Records the top-level tab as current, then asks the app window to open a job file in this
 * editor.
 */
class OpenJobListener extends SelectionAdapter
{
    final MapReduceEditor screen;

    OpenJobListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        screen.currentTab = TabId.TOP_LEVEL_TAB;

        screen.appWindow.openFile(screen);
    }
}
