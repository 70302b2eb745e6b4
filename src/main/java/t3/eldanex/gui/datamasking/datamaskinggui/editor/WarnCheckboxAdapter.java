package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

/**
 * Copies the checkbox state into the panel's flag on every user toggle, and reports it as the
 * other options are, so that it is written to the selected rule.
 */
class WarnCheckboxAdapter extends SelectionAdapter
{
    final AbstractMaskingPanel panel;
    WarnCheckboxAdapter(AbstractMaskingPanel panel) { this.panel = panel; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.panel.warnOnChange = this.panel.warnCheckbox.getSelection();
        this.panel.eventDispatcher.dispatch(MaskingEvent.METHOD_UPDATE, null);
    }
}
