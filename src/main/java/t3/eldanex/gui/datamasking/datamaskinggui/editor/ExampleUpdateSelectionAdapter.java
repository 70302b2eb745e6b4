/*
 * Announces through the percent-subtract panel's event dispatcher that the example should be
 * refreshed, once for each selection of the attached widget.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

class ExampleUpdateSelectionAdapter extends SelectionAdapter
{
    final PercentSubtractPanel settingsPanel;

    ExampleUpdateSelectionAdapter(PercentSubtractPanel settingsPanel) { this.settingsPanel = settingsPanel; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The null payload means the event carries no data of its own.
        this.settingsPanel.eventDispatcher.dispatch(MaskingEvent.EXAMPLE_UPDATE, null);
    }
}
