package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoLauncher;
import t3.eldanex.gui.hints.EditorHintBar;
import t3.utils.aq.tabfolder.FocusControl;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabContext;

/**
 * The toolbar's Aggregate entry: the aggregation editor is not in the free edition, so it asks
 * for the upgrade and opens no tab; behind the gate it opens the editor on the collection selected
 * in the connection tree.
 */
class AggregationJobTest {

    @Test
    void theEditorAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        FocusControl folder = window.getTabManager().getActiveFolder();
        int tabs = folder.getTabs().length;

        List<String> prompts = PromptCloser.closeWhile(display, () -> window.openAggregation());

        assertEquals(List.of("Upgrade to unlock"), prompts);
        assertEquals(tabs, folder.getTabs().length);
    }

    @Test
    void behindTheGateTheEditorOpensOnTheCollectionSelectedInTheTree() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setName("Shop server");
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        ConnectionManager.getInstance().loadConnection(config.getId(), false).getDatabase("shop").getCollection("orders")
                .insertOne(new Document("qty", 1));
        // the aggregation tour is shown once per user: here it is seen
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        try {
            AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
            window.reloadConnections();
            Tree tree = window.getConnectionTree().getTree();
            tree.setSelection(child(child(child(tree.getItems(), "Shop server").getItems(), "shop").getItems(), "orders"));

            List<String> prompts = PromptCloser.closeWhile(Display.getDefault(), () -> window.openAggregation());

            AggregationHost editor = (AggregationHost) window.getTabManager().getActiveFolder().getSelection().getControl();
            assertEquals(List.of(), prompts);
            assertEquals(List.of("shop", "orders"), List.of(editor.getDatabaseName(), editor.getCollectionName()));
            // the indexes are read on a timer: they are let in before the server goes
            for (long end = System.currentTimeMillis() + 60000; editor.stackLayout.topControl != editor.indexesPanel
                    && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
        } finally {
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    /** The stage's hint toggle is ticked while hints are on; a click turns them off and unticks it. */
    @Test
    void theStageHintToggleShowsWhetherHintsAreOn() {
        MongoServer server = MongoLauncher.start(0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        ConnectionManager.getInstance().getConnections().put(config);
        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        LicensedEdition.grant();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        try {
            AggregationHost editor = window.openAggregation(window.getShell(),
                    ConnectionManager.getInstance().loadConnection(config.getId(), false), "shop", "orders", "test");
            ToolItem toggle = hintBar(editor).getHintToggleButton();
            assertTrue(editor.isAutoSuggestEnabled());
            assertTrue(toggle.getSelection());

            toggle.setSelection(false);
            Event click = new Event();
            click.widget = toggle;
            toggle.notifyListeners(SWT.Selection, click);
            assertFalse(editor.isAutoSuggestEnabled());
            assertFalse(toggle.getSelection());
            // the indexes are read on a timer: they are let in before the editor goes
            for (long end = System.currentTimeMillis() + 60000; editor.stackLayout.topControl != editor.indexesPanel
                    && System.currentTimeMillis() < end;) {
                Display.getDefault().readAndDispatch();
            }
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
            ConnectionManager.getInstance().getConnections().removeAll(List.of(config.getId()));
            server.shutdown();
        }
    }

    private static EditorHintBar hintBar(Control control) {
        if (control instanceof EditorHintBar)
            return (EditorHintBar) control;
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0])
            if (hintBar(child) != null)
                return hintBar(child);
        return null;
    }

    /** The child item with the text, its children read as a click on its arrow reads them. */
    private static TreeItem child(TreeItem[] items, String text) {
        TreeItem item = Arrays.stream(items).filter(candidate -> text.equals(candidate.getText())).findFirst().orElseThrow();
        Event expand = new Event();
        expand.item = item;
        item.getParent().notifyListeners(SWT.Expand, expand);
        item.setExpanded(true);
        return item;
    }
}
