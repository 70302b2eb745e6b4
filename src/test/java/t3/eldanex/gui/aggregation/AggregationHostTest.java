package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.state.TabContext;

/**
 * The aggregation editor against an in-memory server: stages are built one by one, each stage's
 * output is previewed, and the pipeline is run.
 */
class AggregationHostTest {

    private MongoServer server;
    private Connection3 connection;
    private Shell shell;
    private Runnable closePrompts;
    private AppWindow window;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new Connection3(config);
        connection.getDatabase("shop").getCollection("orders").insertMany(java.util.List.of(
                new Document("item", "a").append("qty", 5),
                new Document("item", "b").append("qty", 1),
                new Document("item", "c").append("qty", 9)));
        window = new AppWindowFactory().createWindow(new TabContext("display", Display.getDefault()));
        shell = new Shell(Display.getDefault());
        // The free edition answers edits of a stage's operator with the upgrade prompt; it is
        // closed here so that no modal dialog stays open.
        Display display = Display.getDefault();
        java.util.List<Shell> before = java.util.List.of(display.getShells());
        closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompt.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closePrompts);
    }

    @AfterEach
    void stop() {
        Display.getDefault().timerExec(-1, closePrompts);
        shell.dispose();
        server.shutdown();
    }

    private static void runEvents() {
        Display display = Display.getDefault();
        for (int i = 0; i < 50; i++) {
            while (display.readAndDispatch()) {
            }
        }
    }

    @Test
    void buildsAPipelineStageByStageAndRunsIt() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        PipelineStage match = editor.stages.get(0);
        match.setSpecification("/* orders worth keeping */ { qty: { $gt: 2 } }");
        editor.addNewStage(false);
        PipelineStage sort = editor.stages.get(1);
        sort.setOperator("$sort");
        sort.setSpecification("{ qty: -1 }");
        editor.updateView();

        editor.showStageOutput(1);
        editor.runPipeline();
        long end = System.currentTimeMillis() + 5000;
        while (!findOutputPanel(editor).hasResults() && System.currentTimeMillis() < end) {
            runEvents();
        }

        assertEquals(2, sort.number);
        assertTrue(findOutputPanel(editor).hasResults());
        assertTrue(editor.getQueryCode().contains("$sort: { qty: -1 }"));
    }

    private static PipelineOutputPanel findOutputPanel(org.eclipse.swt.widgets.Control control) {
        if (control instanceof PipelineOutputPanel) {
            return (PipelineOutputPanel) control;
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (org.eclipse.swt.widgets.Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                PipelineOutputPanel found = findOutputPanel(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void commentsAreDroppedButQuotedSlashesKept() {
        assertEquals(" { a: \"//x\" } \n{}", AggregationHost.stripComments("/* c */ { a: \"//x\" } // d\n{}"));
    }
}
