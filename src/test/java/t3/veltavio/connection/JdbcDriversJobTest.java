package t3.veltavio.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.state.TabContext;

/**
 * The JDBC drivers that the SQL connections can use are listed on the preferences' JDBC drivers
 * page under External tools, which the main window's options entry opens; the free edition keeps
 * that page out of the preferences.
 */
class JdbcDriversJobTest {

    @Test
    void theFreeEditionKeepsTheJdbcDriversPageOutOfThePreferences() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        List<Shell> before = List.of(display.getShells());
        List<String> dialogs = new ArrayList<>();
        List<String> externalTools = new ArrayList<>();
        Runnable close = new Runnable() {
            public void run() {
                // re-armed first, so that a dialog opened later is closed too
                display.timerExec(300, this);
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed() && dialog.isVisible()) {
                        dialogs.add(dialog.getText());
                        Tree tree = findTree(dialog);
                        for (TreeItem item : tree.getItems()) {
                            if (item.getText().equals("External tools")) {
                                // expanded as a click on its arrow does, which makes its children
                                Event expand = new Event();
                                expand.item = item;
                                tree.notifyListeners(SWT.Expand, expand);
                                for (TreeItem child : item.getItems()) {
                                    externalTools.add(child.getText());
                                }
                            }
                        }
                        dialog.close();
                    }
                }
            }
        };
        // the pages are built one by one after the dialog opens
        display.timerExec(2000, close);
        window.showOptions();
        display.timerExec(-1, close);

        assertEquals(List.of("Preferences"), dialogs);
        assertTrue(externalTools.contains("MongoDB tools"), externalTools.toString());
        assertFalse(externalTools.contains("JDBC drivers"), externalTools.toString());
    }

    /** The preferences' tree of categories. */
    static Tree findTree(Control control) {
        if (control instanceof Tree) {
            return (Tree) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Tree found = findTree(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
