package t3.eldanex.gui.intellishell.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.schedule.ui.TaskType;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.state.TabContext;

/**
 * A new IntelliShell script task from the main window: script tasks are not in the free edition,
 * so it asks for the upgrade and opens no tab.
 */
class IntelliShellScriptTaskJobTest {

    @Test
    void scriptTaskAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openTask(TaskType.INTELLISHELL_SCRIPT));

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }
}
