/*
 * Builds an AggregationHost editor against an in-memory mongo server, saves its state, sends that
 * state through XStream XML and back, and restores a second editor from it. The test expects the
 * restored editor to show the same operators and specifications. start points app.dataDir at a
 * fresh temporary directory, binds the server, seeds shop.orders and registers the connection with
 * the window. stop pumps UI events for a second, disposes the shell, shuts the server down and
 * puts the earlier app.dataDir back.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.utils.XStreamSerializer;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * The aggregation editor's saved state: the stages come back when the editor is restored.
 */
class AggregationStateTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell shell;
    private AppWindow window;
    private String dataDir;

    @BeforeEach
    void start() throws Exception {
        // The earlier value is kept so stop can restore it; it is null when the property was not
        // set.
        dataDir = System.getProperty("app.dataDir");
        System.setProperty("app.dataDir", Files.createTempDirectory("aggregation").toString());
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which getLocalAddress reads back for the
        // connection settings.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "a").append("qty", 5));
        window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        // The restored editor opens its connection by the saved id.
        window.getConnectionManager().getConnections().put(config);
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // the editors' index lists arrive on the UI thread: they are let in before the shell goes
        Display display = Display.getDefault();
        // The loop always runs for about 1000 ms: readAndDispatch handles what is queued, and when
        // nothing is, the 20 ms no-op timer wakes sleep so the time limit is checked again.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        shell.dispose();
        server.shutdown();
        // An unset property is cleared rather than restored, as System.setProperty rejects a null
        // value.
        if (dataDir == null) {
            System.clearProperty("app.dataDir");
        } else {
            System.setProperty("app.dataDir", dataDir);
        }
    }

    @Test
    void savedStagesComeBackWhenTheEditorIsRestored() {
        // The free edition answers stage edits with the upgrade prompt, which the closer shuts.
        PromptCloser.closeWhile(Display.getDefault(), this::saveAndRestoreStages);
    }

    private void saveAndRestoreStages() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        // The new editor already holds one stage, and the assertion below expects its operator to
        // be $match; only its specification is set here.
        editor.stages.get(0).setSpecification("{ qty: { $gt: 2 } }");
        // addNewStage appends a second stage at index 1, which is then turned into a $sort.
        editor.addNewStage(false);
        editor.stages.get(1).setOperator("$sort");
        editor.stages.get(1).setSpecification("{ qty: -1 }");

        // The round trip through XML checks that the saved state survives serialisation, not only
        // that the live object can be reused.
        StatefulFactory saved = (StatefulFactory) XStreamSerializer.fromXML(XStreamSerializer.toXml(editor.saveState()));
        // The TabContext hands the restored editor its parent shell and app window under the keys
        // "parent" and "appWindow".
        AggregationHost restored = Stateful.createContent(AggregationHost.class, saved,
                new TabContext("parent", shell, "appWindow", window));

        assertEquals(List.of("$match", "$sort"),
                restored.stages.stream().map(PipelineStage::getOperator).collect(Collectors.toList()));
        assertEquals("{ qty: -1 }", restored.stages.get(1).getSpecification());
    }
}
