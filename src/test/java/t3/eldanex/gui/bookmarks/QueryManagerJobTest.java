package t3.eldanex.gui.bookmarks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * The query manager (saved queries and query history): not in the free edition, so opening it asks
 * for the upgrade and opens no tab.
 */
class QueryManagerJobTest {

    @Test
    void queryManagerAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closePrompts);
        window.openQueryManager();
        display.timerExec(-1, closePrompts);

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }
}
