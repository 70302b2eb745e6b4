/*
 * Fires a METHOD_UPDATE event with no payload through the fixed-date panel's dispatcher each time
 * the attached widget is selected, so listeners learn that the method settings changed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

class MethodPanelUpdateAdapter extends SelectionAdapter
{
    final FixedDatePanel panelHost;

    MethodPanelUpdateAdapter(FixedDatePanel panelHost) { this.panelHost = panelHost; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.panelHost.eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null);
    }
}
