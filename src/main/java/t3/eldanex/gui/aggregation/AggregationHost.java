package t3.eldanex.gui.aggregation;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import app.utils.gui.TabId;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.ContainerTabFolder;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.eldanex.gui.tour.AggregationTutorial;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceKey;
import t3.utils.query.AggregateQuery;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;

/**
 * The aggregation editor: a pipeline of stages run on one collection. The stages are listed on the
 * left; each stage has a tab where its operator and specification are edited and its input and
 * output are previewed. Further tabs show the output of the whole pipeline, the pipeline as mongo
 * shell code, and the pipeline as editable script text.
 */
public class AggregationHost extends AbstractTabContent {

    /**
     * The stages in pipeline order. A stage's number is its place in this list plus one.
     */
    final List<PipelineStage> stages = new ArrayList<>();

    /**
     * The names of the collection's indexes, set by IndexLoadTask.
     */
    List<String> indexes = Collections.emptyList();

    private final OpenConnection connection;
    private final String databaseName;
    private final String collectionName;

    /**
     * Shows a loading message until IndexLoadTask has loaded the indexes and shows the editor
     * itself, the indexes panel.
     */
    Composite container;
    StackLayout stackLayout;
    Composite indexesPanel;

    AggregationPanel pipelinePanel;
    private ToolBar toolBar;
    private ToolItem runItem;
    private ContainerTabFolder tabFolder;
    private final Map<PipelineStage, ContainerTabItem> stageTabs = new HashMap<>();
    private ContainerTabItem outputTab;
    private PipelineOutputPanel outputPanel;

    CTabItem queryCodeTab;
    boolean queryCodeUpToDate;
    private CodeEditor queryCodeEditor;

    CTabItem editorTab;
    boolean editorUpToDate;
    private CodeEditor scriptEditor;

    /**
     * The area shown by {@link #showSelectedTab()}.
     */
    TabId selectedTab = TabId.RESULTS_TAB;

    private boolean modified;
    private boolean autoSuggestEnabled = AppPreferences.getInstance().isAutoSuggestByDefault();

    /**
     * The query loaded with {@link #loadQuery}, null when the editor was opened on a collection.
     */
    private AggregateQuery query;
    private String queryName = "Aggregation";

    /**
     * The state of a restored editor whose connection could not be opened; it is saved again as it
     * was.
     */
    private AggregationFeatureFactory unrestoredState;

    /**
     * Restores the editor from its saved state; one whose connection cannot be opened comes back
     * disabled and without its stages, as the connection tabs do, and keeps that state (see
     * saveState).
     */
    AggregationHost(AggregationFeatureFactory state, TabContext context) {
        this((AppWindow) context.get("appWindow"), (Composite) context.get("parent"), SWT.NONE, false,
                AppWindow.getInstance().getConnectionManager().loadConnection(UUID.fromString((String) state.get("connectionId")), false),
                (String) state.get("database"), (String) state.get("collection"), false);
        if (connection == null) {
            unrestoredState = state;
            stackLayout.topControl = indexesPanel;
            disableContent();
            return;
        }
        List<Map> savedStages = state.get("stages");
        if (savedStages != null) {
            for (Map saved : savedStages) {
                addStage(PipelineStage.create(stages.size() + 1, (String) saved.get("operator"), (String) saved.get("specification"),
                        false, (Boolean) saved.get("enabled"), false, (String) saved.get("name")));
            }
        }
        if (state.get("autoSuggest") != null) {
            setAutoSuggestEnabled((Boolean) state.get("autoSuggest"));
        }
        updateView();
    }

