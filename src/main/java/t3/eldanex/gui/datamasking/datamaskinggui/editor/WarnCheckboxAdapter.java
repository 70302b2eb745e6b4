package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the checkbox state into the panel's flag on every user toggle.
 */
class WarnCheckboxAdapter extends SelectionAdapter
{
    final AbstractMaskingPanel panel;
    WarnCheckboxAdapter(AbstractMaskingPanel panel) { this.panel = panel; }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        this.panel.warnOnChange = this.panel.warnCheckbox.getSelection();
    }
}
