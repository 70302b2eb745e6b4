/*
 * On selection, marks the top-level tab as current on the editor screen, then has SWT's Program
 * launch the URL from ApplicationLinks.docs with the system's handler.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ApplicationLinks;
import app.utils.gui.TabId;

class OpenUrlSelectionListener extends SelectionAdapter
{
    final MapReduceEditor screen;

    OpenUrlSelectionListener(MapReduceEditor screen)
    {
        this.screen = screen;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        screen.currentTab = TabId.TOP_LEVEL_TAB;

        Program.launch(ApplicationLinks.docs.getUrl());
    }
}
