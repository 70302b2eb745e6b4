package app.compare2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.state.TabContext;

/**
 * The toolbar's Compare entry: data compare and sync is not in the free edition, so it asks for
 * the upgrade and opens no task tab.
 */
class DataCompareJobTest {

    @Test
    void dataCompareAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        ContainerTabFolder folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.showCompare());

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }
}
