package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.LicensedEdition;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.eldanex.mongodb.aggregation.assist.AggregationRunner;
import t3.utils.completion.AggregationQuery;
import t3.utils.state.TabContext;

/**
 * The aggregation editor against an in-memory server: stages are built one by one, each stage's
 * output is previewed, and the pipeline is run.
 */
class AggregationHostTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell shell;
    private Runnable closePrompts;
    private AppWindow window;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        connection = new OpenConnection(config);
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
        long end = System.currentTimeMillis() + 60000;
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

    /** The controls of the type under the control, in the order of the widget tree. */
    private static <T> List<T> find(Control control, Class<T> type, List<T> found) {
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof org.eclipse.swt.widgets.Composite) {
            for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            runEvents();
        }
    }

    /**
     * At a normal window size the list of stages shows, and so do the documents of the pipeline's
     * output and of a stage's output, which its section's Run button shows at the first press.
     */
    @Test
    void theStageListAndTheDocumentsOfTheOutputsShow() {
        shell.setLayout(new FillLayout());
        shell.setSize(1200, 800);
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        shell.open();
        editor.runPipeline();
        waitFor(() -> findOutputPanel(editor).hasResults());
        assertTrue(editor.pipelinePanel.stageViewer.getTable().isVisible());
        assertTrue(findOutputPanel(editor).getDocument().getSize().y > 200, findOutputPanel(editor).getDocument().getSize().toString());

        editor.selectStage(1, false);
        ResultsSection stageOutput = find(editor, StageRowComposite.class, new ArrayList<>()).get(1);
        Event press = new Event();
        press.widget = find(stageOutput, ToolBar.class, new ArrayList<>()).get(0).getItem(0);
        press.widget.notifyListeners(SWT.Selection, press);
        waitFor(() -> stageOutput.getExecutionState() == ExecutionState.Results);
        assertEquals(ExecutionState.Results, stageOutput.getExecutionState());
        assertTrue(stageOutput.getDocsView().getSize().y > 100, stageOutput.getDocsView().getSize().toString());
        // the documents fit the section's width (the half of the stage tab)
        org.eclipse.swt.graphics.Rectangle documents = find(stageOutput.getDocsView(), app.utils.docsview.ResultsView.class, new ArrayList<>()).get(0).getBounds();
        assertTrue(documents.x + documents.width <= stageOutput.getDocsView().getSize().x, documents + " in " + stageOutput.getDocsView().getSize());
    }

    /**
     * A stage's completions offer the fields of its input, also after a stage that keeps its
     * template's description comment (they offered the collection's fields).
     */
    @Test
    void completionsOfferTheFieldsThatComeIntoTheStage() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.stages.get(0).setOperator("$group");
        editor.stages.get(0).setSpecification("/**\n * _id - The id of the group.\n */\n{ _id: \"$item\", total: { $sum: \"$qty\" } }");
        editor.addNewStage(false);
        AggregationRunner runner = new AggregationRunner(new AggregationQuery(connection, "shop"), editor::getDatabaseName,
                editor::getCollectionName, () -> new Pair<>(2, editor.stages));
        assertEquals(java.util.Set.of("_id", "total"), runner.getFieldNames());
    }

    /**
     * The stage editor's menu keeps its entries from one showing to the next, and its Delete This
     * Stage deletes the stage once the user confirms.
     */
    @Test
    void theStageEditorMenuDeletesTheStageAndDoesNotGrow() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.addNewStage(false);
        Menu menu = find(editor, StyledText.class, new ArrayList<>()).stream().filter(text -> text.getMenu() != null)
                .findFirst().orElseThrow().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        int items = menu.getItemCount();
        menu.notifyListeners(SWT.Show, new Event());
        assertEquals(items, menu.getItemCount());

        Display display = Display.getDefault();
        display.timerExec(-1, closePrompts);
        Runnable confirm = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell dialog : display.getShells()) {
                    if ("Delete Stage".equals(dialog.getText()) && dialog.getDefaultButton() != null) {
                        dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        };
        display.timerExec(200, confirm);
        Event select = new Event();
        select.widget = Arrays.stream(menu.getItems()).filter(item -> "Dele&te This Stage".equals(item.getText())).findFirst().orElseThrow();
        select.widget.notifyListeners(SWT.Selection, select);
        display.timerExec(-1, confirm);
        assertEquals(1, editor.stages.size());
    }

    /**
     * Shift+Ctrl+Up and Down, the keys that the stage editor's menu shows for Move This Stage Up
     * and Down, move the stage (they did nothing in the editor).
     */
    @Test
    void theStageEditorsMoveKeysMoveTheStage() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.addNewStage(false);
        editor.stages.get(1).setOperator("$sort");
        Control sortTab = find(editor, org.eclipse.swt.custom.CTabFolder.class, new ArrayList<>()).get(0).getItem(1).getControl();
        Event up = new Event();
        up.keyCode = SWT.ARROW_UP;
        up.stateMask = SWT.MOD1 | SWT.SHIFT;
        find(sortTab, StyledText.class, new ArrayList<>()).get(0).notifyListeners(SWT.KeyDown, up);
        assertEquals(List.of("$sort", "$match"), editor.stages.stream().map(PipelineStage::getOperator).toList());
    }

    /** Code pasted into a cleared stage that matches a template selects that template in the list. */
    @Test
    void aTemplatePastedIntoAClearedStageIsSelected() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        StageEditor stage = StageEditor.create(shell, editor, editor.stages.get(0), true);
        StyledText code = find(stage, StyledText.class, new ArrayList<>()).get(0);
        code.setText("");
        code.setText("{\n  field: \"value\"\n}");
        org.eclipse.swt.widgets.Combo templates = find(stage, org.eclipse.swt.widgets.Combo.class, new ArrayList<>()).stream()
                .filter(combo -> Arrays.asList(combo.getItems()).contains("Equality")).findFirst().orElseThrow();
        assertEquals("Equality", templates.getText());
    }

    /** The pipeline runs and shows its documents after its results were hidden and shown again. */
    @Test
    void thePipelineRunsAfterItsResultsWereHidden() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.setResultsVisible(false);
        editor.setResultsVisible(true);
        editor.runPipeline();
        waitFor(() -> find(editor, PipelineOutputPanel.class, new ArrayList<>()).stream().anyMatch(PipelineOutputPanel::hasResults));
        assertTrue(find(editor, PipelineOutputPanel.class, new ArrayList<>()).stream().anyMatch(PipelineOutputPanel::hasResults));
    }

    /** The stage tabs' titles, in the order of the editor's tab folder. */
    private static List<String> stageTabTitles(AggregationHost editor) {
        return Arrays.stream(find(editor, org.eclipse.swt.custom.CTabFolder.class, new ArrayList<>()).get(0).getItems())
                .map(org.eclipse.swt.custom.CTabItem::getText).filter(title -> title.startsWith("Stage")).toList();
    }

    /** The pipeline toolbar's Move Up moves the selected stage and its tab up. */
    @Test
    void theSelectedStageMovesUp() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.addNewStage(false);
        editor.stages.get(1).setOperator("$sort");
        editor.pipelinePanel.stageViewer.getTable().setSelection(1);
        new MoveStageUpListener(editor.pipelinePanel).widgetSelected(null);
        assertEquals("$sort", editor.stages.get(0).getOperator());
        assertEquals(List.of("Stage 1", "Stage 2"), stageTabTitles(editor));
    }

    /** Moving a stage down puts its tab after the next stage's tab, as in the list. */
    @Test
    void aStageMovedDownKeepsItsTabInOrder() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.addNewStage(false);
        editor.addNewStage(false);
        editor.moveStageDown(editor.stages.get(0));
        assertEquals(List.of("Stage 1", "Stage 2", "Stage 3"), stageTabTitles(editor));
    }

    /** The Pipeline Script tab's Apply keeps a stage that is out of the pipeline out of it, in its place. */
    @Test
    void aDisabledStageStaysDisabledThroughThePipelineScript() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.stages.get(0).setSpecification("// big ones\n{ qty: { $gt: 2 } }");
        editor.addNewStage(false);
        editor.stages.get(1).setOperator("$sort");
        editor.setStageEnabled(editor.stages.get(0), false);
        editor.refreshEditor();
        editor.execute(false);
        assertEquals(List.of("$match false", "$sort true"), editor.stages.stream().map(stage -> stage.getOperator() + " " + stage.isEnabled()).toList());
        assertEquals(Document.parse("{ qty: { $gt: 2 } }"), Document.parse(editor.stages.get(0).getSpecification()));
    }

    /** The selected stage tab shows no close button (one showed, and closing the tab left the editor with a disposed tab). */
    @Test
    void theSelectedStageTabShowsNoCloseButton() throws Exception {
        shell.setLayout(new FillLayout());
        shell.setSize(1200, 800);
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        shell.open();
        editor.selectStage(1, false);
        runEvents();
        java.lang.reflect.Field closeRect = org.eclipse.swt.custom.CTabItem.class.getDeclaredField("closeRect");
        closeRect.setAccessible(true);
        assertEquals(0, ((org.eclipse.swt.graphics.Rectangle) closeRect.get(editor.queryCodeTab.getParent().getSelection())).width);
    }

    /** A saved aggregation opened in the editor shows its stages in the stages list. */
    @Test
    void aSavedAggregationShowsItsStagesInTheList() {
        AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, connection, "shop", "orders", true);
        editor.openItem(new app.eldanex.gui.AggregationBookmarkType(
                "db.getCollection(\"orders\").aggregate([ { $sort: { qty: 1 } }, { $limit: 2 } ]);", java.time.Instant.now()), false);
        assertEquals(List.of("1: $sort", "2: $limit"), Arrays.stream(editor.pipelinePanel.stageViewer.getTable().getItems())
                .map(org.eclipse.swt.widgets.TableItem::getText).toList());
    }

    /** A saved aggregation runs with its options and hint (it ran with allowDiskUse true alone). */
    @Test
    void aSavedAggregationRunsWithItsOptionsAndHint() {
        List<de.bwaldvogel.mongo.bson.Document> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        MongoServer capturing = new MongoServer(new MemoryBackend() {
            @Override
            public de.bwaldvogel.mongo.bson.Document handleCommand(io.netty.channel.Channel channel, String database, String command,
                    de.bwaldvogel.mongo.bson.Document query) {
                if ("aggregate".equals(command)) {
                    sent.add(query);
                }
                return super.handleCommand(channel, database, command, query);
            }
        });
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(capturing.bind().getPort()));
        try {
            AggregationHost editor = new AggregationHost(window, shell, SWT.NONE, false, new OpenConnection(config), "shop", "orders", false);
            editor.openItem(new app.eldanex.gui.AggregationBookmarkType("db.getCollection(\"orders\").aggregate([ { $sort: { item: 1 } } ],"
                    + " { allowDiskUse: false, collation: { locale: \"en\" }, hint: \"_id_\" });", java.time.Instant.now()), true);
            waitFor(() -> !sent.isEmpty());
            assertEquals(Arrays.asList(false, new de.bwaldvogel.mongo.bson.Document("locale", "en"), "_id_"),
                    Arrays.asList(sent.get(0).get("allowDiskUse"), sent.get(0).get("collation"), sent.get(0).get("hint")));
        } finally {
            capturing.shutdownNow();
        }
    }

    /** An editor opened on a collection and closed at once: the indexes that come in later are kept quietly. */
    @Test
    void anEditorClosedBeforeItsIndexesComeInIsLeftAlone() {
        LicensedEdition.grant();
        try {
            AggregationHost editor = window.openAggregation(window.getShell(), connection, "shop", "orders", "connectionTree");
            window.getTabManager().findTab(editor).dispose();
            waitFor(() -> !editor.indexes.isEmpty());
            assertEquals(List.of("_id_"), editor.indexes);
        } finally {
            window.getShell().dispose();
            LicensedEdition.revoke();
        }
    }

    @Test
    void commentsAreDroppedButQuotedSlashesKept() {
        assertEquals(" { a: \"//x\" } \n{}", AggregationHost.stripComments("/* c */ { a: \"//x\" } // d\n{}"));
    }
}
