package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabId;

/**
 * Like OpenJobListener, but asks the app window to save the job to a file chosen in
 * a dialog (save as).
 */
class SaveJobAsListener extends SelectionAdapter
{
    final MapReduceEditor screen;

    SaveJobAsListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        screen.currentTab = TabId.TOP_LEVEL_TAB;

        screen.appWindow.saveAs(screen);
    }
}