    /**
     * @param runOnOpen     whether the pipeline is run as soon as the editor is built
     * @param addFirstStage whether the editor starts with one new stage
     */
    public AggregationHost(AppWindow appWindow, Composite parent, int style, boolean runOnOpen, OpenConnection connection,
                           String databaseName, String collectionName, boolean addFirstStage) {
        super(parent, style);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;

        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        createToolBar();

        container = new Composite(this, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        stackLayout = new StackLayout();
        container.setLayout(stackLayout);

        Label loadingLabel = new Label(container, SWT.NONE);
        loadingLabel.setText("Loading indexes of " + databaseName + "." + collectionName + "...");
        stackLayout.topControl = loadingLabel;

        indexesPanel = new Composite(container, SWT.NONE);
        indexesPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        createEditorArea(indexesPanel);

        // The indexes are read on a timer thread; the task shows the editor area when done, also
        // after a failure. Without a connection there are none to read.
        if (connection != null) {
            Timer timer = new Timer(true);
            timer.schedule(new IndexLoadTask(this, connection, databaseName, collectionName, timer::cancel), 0);
        }

        if (addFirstStage) {
            addNewStage(true);
            showFeatureTour();
        }
        if (runOnOpen) {
            runPipeline();
        }
    }

    /**
     * Shows the aggregation tour at most once, when a new editor opens with its first stage, as the
     * SQL tab shows its own: the flag is stored before the tour starts. Steps 1 and 2 point at the
     * first stage's operator row and its input and output.
     */
    private void showFeatureTour() {
        if (AppPreferences.getInstance().getString(PreferenceKey.FeatureTour).equals("A")
                || AppPreferences.getInstance().getStore().getInt("feature_tour_aggregation_tab") == 1) {
            return;
        }

        AppPreferences.getInstance().getStore().putInt("feature_tour_aggregation_tab", 1);
        AggregationTutorial.init(getShell());
        AggregationTutorial tour = AggregationTutorial.getInstance();
        tour.showWelcome();
        AggregationStageTab firstStage = (AggregationStageTab) stageTabs.get(stages.get(0)).getControl();

        tour.registerAction(0, tour::showWelcome, null);
        tour.registerAction(1, () -> tour.showOperatorStep(firstStage.getOperatorRow()), firstStage);
        tour.registerAction(2, () -> tour.showDebugStep(firstStage.getStageRoot()), firstStage);
        tour.registerAction(3, () -> tour.showPipelineStep(tabFolder), tabFolder);
        tour.registerAction(4, () -> tour.showRunStep(toolBar), toolBar);
        tour.registerAction(5, tour::showFinished, null);
    }

    private void createToolBar() {
        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setImage(ImageRegistry.getImage(IconName.Run));
        runItem.setText("Run");
        runItem.setToolTipText("Run the full pipeline");
        runItem.addSelectionListener(new RunPipelineListener(this));

        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageRegistry.getImage(IconName.Add));
        addItem.setToolTipText("Add a new stage to the pipeline");
        addItem.addSelectionListener(new AddStageListener(this));

        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(ImageRegistry.getImage(IconName.Refresh));
        refreshItem.setToolTipText("Run the selected stage or the pipeline again");
        refreshItem.addSelectionListener(new TriggerSelectionAdapter(this));
    }

    private void createEditorArea(Composite parent) {
        SplitPane split = new SplitPane(parent, SWT.HORIZONTAL);
        split.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        pipelinePanel = new AggregationPanel(split, this);

        tabFolder = new ContainerTabFolder(null, split);
        tabFolder.addSelectionListener(new TabSelectionHandler(this));

        outputTab = new ContainerTabItem(tabFolder, 0, false);
        outputTab.setShowClose(false);
        outputTab.setText("Pipeline Output");
        outputPanel = new PipelineOutputPanel(tabFolder, this, outputTab);
        outputTab.setControl(outputPanel);

        queryCodeTab = new CTabItem(tabFolder, SWT.NONE);
        queryCodeTab.setText("Query Code");
        queryCodeEditor = new CodeEditor(tabFolder, SWT.NONE, CodeLanguage.JAVA_JSON, 0);
        queryCodeEditor.setEditable(false);
        queryCodeTab.setControl(queryCodeEditor);

        editorTab = new CTabItem(tabFolder, SWT.NONE);
        editorTab.setText("Pipeline Script");
        Composite editorArea = new Composite(tabFolder, SWT.NONE);
        editorArea.setLayout(GridLayoutBuilder.create().build());
        scriptEditor = new CodeEditor(editorArea, SWT.NONE, CodeLanguage.JAVA_JSON, 0);
        scriptEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        Button applyButton = new Button(editorArea, SWT.PUSH);
        applyButton.setText("Apply and Run");
        applyButton.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        applyButton.addSelectionListener(new ApplySelectionAdapter(this));
        editorTab.setControl(editorArea);

        tabFolder.setSelection(outputTab);
        split.setWeights(new int[] {20, 80});
    }

