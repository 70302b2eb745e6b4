package t3.utils.export.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.schedule.ui.TaskType;
import app.utils.AppInfo;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.export.sqlimport.SqlImportTab2;
import t3.utils.state.TabContext;

/**
 * The imports open from the new-task entry of the main window as tabs of their kind; in the free
 * edition a locked kind answers with the upgrade prompt and opens no tab.
 */
class ImportTabsJobTest {

    private static Display display;
    private static AppWindow window;
    private final List<String> closed = new ArrayList<>();

    @BeforeAll
    static void open() {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
    }

    /** Runs the action while a timer closes every dialog it opens, keeping their titles. */
    private void runClosingDialogs(Runnable action) {
        Runnable[] closer = new Runnable[1];
        closer[0] = () -> {
            for (Shell shell : display.getShells()) {
                if (shell != window.getShell() && shell.isVisible()) {
                    closed.add(shell.getText());
                    shell.close();
                }
            }
            display.timerExec(300, closer[0]);
        };
        display.timerExec(300, closer[0]);
        try {
            action.run();
            while (display.readAndDispatch()) {
            }
        } finally {
            display.timerExec(-1, closer[0]);
        }
    }

    private Control openTab(TaskType type) {
        int before = window.getTabManager().getAllTabs().length;
        closed.clear();
        runClosingDialogs(() -> window.openTask(type));
        ButtonCallbacks[] tabs = window.getTabManager().getAllTabs();
        if (!AppInfo.hasFeature(type.getAppFeature())) {
            assertEquals(List.of("Upgrade to unlock"), closed, type.name());
            assertEquals(before, tabs.length, type.name());
            return null;
        }
        assertEquals(before + 1, tabs.length, type.name());
        return tabs[tabs.length - 1].getControl();
    }

    @Test
    void eachImportOpensItsTabOrTheUpgradePrompt() {
        Object[][] kinds = {
                {TaskType.JSON_IMPORT, JsonImportTab.class},
                {TaskType.CSV_IMPORT, CsvImportTab.class},
                {TaskType.COLLECTION_IMPORT, CollectionImportTab.class},
                {TaskType.SQL_IMPORT, SqlImportTab2.class},
                {TaskType.BSON_FOLDER_IMPORT, BsonFolderImportTab.class},
                {TaskType.BSON_ARCHIVE_IMPORT, BsonArchiveImportTab.class}};
        for (Object[] kind : kinds) {
            Control tab = openTab((TaskType) kind[0]);
            assertTrue(tab == null || ((Class<?>) kind[1]).isInstance(tab), kind[0] + " opened " + tab);
        }
    }

    /**
     * What the new-task entry builds once the licence allows an import: its empty tab, which sits
     * in its tab item before it writes its title there.
     */
    @Test
    void importTabsBuildEmptyForANewTask() {
        int before = window.getTabManager().getAllTabs().length;
        List<Control> tabs = List.of(
                JsonImportTab.create(folder(), newTab(), null, null, null),
                CsvImportTab.createForTarget(folder(), newTab(), null, null, null, null),
                CollectionImportTab.fromCollection(folder(), newTab(), null, null, null),
                SqlImportTab2.create(folder(), newTab(), null, null, null),
                BsonFolderImportTab.createTab(folder(), newTab(), null, null, null),
                BsonArchiveImportTab.create(folder(), newTab(), null, null));
        ButtonCallbacks[] all = window.getTabManager().getAllTabs();
        assertEquals(before + tabs.size(), all.length);
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(tabs.get(i), all[before + i].getControl());
        }
    }

    private static FocusControl folder() {
        return window.getTabManager().getActiveFolder();
    }

    private static ButtonCallbacks newTab() {
        return window.getTabManager().addTab(folder(), true);
    }
}
