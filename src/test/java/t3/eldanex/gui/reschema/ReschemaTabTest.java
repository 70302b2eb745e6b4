package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * The Reschema tab: a unit added for a source collection opens in its own editor, whose source
 * panel describes the unit's source.
 */
class ReschemaTabTest {

    private static List<ReschemaEditor> editors(Control control, List<ReschemaEditor> found) {
        if (control instanceof ReschemaEditor) {
            found.add((ReschemaEditor) control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                editors(child, found);
            }
        }
        return found;
    }

    /** Closes any dialog the action opens, so that none is ever left open. */
    private static Runnable closeDialogs(Display display) {
        List<Shell> before = List.of(display.getShells());
        return new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell) && !shell.isDisposed()) {
                        shell.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
    }

    @Test
    void anAddedUnitOpensInItsEditor() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        ButtonCallbacks item = window.getTabManager().addTab(folder, true);
        ReschemaTab tab = ReschemaTab.create(folder, item);
        item.setControl(tab);

        Runnable closeDialogs = closeDialogs(display);
        display.timerExec(200, closeDialogs);
        tab.addUnit(new ScanSettings(), new CollectionSource(UUID.randomUUID(), "shop", "orders"));
        display.timerExec(-1, closeDialogs);

        assertEquals(1, editors(tab, new ArrayList<>()).size());
    }
}