    // ------------------------------------------------------------------ collection

    public OpenConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    // ------------------------------------------------------------------ stages

    private void addStage(PipelineStage stage) {
        stages.add(stage.number - 1, stage);
        renumberStages();
        ContainerTabItem tab = new ContainerTabItem(tabFolder, stage.number - 1, false);
        tab.setShowClose(false);
        tab.setText(getStageTitle(stage));
        tab.setControl(AggregationStageTab.create(tabFolder, this, stage, tab));
        stageTabs.put(stage, tab);
    }

    /**
     * Adds a new stage at the end of the pipeline.
     *
     * @param select whether the new stage's tab is selected
     */
    public void addNewStage(boolean select) {
        addNewStageAt(stages.size() + 1, select);
    }

    /**
     * Adds a new, empty $match stage with the given number; the stages from that number on move
     * down by one.
     */
    void addNewStageAt(int number, boolean select) {
        PipelineStage stage = PipelineStage.create(number, "$match", "", false, true, false, null);
        addStage(stage);
        updateStage(number, false);
        updateView();
        if (select) {
            selectStage(number, true);
        }
    }

    /**
     * Adds a copy of the stage right after it.
     */
    void duplicateStage(PipelineStage original) {
        PipelineStage copy = PipelineStage.create(original.number + 1, original.getOperator(), original.getSpecification(),
                original.isFromTemplate(), original.isEnabled(), original.isTemplateApplied(), original.getName());
        addStage(copy);
        updateStage(copy.number, false);
        updateView();
        selectStage(copy.number, true);
    }

    void removeStage(PipelineStage stage) {
        stages.remove(stage);
        ContainerTabItem tab = stageTabs.remove(stage);
        if (tab != null) {
            tab.close(true);
        }
        renumberStages();
        onStageChanged();
        setModified(true);
        updateView();
    }

    boolean confirmRemove() {
        return DialogUtils.confirmYesNo(getShell(), "Delete Stage", "Delete the selected stage from the pipeline?");
    }

    void moveStageUp(PipelineStage stage) {
        if (stage.number > 1) {
            moveStage(stage, stage.number - 2);
        }
    }

    void moveStageDown(PipelineStage stage) {
        if (stage.number < stages.size()) {
            moveStage(stage, stage.number);
        }
    }

    /**
     * Moves the stage and its tab to the given place in the list, from 0.
     */
    void moveStage(PipelineStage stage, int index) {
        stages.remove(stage);
        stages.add(index, stage);
        renumberStages();
        ContainerTabItem tab = stageTabs.get(stage);
        // the tab is still in the folder while its copy is put in, so a later place is one further
        ContainerTabItem moved = tab.moveTo(tabFolder, index > tabFolder.indexOf(tab) ? index + 1 : index);
        stageTabs.put(stage, moved);
        onStageChanged();
        setModified(true);
        updateView();
        selectStage(stage.number, false);
    }

    private void renumberStages() {
        for (int i = 0; i < stages.size(); i++) {
            stages.get(i).number = i + 1;
        }
    }

    /**
     * Puts the stage in or out of the pipeline. The stage's tab calls this too, also while it is
     * built, so an unchanged setting is left alone.
     */
    void setStageEnabled(PipelineStage stage, boolean enabled) {
        if (stage.isEnabled() == enabled) {
            return;
        }
        stage.setEnabled(enabled);
        ContainerTabItem tab = stageTabs.get(stage);
        if (tab != null) {
            ((AggregationStageTab) tab.getControl()).setIncluded(enabled);
        }
        updateStage(stage.number, false);
        updateView();
    }

    /**
     * Records that the stage with the given number changed.
     *
     * @param run whether the stage's output is shown again right away
     */
    void updateStage(int number, boolean run) {
        setModified(true);
        onStageChanged();
        if (run) {
            showStageOutput(number);
        }
    }

