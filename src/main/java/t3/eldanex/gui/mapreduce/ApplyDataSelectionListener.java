/*
 * Selection handler that, when its widget is selected, tells the owning options tab's main editor
 * to apply its data, passing true.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyDataSelectionListener extends SelectionAdapter
{
    final MapReduceOptionsTab parent;

    ApplyDataSelectionListener(MapReduceOptionsTab parent)
    {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        parent.mainTab.applyData(true);
    }
}
