package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

/**
 * Focus listener of the read-only text that shows the value on Mac. When the text loses focus to
 * anything but the dialog button, editing ends the same way as when the button loses focus.
 */
class DialogFocusListener extends FocusAdapter {

    final DialogCellEditorBase source;

    DialogFocusListener(DialogCellEditorBase source) {
        this.source = source;
    }

    @Override
    public void focusLost(FocusEvent e) {
        Button button = source.dialogButton;
        if (button != null && !button.isDisposed() && !button.isFocusControl()) {
            button.notifyListeners(SWT.FocusOut, new Event());
        }
    }
}
