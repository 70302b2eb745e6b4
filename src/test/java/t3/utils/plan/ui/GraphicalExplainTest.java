/*
 * Tests the painted explain view against an in-memory server whose backend answers explain for
 * find commands. Each test gets a fresh server on a free local port, a connection holding two
 * orders and a shell, and all three are disposed afterwards. The plan tests hand an ExplainResult
 * to an ExplainController built on the shell, so it paints to a PlanCanvas. layOut then renders
 * the controller's tree into a recording TextBlock, which exposes the laid-out nodes so the tests
 * can check their positions and labels. The last test puts an explain tab in a folder and checks
 * that explaining opens a single prompt instead of a plan.
 */
package t3.utils.plan.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindowFactory;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.graphics.PlanCanvas;
import t3.utils.graphics.TextBlock;
import t3.utils.n.render.ArrowNode;
import t3.utils.n.render.CountLabel;
import t3.utils.n.render.IoTargetNode;
import t3.utils.n.render.PlanLayout;
import t3.utils.n.render.StepNode;
import t3.utils.plan.ExplainOptions;
import t3.utils.plan.ExplainResult;
import t3.utils.plan.ui.graphics.render.DocumentCountNode;
import t3.utils.explain.ui.ExplainMode;
import t3.utils.query.FindQuery;
import t3.utils.state.TabContext;

/**
 * Visual explain: the explain of a find on an in-memory server painted on the explain canvas, with
 * the plan's stages laid out as boxes joined by arrows.
 */
class GraphicalExplainTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell shell;

    @BeforeEach
    void start() {
        // The custom backend is needed because the test runs a real explain through FindQuery, and
        // the plain memory backend does not answer that command.
        server = new MongoServer(new ExplainingBackend());
        // Port 0 lets the system pick a free port, and the port actually bound is read back from
        // getLocalAddress for the connection settings.
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
        // The two orders have qty 5 and qty 1, so the filter qty > 2 used below matches only one
        // of them.
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("item", "a").append("qty", 5),
                new Document("item", "b").append("qty", 1)));
        shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
    }

    @AfterEach
    void stop() {
        // The shell is disposed before the server shuts down, and both are rebuilt for every test.
        shell.dispose();
        server.shutdown();
    }

    /**
     * The in-memory server answers no explain command; this one answers the explain of a find
     * with a collection scan plan, whose counts come from running the find.
     */
    static class ExplainingBackend extends MemoryBackend {
        @Override
        public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String databaseName,
                String command, de.bwaldvogel.mongo.bson.Document query) {
            // Every command other than explain goes to the memory backend unchanged.
            if (!"explain".equals(command)) {
                return super.handleCommand(channel, databaseName, command, query);
            }
            // The explain command wraps the find command, and the backend runs that find to get
            // real counts.
            de.bwaldvogel.mongo.bson.Document find = (de.bwaldvogel.mongo.bson.Document) query.get("explain");
            de.bwaldvogel.mongo.bson.Document reply = super.handleCommand(channel, databaseName, "find", find);
            // The returned count is the size of the first batch. The examined count is an
            // unfiltered count of the whole collection, since a collection scan reads every
            // document. With qty > 2 over the two orders this gives 1 returned and 2 examined.
            int returned = ((List<?>) ((de.bwaldvogel.mongo.bson.Document) reply.get("cursor")).get("firstBatch")).size();
            int examined = ((Number) super.handleCommand(channel, databaseName, "count",
                    new de.bwaldvogel.mongo.bson.Document("count", find.get("find"))).get("n")).intValue();
            de.bwaldvogel.mongo.bson.Document scan = new de.bwaldvogel.mongo.bson.Document("stage", "COLLSCAN")
                    .append("filter", find.get("filter")).append("direction", "forward")
                    .append("nReturned", returned).append("docsExamined", examined)
                    .append("executionTimeMillisEstimate", 0);
            // The reply has the fields the plan view reads: a planner section with the namespace
            // and winning plan, and execution stats whose executionStages holds the scan, plus ok
            // 1.
            return new de.bwaldvogel.mongo.bson.Document("queryPlanner",
                    new de.bwaldvogel.mongo.bson.Document("namespace", databaseName + "." + find.get("find"))
                            .append("winningPlan", new de.bwaldvogel.mongo.bson.Document("stage", "COLLSCAN")))
                    .append("executionStats", new de.bwaldvogel.mongo.bson.Document("nReturned", returned)
                            .append("executionStages", scan))
                    .append("ok", 1.0);
        }
    }

    /** The top-level nodes the result view lays out, caught as they are added. */
    private static List<UiStage> layOut(ExplainController controller) {
        // The anonymous TextBlock records every node the renderer adds at top level, and still
        // passes each one to the real addStage so that layout goes ahead as usual.
        final List<UiStage> stages = new ArrayList<>();
        TextBlock group = new TextBlock() {
            @Override
            public void addStage(UiStage stage) {
                super.addStage(stage);
                stages.add(stage);
            }
        };
        // The controller is set on the block before renderTree runs, so the block is tied to the
        // controller whose tree it lays out.
        group.setController(controller);
        controller.getTreeRenderer().renderTree(group);
        return stages;
    }

    @Test
    void explainOfAFindIsPaintedAsItsStages() {
        // Runs a real explain of qty > 2 on shop.orders with execution statistics, which the
        // custom backend answers with one COLLSCAN stage.
        FindQuery query = FindQuery.forConnection(connection, "shop", "orders");
        query.setFilter(new Document("qty", new Document("$gt", 2)));
        ExplainResult result = query.explain(ExplainOptions.EXECUTION_STATS);

        ExplainController controller = new ExplainController(shell);
        controller.showPlan(result);
        assertInstanceOf(PlanCanvas.class, controller.getStageWidget());

        List<UiStage> stages = layOut(controller);
        // The first PlanLayout among the top-level nodes holds the plan, and its StepNode children
        // are the stages, in the order they were added.
        PlanLayout plan = (PlanLayout) stages.stream().filter(s -> s instanceof PlanLayout).findFirst().get();
        List<StepNode> steps = new ArrayList<>();
        for (UiStage child : plan.getChildren()) {
            if (child instanceof StepNode) {
                steps.add((StepNode) child);
            }
        }
        assertFalse(steps.isEmpty());
        // the steps stand left to right, each joined to the next by an arrow
        for (int i = 1; i < steps.size(); i++) {
            // Each step must begin at or after the right edge of the step before it, so no two
            // steps overlap and they run left to right.
            assertTrue(steps.get(i).getX() >= steps.get(i - 1).getRight());
        }
        // An arrow child is required only when there are two or more steps, since a single step
        // has nothing to join.
        assertTrue(plan.getChildren().stream().anyMatch(c -> c instanceof ArrowNode) || steps.size() == 1);
        assertTrue(plan.getWidth() > 0 && plan.getHeight() > 0);

        // the pointer on a step finds it, with the step's explanation
        StepNode first = steps.get(0);
        UiStage found = controller.getStageGroup().findStageAt(controller.getRenderer(),
                plan.getX() + first.getX() + 1, plan.getY() + first.getY() + 1);
        assertNotNull(found);
        assertInstanceOf(ExplainMessage.class, ((Figure) found).getOutput());
        assertEquals(((ExplainMessage) first.getOutput()).getTitle(), ((ExplainMessage) found.getOutput()).getTitle());
    }

    @Test
    void inputStageStandsRightOfTheStepAndTheReadIndexBelowIt() {
        ExplainController controller = new ExplainController(shell);
        // A FETCH over an IXSCAN of index a_1, with three documents passed between them, so that
        // the nested layout and the count label can be checked.
        controller.showPlan(ExplainResult.fromResponse(Document.parse("{queryPlanner: {namespace: 'shop.orders'},"
                + " executionStats: {executionStages: {stage: 'FETCH', nReturned: 3, docsExamined: 3,"
                + " inputStage: {stage: 'IXSCAN', indexName: 'a_1', keysExamined: 3, nReturned: 3}}}, ok: 1}"), null));

        PlanLayout fetch = (PlanLayout) layOut(controller).stream().filter(s -> s instanceof PlanLayout).findFirst().get();
        StepNode fetchStep = (StepNode) fetch.getChildren().stream().filter(c -> c instanceof StepNode).findFirst().get();
        // The input stage is a PlanLayout nested inside the fetch's layout, which is how the tree
        // of stages becomes a tree of layouts.
        PlanLayout input = (PlanLayout) fetch.getChildren().stream().filter(c -> c instanceof PlanLayout).findFirst().get();
        assertTrue(input.getX() > fetchStep.getRight());
        // the documents passed on are counted beside the arrow between the stages
        assertTrue(fetch.getChildren().stream().anyMatch(c -> c instanceof CountLabel && ((CountLabel) c).getText().equals("3")
                && c.getX() > fetchStep.getRight() && c.getX() < input.getX()));

        StepNode scan = (StepNode) input.getChildren().stream().filter(c -> c instanceof StepNode).findFirst().get();
        IoTargetNode index = (IoTargetNode) input.getChildren().stream().filter(c -> c instanceof IoTargetNode).findFirst().get();
        // The index read by the scan is drawn as an IoTargetNode below the scan step, labelled
        // with the namespace followed by the index name.
        assertTrue(index.getY() > scan.getBottom());
        assertEquals("shop.orders.a_1", ((ExplainMessage) index.getOutput()).getText());
        // the stage spans its input stage
        assertTrue(fetch.getWidth() >= input.getRight());
    }

    @Test
    void resultArrowCountsTheDocumentsReturned() {
        // The fetch returns 2 of the 7 documents its index scan passes on, so the result count
        // must be 2 and not the 7 shown on the inner arrow.
        String reply = "{queryPlanner: {namespace: 'shop.orders'}, executionStats: {executionStages: {stage: 'FETCH',"
                + " nReturned: 2, docsExamined: 7, inputStage: {stage: 'IXSCAN', indexName: 'a_1', keysExamined: 7, nReturned: 7}}}, ok: 1}";
        ExplainController controller = new ExplainController(shell);
        controller.showPlan(ExplainResult.fromResponse(Document.parse(reply), null));
        // Only the top-level DocumentCountNode is collected here, and exactly one is expected,
        // with the text "2".
        assertEquals(List.of("2"), layOut(controller).stream().filter(s -> s instanceof DocumentCountNode)
                .map(s -> ((DocumentCountNode) s).getText()).toList());

        ExplainController ascii = new ExplainController();
        ascii.showPlan(ExplainResult.fromResponse(Document.parse(reply), null));
        // The text view without a shell prints the same returned count as the first line of its
        // drawing.
        assertEquals("2", ((TextStageWidget) ascii.getStageWidget()).getText().split("\n")[0].trim());
    }

    @Test
    void freeEditionAnswersTheExplainTabWithTheUpgradePrompt() {
        Display display = Display.getDefault();
        // Sets up the application window with the default display before the tab is built.
        new AppWindowFactory().createWindow(new TabContext("display", display));
        CTabFolder folder = new CTabFolder(shell, 0);
        ExplainTab tab = new ExplainTab(folder, ExplainMode.COLLECTION_TAB_BASE);
        new CTabItem(folder, 0).setControl(tab);

        // The shells that already exist are recorded, so the timer below reacts only to windows
        // opened by the explain call.
        List<Shell> before = List.of(display.getShells());
        List<String> prompts = new ArrayList<>();
        // A timer task can fire only while something runs the display's event loop, so the check
        // depends on explain keeping a prompt open while events are processed. The task records
        // the title of each new shell and closes it, which lets the explain call return.
        display.timerExec(300, () -> {
            for (Shell prompt : display.getShells()) {
                if (!before.contains(prompt) && !prompt.isDisposed()) {
                    prompts.add(prompt.getText());
                    prompt.close();
                }
            }
        });
        tab.explain(FindQuery.forConnection(connection, "shop", "orders"), ExplainOptions.EXECUTION_STATS);

        assertEquals(List.of("Upgrade to unlock"), prompts);
        // no plan area was built and no explain started
        assertEquals(0, tab.getChildren().length);
    }
}
