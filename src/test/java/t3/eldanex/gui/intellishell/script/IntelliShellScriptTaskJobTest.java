package t3.eldanex.gui.intellishell.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.schedule.ui.TaskType;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.export.items.DatabaseItem;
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

    private static CTabFolder unitTabs(Control control) {
        if (control instanceof CTabFolder) {
            return (CTabFolder) control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            CTabFolder found = unitTabs(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Add unit opens the new unit's tab, where its script source and target are set. */
    @Test
    void addUnitOpensTheTabOfTheUnit() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        ButtonCallbacks item = window.getTabManager().addTab(folder, true);
        item.setText(TaskType.INTELLISHELL_SCRIPT.getDescription());
        IntelliShellScriptTab tab = IntelliShellScriptTab.create(folder, item);

        tab.addUnit(new DatabaseItem(UUID.randomUUID(), "shop"));

        CTabFolder units = unitTabs(tab);
        assertEquals(List.of("IntelliShell Script - Overview", "IntelliShell Script - #1"),
                Arrays.stream(units.getItems()).map(CTabItem::getText).collect(Collectors.toList()));
        tab.dispose();
    }
}
