/*
 * Keeps the boolean-substitute panel's optionSelected flag in step with its option button, copying
 * the button's checked state on each selection.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionToggleSelectionAdapter extends SelectionAdapter
{
    final BooleanSubstitutePanel optionsPanel;

    OptionToggleSelectionAdapter(BooleanSubstitutePanel optionsPanel) { this.optionsPanel = optionsPanel; }
    
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Only the flag changes; no event is dispatched here.
        this.optionsPanel.optionSelected = this.optionsPanel.optionButton.getSelection();
    }
}
