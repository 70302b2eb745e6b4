/*
 * Builds the main window and finds the "Want More?" toolbar item by a depth-first search of its
 * widgets, then fires a selection on it. While the dialog it opens runs, a repeating timer records
 * each new shell's title, then the texts of its push buttons, and closes it. The collected strings
 * must match the expected title and button order.
 */
package t3.common.licensing.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.state.TabContext;

/**
 * The free edition's toolbar item "Want More?": it opens the upgrade dialog, which offers to compare
 * the editions, to buy a licence or to go on with the free edition.
 */
class UpgradeDialogJobTest {

    @Test
    void wantMoreOpensTheUpgradeDialogWithItsChoices() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ToolItem wantMore = findItem(window.getShell(), "Want More?");

        List<String> seen = new ArrayList<>();
        // A snapshot of the shells that already exist, so the timer treats only shells created
        // after the selection as dialogs.
        List<Shell> before = List.of(display.getShells());
        Runnable closeDialogs = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed()) {
                        seen.add(dialog.getText());
                        collectButtons(dialog, seen);
                        dialog.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closeDialogs);
        Event event = new Event();
        event.widget = wantMore;
        // notifyListeners calls the selection listeners synchronously; a modal dialog opened there
        // keeps its own event loop running, which is when the timer fires and closes it.
        wantMore.notifyListeners(SWT.Selection, event);
        // Cancels the self-rescheduling timer once the selection returns, so it stops closing
        // shells.
        display.timerExec(-1, closeDialogs);

        // The title comes first, then the push buttons in the order collectButtons meets them in
        // the dialog's widget tree.
        assertEquals(List.of("Unlock More Features", "Return to Free edition", "Compare all editions",
                "Buy a license"), seen);
    }

    /**
     * Searches depth-first and returns the first control that yields a match. Within one toolbar
     * the loop does not stop, so the last item with the text wins. It returns null when no item
     * carries the text.
     */
    private static ToolItem findItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            ToolItem found = null;
            if (child instanceof ToolBar) {
                for (ToolItem item : ((ToolBar) child).getItems()) {
                    if (text.equals(item.getText())) {
                        found = item;
                    }
                }
            }
            else if (child instanceof Composite) {
                found = findItem((Composite) child, text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectButtons(Composite parent, List<String> texts) {
        for (Control child : parent.getChildren()) {
            // Only push-style buttons are collected; check boxes and radio buttons are skipped by
            // the SWT.PUSH bit test.
            if (child instanceof Button && (child.getStyle() & SWT.PUSH) != 0) {
                texts.add(((Button) child).getText());
            }
            else if (child instanceof Composite) {
                collectButtons((Composite) child, texts);
            }
        }
    }
}
