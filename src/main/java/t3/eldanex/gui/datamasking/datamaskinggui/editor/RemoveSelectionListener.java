package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Remove button of the field masking dialog's rule table.
 */
class RemoveSelectionListener extends SelectionAdapter
{
    final FieldMaskingDialog dialog;

    RemoveSelectionListener(FieldMaskingDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.removeMaskingRule();
    }
}
