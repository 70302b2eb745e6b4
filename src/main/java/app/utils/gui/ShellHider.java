/*
 * Hides a dialog shell when the mouse goes down elsewhere, unless the pointer is back over the
 * dialog shortly afterwards.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class ShellHider extends MouseAdapter {

    final Shell dialogShell;
    final Shell anchorShell;

    ShellHider(Shell m_dialogShell, Shell m_anchorShell) {
        this.dialogShell = m_dialogShell;
        this.anchorShell = m_anchorShell;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        if (dialogShell.isDisposed())
            return;

        Display display = anchorShell.getDisplay();
        // The 100 ms delay lets the pointer position settle. Disposal is checked again because the
        // dialog may have closed during the wait.
        display.timerExec(100, () -> {
            if (dialogShell.isDisposed() || SwtUtils.isCursorOver(dialogShell))
                return;

            dialogShell.setVisible(false);
            dialogShell.dispose();
        });
    }
}