    /**
     * The code and script tabs no longer match the stages; they are rebuilt when next shown.
     */
    void onStageChanged() {
        queryCodeUpToDate = false;
        editorUpToDate = false;
        if (tabFolder.getSelection() == queryCodeTab) {
            updateQueryCode();
        }
        updateActions();
    }

    /**
     * Selects the stage of the given row of the stages list, from 0; -1 selects none.
     */
    void selectStage(int row) {
        pipelinePanel.updateButtons();
        if (row >= 0) {
            selectStage(row + 1, false);
        }
    }

    /**
     * Shows the tab of the stage with the given number.
     */
    void selectStage(int number, boolean focus) {
        if (number < 1 || number > stages.size()) {
            return;
        }
        ContainerTabItem tab = stageTabs.get(stages.get(number - 1));
        tabFolder.setSelection(tab);
        selectedTab = TabId.TOP_LEVEL_TAB;
        if (focus) {
            tab.getControl().setFocus();
        }
    }

    void showSelectedTab() {
        if (selectedTab == TabId.RESULTS_TAB) {
            tabFolder.setSelection(outputTab);
        }
    }

    private static String getStageTitle(PipelineStage stage) {
        return stage.getName() == null ? "Stage " + stage.number : stage.number + ": " + stage.getName();
    }

    /**
     * Updates the stage tabs' titles and the stages list after stages were renamed.
     */
    void refreshStageNames() {
        for (PipelineStage stage : stages) {
            stageTabs.get(stage).setText(getStageTitle(stage));
        }
        pipelinePanel.stageViewer.refresh();
    }

    /**
     * Updates the stages list, the stage tabs' titles and labels and the actions after the
     * stages changed.
     */
    void updateView() {
        pipelinePanel.stageViewer.setInput(stages.toArray());
        for (PipelineStage stage : stages) {
            ContainerTabItem tab = stageTabs.get(stage);
            tab.setText(getStageTitle(stage));
            ((AggregationStageTab) tab.getControl()).updateStageLabel();
        }
        pipelinePanel.updateButtons();
        updateActions();
    }

    public void refreshView() {
        updateView();
        layout(true, true);
    }

    /**
     * Enables running while at least one stage is in the pipeline.
     */
    void updateActions() {
        runItem.setEnabled(stages.stream().anyMatch(PipelineStage::isEnabled));
    }

