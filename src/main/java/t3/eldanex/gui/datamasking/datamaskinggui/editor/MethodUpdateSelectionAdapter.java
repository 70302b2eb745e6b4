/*
 * Fires a METHOD_UPDATE event with no payload through the boolean-substitute panel's dispatcher on
 * each selection of the attached widget, telling listeners that the method's settings changed.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

class MethodUpdateSelectionAdapter extends SelectionAdapter
{
    final BooleanSubstitutePanel optionsPanel;

    MethodUpdateSelectionAdapter(BooleanSubstitutePanel optionsPanel) { this.optionsPanel = optionsPanel; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.optionsPanel.eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null);
    }
}
