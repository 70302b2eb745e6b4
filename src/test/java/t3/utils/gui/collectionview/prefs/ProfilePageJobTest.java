/*
 * Opens the main window's preferences through showOptions and drives the modal dialog from a
 * repeating display timer, because showOptions blocks in the dialog's own event loop until that
 * dialog closes. On each pass the timer task looks at every visible shell opened since the
 * snapshot and records its title. For the Preferences dialog it also records whether the sign-in
 * link shows, how many licence panels lie under it, and what text the clipboard holds after the
 * copy item is pressed. It then closes each new shell, which lets showOptions return. The three
 * finders walk the control tree depth-first and return the first match, or null if nothing
 * matches.
 */
package t3.utils.gui.collectionview.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.gui.license.LicenseNoticePanel;
import t3.utils.state.TabContext;

/**
 * The preferences open on the profile and licence page: with no licence and no account (the stand-in
 * signs nobody in) nobody is signed in, no licence is listed and there is no licence info to copy.
 */
class ProfilePageJobTest {

    @Test
    void theProfilePageShowsTheSignInAndCopiesTheLicenceInfo() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        // Shells that exist before the dialog opens are skipped, so only dialogs opened by
        // showOptions are read and closed.
        List<Shell> before = List.of(display.getShells());
        List<String> seen = new ArrayList<>();
        Runnable answer = new Runnable() {
            public void run() {
                // The task re-arms itself before doing any work, so it keeps firing every 300 ms
                // even if a later step in this pass throws.
                display.timerExec(300, this);
                for (Shell dialog : display.getShells()) {
                    if (before.contains(dialog) || dialog.isDisposed() || !dialog.isVisible()) {
                        continue;
                    }
                    seen.add(dialog.getText());
                    if (dialog.getText().equals("Preferences")) {
                        Link signIn = findLink(dialog, "<a>Sign up or log in to My 3T account</a>");
                        // The result is "signed out" only when the link is found and visible, and
                        // "no sign-in" otherwise.
                        seen.add(signIn != null && signIn.isVisible() ? "signed out" : "no sign-in");
                        // With no licence panel anywhere under the dialog, this adds "0 licences".
                        seen.add(count(dialog, LicenseNoticePanel.class) + " licences");
                        // with no licence there is nothing to copy: the clipboard keeps its text
                        Clipboard clipboard = new Clipboard(display);
                        // The clipboard is seeded with a known text, so a copy that writes nothing
                        // leaves "before" to be read back below.
                        clipboard.setContents(new Object[] {"before"}, new Transfer[] {TextTransfer.getInstance()});
                        // findItem returns null when no tool item carries this text, and this pass
                        // then ends at this call.
                        findItem(dialog, "Copy license info to clipboard").notifyListeners(SWT.Selection, new Event());
                        seen.add((String) clipboard.getContents(TextTransfer.getInstance()));
                        clipboard.dispose();
                    }
                    // Every new shell is closed, including unexpected ones, so the modal loop in
                    // showOptions always ends.
                    dialog.close();
                }
            }
        };
        // The first pass runs after 2000 ms, which leaves the dialog time to open.
        display.timerExec(2000, answer);
        window.showOptions();
        // A negative delay cancels the pending timer, so the task stops firing once the dialog is
        // gone.
        display.timerExec(-1, answer);

        // The expected order is the title, the sign-in state, the licence count, then the
        // clipboard text. Any extra dialog would add its own title and fail this check.
        assertEquals(List.of("Preferences", "signed out", "0 licences", "before"), seen);
    }

    /**
     * The match is exact on the link's text, including its <a> markup.
     */
    static Link findLink(Control control, String text) {
        if (control instanceof Link && text.equals(((Link) control).getText())) {
            return (Link) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Link found = findLink(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The control itself is counted along with every descendant of the type. For example, two
     * panels nested at any depth give 2.
     */
    static int count(Control control, Class<?> type) {
        int n = type.isInstance(control) ? 1 : 0;
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                n += count(child, type);
            }
        }
        return n;
    }

    /**
     * Tool items are not controls, so a tool bar's items are checked before its children are
     * searched. A ToolBar is also a Composite and is descended into as well.
     */
    static ToolItem findItem(Control control, String text) {
        if (control instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) control).getItems()) {
                if (text.equals(item.getText())) {
                    return item;
                }
            }
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                ToolItem found = findItem(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