    /**
     * Keeps the actions of a stage's context menu up to date whenever it is shown.
     */
    void registerContextMenu(Menu menu) {
        menu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                updateActions();
            }
        });
    }

    /**
     * Adds the editor's own items at the end of a stage's context menu.
     */
    void extendMenu(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem showOutput = new MenuItem(menu, SWT.PUSH);
        showOutput.setText("Show Pipeline &Output");
        showOutput.addSelectionListener(new ShowResultsTabListener(this));
    }

    /**
     * The stage panel of the stages list: a message with a run button.
     */
    Composite createStagePanel(Composite parent) {
        return new StageInfoPanel(parent, this::runPipeline);
    }

    // ------------------------------------------------------------------ running

    /**
     * Runs the whole pipeline and shows its output on the output tab.
     */
    public void runPipeline() {
        restoreOutputTab();
        selectedTab = TabId.RESULTS_TAB;
        showSelectedTab();
        run(outputPanel, stages.size(), PipelineViewMode.FullPipeline);
    }

    /**
     * Shows the documents that go into the stage with the given number.
     */
    void showStageInput(int number) {
        run((StageResultView) stageTabs.get(stages.get(number - 1)).getControl(), number - 1, PipelineViewMode.Input);
    }

    /**
     * Shows the documents that come out of the stage with the given number.
     */
    void showStageOutput(int number) {
        run((StageResultView) stageTabs.get(stages.get(number - 1)).getControl(), number, PipelineViewMode.Output);
    }

    void showInputToStage(int number) {
        selectStage(number, true);
        showStageInput(number);
    }

    void showOutputFromStage(int number) {
        selectStage(number, true);
        showStageOutput(number);
    }

    /**
     * Runs the stages up to the given number on the collection and shows the documents in the
     * view. The view shows that the query is running before it runs.
     */
    private void run(StageResultView view, int lastStage, PipelineViewMode viewMode) {
        view.displayDataThen(connection, viewMode, () -> {
            AggregateQuery stageQuery;
            List<Document> pipeline;
            try {
                stageQuery = buildQuery(lastStage);
                pipeline = buildPipeline(lastStage);
            } catch (Exception e) {
                view.displayData(connection, viewMode);
                DialogUtils.showError(getShell(), "Invalid stage", e.getMessage());
                return;
            }
            try {
                long start = System.nanoTime();
                AggregateIterable<Document> iterable = AggregateQuery.withOptions(connection.getDatabase(databaseName)
                        .getCollection(collectionName).aggregate(pipeline).allowDiskUse(true), query == null ? null : query.getOptions());
                BsonValue hint = query == null ? null : query.getHint();
                if (hint != null) {
                    iterable = hint.isString() ? iterable.hintString(hint.asString().getValue()) : iterable.hint(hint.asDocument());
                }
                MongoCursor<Document> cursor = iterable.iterator();
                view.displayCursor(connection, cursor, Duration.ofNanos(System.nanoTime() - start), stageQuery, null, viewMode);
            } catch (Exception e) {
                Logger.error(e, "Aggregation failed");
                view.displayData(connection, viewMode);
                DialogUtils.showError(getShell(), "Aggregation failed", e.getMessage());
            }
        });
    }

    /**
     * The stages up to the given number that are in the pipeline, as documents.
     */
    private List<Document> buildPipeline(int lastStage) {
        List<Document> pipeline = new ArrayList<>();
        for (PipelineStage stage : stages) {
            if (stage.number <= lastStage && stage.isEnabled()) {
                pipeline.add(new Document(stage.getOperator(), parseSpecification(stage)));
            }
        }
        return pipeline;
    }

    /**
     * The stage's specification read as a value; an empty specification is an empty document.
     */
    public static Object parseSpecification(PipelineStage stage) {
        String specification = StringUtils.defaultIfBlank(stripComments(StringUtils.defaultString(stage.getSpecification())), "{}");
        return Document.parse("{spec:\n" + specification + "\n}").get("spec");
    }

    /**
     * The text without its comments (the operator templates start with one that describes the
     * operator); quoted strings are kept as they are.
     */
    static String stripComments(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'') {
                int end = i + 1;
                while (end < text.length() && text.charAt(end) != c) {
                    end += text.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end + 1, text.length());
                out.append(text, i, end);
                i = end;
            } else if (c == '\\') {
                // an escaped character, such as the \/ of a regular expression, starts no comment
                out.append(text, i, Math.min(i + 2, text.length()));
                i += 2;
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? text.length() : end + 2;
            } else if (text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private AggregateQuery buildQuery(int lastStage) {
        AggregateQuery result = AggregateQuery.create(collectionName, queryName);
        result.setDatabaseName(databaseName);
        for (PipelineStage stage : stages) {
            if (stage.number <= lastStage && stage.isEnabled()) {
                result.addStage(stage.getOperator(), parseSpecification(stage));
            }
        }
        return result;
    }

    /**
     * Runs the selected stage's output again, or the pipeline when no stage tab is selected.
     */
    void runTrigger() {
        for (PipelineStage stage : stages) {
            if (stageTabs.get(stage) == tabFolder.getSelection()) {
                showStageOutput(stage.number);
                return;
            }
        }
        runPipeline();
    }

    /**
     * Runs again whatever the selected tab shows.
     */
    public void refresh() {
        for (PipelineStage stage : stages) {
            ContainerTabItem tab = stageTabs.get(stage);
            if (tab == tabFolder.getSelection()) {
                ((AggregationStageTab) tab.getControl()).refresh();
                return;
            }
        }
        outputPanel.refresh();
    }

    // ------------------------------------------------------------------ code and script tabs

    /**
     * Writes the pipeline's stages that are in the pipeline as mongo shell code to the query code
     * tab.
     */
    void updateQueryCode() {
        queryCodeEditor.setText(getQueryCode());
        queryCodeUpToDate = true;
    }

    /**
     * The stages that are in the pipeline as a mongo shell aggregate command.
     */
    String getQueryCode() {
        StringBuilder code = new StringBuilder("db.getCollection(\"" + collectionName + "\").aggregate(\n    [\n");
        for (PipelineStage stage : stages) {
            if (stage.isEnabled()) {
                code.append("        // ").append(getStageTitle(stage)).append("\n");
                appendStage(code, stage, false);
            }
        }
        code.append("    ]\n);\n");
        return code.toString();
    }

    /**
     * Writes all stages as script text to the script tab, where they can be edited and applied; the
     * stages out of the pipeline go to the options under the disabled-stages key, which
     * AggregationScript reads back as disabled stages.
     */
    void refreshEditor() {
        StringBuilder code = new StringBuilder("db.getCollection(\"" + collectionName + "\").aggregate(\n    [\n");
        List<String> disabled = new ArrayList<>();
        for (PipelineStage stage : stages) {
            if (stage.isEnabled()) {
                appendStage(code, stage, true);
            } else {
                disabled.add("{ \"" + AggregationScript.STAGE_KEY + "\": " + stage.number + ", \"" + AggregationScript.SOURCE_KEY + "\": { \""
                        + stage.getOperator() + "\": " + StringUtils.defaultIfBlank(stripComments(StringUtils.defaultString(stage.getSpecification())), "{}") + " } }");
            }
        }
        code.append(disabled.isEmpty() ? "    ]\n);\n"
                : "    ],\n    { \"" + AggregationScript.DISABLED_STAGES_KEY + "\": [ " + String.join(", ", disabled) + " ] }\n);\n");
        scriptEditor.setText(code.toString());
        editorUpToDate = true;
    }

    /**
     * @param withName whether a named stage's specification starts with its "// _NAME: " line,
     *                 which AggregationScript reads back as the stage name
     */
    private static void appendStage(StringBuilder code, PipelineStage stage, boolean withName) {
        String specification = StringUtils.defaultIfBlank(stage.getSpecification(), "{}").trim();
        code.append("        {\n            ").append(stage.getOperator()).append(": ");
        if (withName && stage.getName() != null) {
            code.append("// _NAME: ").append(stage.getName()).append("\n");
        }
        code.append(specification.replace("\n", "\n            ")).append("\n        },\n");
    }

    /**
     * Replaces the stages with those of the script tab.
     *
     * @param run whether the pipeline is run afterwards
     */
    void execute(boolean run) {
        if (applyScript(scriptEditor.getText()) && run) {
            runPipeline();
        }
    }

    /**
     * Replaces the stages with those of the aggregation in the mongo shell script.
     *
     * @return false, after telling the user, when the script holds no aggregation
     */
    boolean applyScript(String script) {
        AggregationPipeline pipeline;
        try {
            pipeline = new AggregationScript(script, collectionName).parsePipeline();
        } catch (Exception e) {
            DialogUtils.showError(getShell(), "Invalid pipeline script", e.getMessage());
            return false;
        }
        for (ContainerTabItem tab : stageTabs.values()) {
            tab.close(true);
        }
        stageTabs.clear();
        stages.clear();
        for (PipelineStage stage : pipeline.getStages()) {
            addStage(stage);
        }
        onStageChanged();
        setModified(true);
        updateView();
        return true;
    }

    // ------------------------------------------------------------------ queries

    /**
     * Loads the saved aggregation's script as the stages and, with run, runs the pipeline; a script
     * that does not parse is shown as an error.
     */
    public void openItem(AbstractHistoryItem item, boolean run) {
        try {
            loadQuery(item.getName(), new AggregationScript(item.toString(), getCollectionName()).buildQuery());
        } catch (Exception e) {
            DialogUtils.showError(getShell(), "Aggregation", e);
            return;
        }
        if (run) {
            runPipeline();
        }
    }

    /**
     * Replaces the stages with those of the query's pipeline.
     */
    public void loadQuery(String name, AggregateQuery loaded) {
        this.query = loaded;
        this.queryName = name;
        for (ContainerTabItem tab : stageTabs.values()) {
            tab.close(true);
        }
        stageTabs.clear();
        stages.clear();
        List<Document> pipeline = Document.parse("{pipeline: " + loaded.getPipelineText() + "}").getList("pipeline", Document.class);
        for (Document stageDocument : pipeline) {
            String operator = stageDocument.keySet().iterator().next();
            Object value = stageDocument.get(operator);
            String specification = value instanceof Document
                    ? DocumentUtils.toJsonText((Document) value)
                    : DocumentUtils.toJson(new Document("v", value)).replaceFirst("^\\{\\s*\"?v\"?\\s*:\\s*", "").replaceFirst("\\s*}$", "");
            addStage(PipelineStage.create(stages.size() + 1, operator, specification, false, true, false, null));
        }
        setModified(false);
        onStageChanged();
        updateView();
    }

    /**
     * The query the editor was loaded with, or the query of its stages when none was loaded.
     */
    public AggregateQuery getQuery() {
        return query != null ? query : buildQuery(stages.size());
    }

    /**
     * The query of the stages after they were changed; null while they are unchanged.
     */
    public AggregateQuery getModifiedQuery() {
        return modified ? buildQuery(stages.size()) : null;
    }

    /**
     * Checks that every stage's specification can be read.
     *
     * @return false, after telling the user, when one cannot
     */
    public boolean applyChanges() {
        for (PipelineStage stage : stages) {
            try {
                parseSpecification(stage);
            } catch (Exception e) {
                DialogUtils.showError(getShell(), "Invalid stage", "Stage " + stage.number + ": " + e.getMessage());
                selectStage(stage.number, true);
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ settings

    void setModified(boolean modified) {
        this.modified = modified;
        ContainerTabItem tab = getTabItem();
        if (tab != null) {
            tab.setDirty(modified);
        }
    }

    /**
     * Saves the editor's state now, after a setting changed.
     */
    void fireStateChanged() {
        onStateChanged();
    }

    boolean isAutoSuggestEnabled() {
        return autoSuggestEnabled;
    }

    /**
     * Turns completion hints on or off in every stage tab.
     */
    void setAutoSuggestEnabled(boolean enabled) {
        autoSuggestEnabled = enabled;
        for (ContainerTabItem tab : stageTabs.values()) {
            ((AggregationStageTab) tab.getControl()).setAutoSuggest(enabled);
        }
    }

    public void setToolbarVisible(boolean visible) {
        toolBar.setVisible(visible);
        ((GridData) toolBar.getLayoutData()).exclude = !visible;
        layout(true);
    }

    /**
     * Shows or hides the stages' input and output and the pipeline output tab.
     */
    public void setResultsVisible(boolean visible) {
        for (ContainerTabItem tab : stageTabs.values()) {
            AggregationStageTab stageTab = (AggregationStageTab) tab.getControl();
            if (visible) {
                stageTab.expandResults();
            } else {
                stageTab.collapseResults();
            }
        }
        if (!visible && !outputTab.isDisposed()) {
            tabFolder.setSelection(queryCodeTab);
            outputTab.dispose();
        }
        if (visible) {
            restoreOutputTab();
        }
    }

    /**
     * Builds the pipeline output tab again, after the stage tabs, when it was removed.
     */
    private void restoreOutputTab() {
        if (outputTab.isDisposed()) {
            outputTab = new ContainerTabItem(tabFolder, stages.size(), false);
            outputTab.setShowClose(false);
            outputTab.setText("Pipeline Output");
            outputPanel = new PipelineOutputPanel(tabFolder, this, outputTab);
            outputTab.setControl(outputPanel);
        }
    }

    // ------------------------------------------------------------------ state

    @Override
    public StatefulFactory saveState() {
        if (connection == null) {
            return unrestoredState;
        }
        AggregationFeatureFactory state = new AggregationFeatureFactory();
        Map params = state.getParams();
        params.put("connectionId", connection.getId().toString());
        params.put("database", databaseName);
        params.put("collection", collectionName);
        params.put("autoSuggest", autoSuggestEnabled);
        List<Map> savedStages = new ArrayList<>();
        for (PipelineStage stage : stages) {
            Map saved = new HashMap();
            saved.put("operator", stage.getOperator());
            saved.put("specification", stage.getSpecification());
            saved.put("enabled", stage.isEnabled());
            saved.put("name", stage.getName());
            savedStages.add(saved);
        }
        params.put("stages", savedStages);
        return state;
    }
}
