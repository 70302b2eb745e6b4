package t3.utils.export.incremental;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.export.ExportFormat;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.state.TabContext;

/**
 * The export wizard of a collection view hands its sources to the main window, which opens the
 * export's tab; the units get their files from the saved export defaults.
 */
class ExportFromWizardJobTest {

    private static AppWindow window;

    @BeforeAll
    static void open() {
        window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        window.open();
    }

    @AfterAll
    static void close() {
        window.getShell().dispose();
    }

    @Test
    void theWizardsSourcesOpenAsUnitsWithFilesInTheDefaultFolder(@TempDir Path dir) {
        PropertyStore store = PreferencesManager.getInstance().getStore("ExportTab");
        store.storeProperty("defaultPath", dir.toString());
        try {
            int before = window.getTabManager().getAllTabs().length;
            window.openWizard(List.of(new CollectionItem(UUID.randomUUID(), "shop", "orders")), ExportFormat.CSV,
                    "CollectionTab", window.getTabManager().getActiveFolder());

            ButtonCallbacks[] tabs = window.getTabManager().getAllTabs();
            assertEquals(before + 1, tabs.length);
            assertTrue(tabs[tabs.length - 1].getControl() instanceof ExportUnitPanel);
            List<ExportContext> units = (List<ExportContext>) ((ExportUnitPanel) tabs[tabs.length - 1].getControl())
                    .viewer.getInput();
            assertEquals(1, units.size());
            assertEquals(dir.resolve("shop.orders.csv").toString(), units.get(0).getTarget().toString());
        } finally {
            store.storeProperty("defaultPath", null);
        }
    }
}
