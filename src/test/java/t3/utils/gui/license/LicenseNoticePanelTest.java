/*
 * Builds a notice panel for a warning model whose action opens the licence refresh failure dialog,
 * then presses that action's tool item. A repeating timer records the title of each child shell
 * and closes it, so the blocking open returns. The action's own label is recorded first.
 */
package t3.utils.gui.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import t3.common.licensing.dialogs.LicenseRefreshFailedDialog;

/**
 * The card of an account licence whose refresh keeps failing: its action "Why am I seeing this
 * message?" has no icon, as LicenseNoticeBuilder gives it, and opens the licence refresh failure
 * dialog with the reason.
 */
class LicenseNoticePanelTest {

    @Test
    void theRefreshFailureActionWithoutIconOpensTheDialogWithTheReason() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        String reason = "Usage token will expire soon\nRefresh of the license list failed (this occurred 4 times)";
        NoticeModel model = new NoticeModel("Account license", "License ID: 1",
                new NoticeAction("Why am I seeing this message?", null,
                        parent -> new LicenseRefreshFailedDialog(parent.getShell(), reason).open()),
                true, new NoticeMessage(reason, Severity.WARNING));
        LicenseNoticePanel panel = new LicenseNoticePanel(shell, model);
        // The item is reached by position: the panel's first child is a composite, that
        // composite's second child is the tool bar, and the bar's first item is the action. Any
        // change to the panel's layout shifts these indices.
        ToolItem why = ((ToolBar) ((Composite) panel.getChildren()[0]).getChildren()[1]).getItem(0);

        List<String> seen = new ArrayList<>();
        seen.add(why.getText());
        Runnable closeDialog = new Runnable() {
            public void run() {
                // Only child shells of the test shell are returned, so the test shell itself is
                // never closed here.
                for (Shell dialog : shell.getShells()) {
                    seen.add(dialog.getText());
                    dialog.close();
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeDialog);
        // This call blocks while the dialog's event loop runs, until the timer closes the dialog.
        why.notifyListeners(SWT.Selection, new Event());
        display.timerExec(-1, closeDialog);
        shell.dispose();

        // The dialog's shell text is expected to equal the whole reason string.
        assertEquals(List.of("Why am I seeing this message?", reason), seen);
    }
}
