package t3.eldanex.gui.tour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindowFactory;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The IntelliShell tour: a new IntelliShell starts it, Next and Back pass by the steps the tab has
 * no item for, and its run step frames the editor's toolbar.
 */
class IntelliShellTourTest {

    @Test
    void aNewIntelliShellStartsItsTour() throws Exception {
        // the tour is shown once per user; a tour that an earlier test started is forgotten here
        AppPreferences.getInstance().getStore().remove("feature_tour_intellishell_tab");
        var instance = IntelliShellTour.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(900, 700);
        shell.open();
        try {
            ScriptEditor editor = new ScriptEditor(shell, null, "shop", "");
            shell.layout(true, true);
            IntelliShellTour tour = IntelliShellTour.getInstance();
            pump(display);
            assertTrue(tour.started);

            // steps 2 and 3 have no item in this tab: Next on "Write powerful scripts" goes on to the run step
            // one step at a time, as a user clicks through them (see CollectionTourTest)
            tour.popup.nextStep();
            pump(display);
            tour.popup.nextStep();
            assertEquals(4, tour.getStep());
            pump(display);
            ToolBar bar = (ToolBar) editor.getChildren()[0];
            Point at = bar.toDisplay(0, 0);
            Rectangle size = bar.getBounds();
            assertEquals(new Rectangle(at.x - 1, at.y - 1, size.width + 2, size.height + 2), tour.mouseGuard.getShell().getBounds());
            // and Back on the run step goes back to "Write powerful scripts"
            tour.popup.previousStep();
            assertEquals(1, tour.getStep());
        } finally {
            if (IntelliShellTour.getInstance() != null) {
                IntelliShellTour.getInstance().close();
            }
            shell.dispose();
        }
    }

    private static void pump(Display display) {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
