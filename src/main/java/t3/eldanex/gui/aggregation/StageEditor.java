/*
 * Builds the SWT panel that edits one aggregation pipeline stage. It has a header row with an
 * operator combo, an optional template combo, a stage label that can be swapped for rename
 * controls, and below it a code editor with a hint bar. Edits flow into the shared PipelineStage
 * and then out to the AggregationHost: a change to the operator or to the editor text writes the
 * stage, resyncs the template combo, marks the host modified and asks it to update that stage.
 * Template state lives in two places that syncTemplateSelection keeps consistent: the stage's
 * from-template flag and the combo's EMPTY and CUSTOM preset entries. The static create method
 * calls initState after construction, and createState records rename mode so the restore
 * constructor can reopen it.
 */
package t3.eldanex.gui.aggregation;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.hints.EditorHintBar;
import t3.eldanex.gui.hints.toggles.HintFactory;
import t3.eldanex.gui.banner.MessageId;
import t3.eldanex.mongodb.aggregation.assist.AggregationRunner;
import t3.eldanex.mongodb.aggregation.assist.HintController;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Feature;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.code.QueryFormatter;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.completion.AggregationQuery;
import t3.utils.preferences.AppPreferences;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.typescript.TypeScriptEngine;

public class StageEditor extends Composite implements Stateful {

    private static final String s_editorName = "AggregationStageEditor"; //$NON-NLS-1$
    /**
     * Widget-data key on the operator combo; the editor's text listener sets it to true on every
     * text change, including changes it then ignores.
     */
    private static final String IS_OVER_RIDDEN = "specificationHasBeenModified"; //$NON-NLS-1$

    //////////////////////////////////////////
    // Data Members
    //////////////////////////////////////////
    final PipelineStage               stageEntry;
    /**
     * Supplies the connection, database and collection names, the stage list and the pipeline
     * panel, and receives the modified, stage-updated and stage-changed calls from this editor.
     */
    final AggregationHost          aggregationBuilder;

    private Composite                 topRow;
    private Composite                 headerRow;
    /**
     * Left part of headerRow; holds the operator label, the operator combo and, when created,
     * templateRow as its third column.
     */
    private Composite                 operatorRow;

    private Label                     stageLabel;
    /**
     * Editable drop-down whose ModifyListener drives operator changes; SWT fires that listener for
     * programmatic setText calls as well as for typing.
     */
    Combo                             operatorCombo;
    /**
     * Read-only combo that exists only while templateRow is alive; refreshTemplates creates or
     * disposes it depending on how many templates the operator has.
     */
    private Combo                     templateCombo;
    private Composite                 stageLabelArea;
    /**
     * Holds renameText while rename mode is active; stageLabelArea holds stageLabel otherwise.
     */
    private Composite                 renameArea;
    /**
     * Shows either renameItem or saveItem, depending on whether the label or the rename box is
     * showing.
     */
    private ToolBar                   actionToolBar;
    private ToolItem                  renameItem;
    private ToolItem                  saveItem;
    private Text                      renameText;
    private CodeEditor                queryEditor;

    /**
     * Created in buildLayout and shut down by a dispose listener; requestCompletions replaces its
     * query.
     */
    private AggregationRunner    completionHelper;
    private Composite                 templateRow;
    private EditorHintBar             hintBar;
    /**
     * Refreshes the hint toggle button from hintsEnabled; it stays null unless setupHintToggle
     * found a live hint bar.
     */
    private Runnable                  hintToggle;
    /**
     * Within this class the flag is written only at construction and by setHintsEnabled; clicking
     * the toggle sends the inverted value to the host rather than writing here.
     */
    private boolean                   hintsEnabled;
    /**
     * Passed to the code editor; setHintsEnabled switches it on or off together with hintsEnabled.
     */
    private HintController       aggregationModel;
    /**
     * Kept in a field so setOperatorItems can detach it while it clears the combo and then attach
     * it again.
     */
    private ModifyListener            operatorModifyListener;

    /**
     * Restore path: reads the parent, host and stage from the context map and builds with
     * typeSpecified false, so the operator list is not filled here. If the saved state says rename
     * was in progress, it reopens the rename box with the saved text. showRenameControls runs
     * first because it creates renameText.
     */
    StageEditor(final QueryProfilerAction state, final TabContext arguments) {
        this((Composite) arguments.get("parent"),
                (AggregationHost) arguments.get("aggregationBuilder"),
                (PipelineStage) arguments.get("stageEntry"),
                false);
        if ((Boolean) state.getOrDefault("renameStageInProgress", false)) {
            showRenameControls();
            renameText.setText((String) state.get("textBoxInput"));
        }
    }

    /**
     * Takes the full parent grid cell, and buildLayout creates every widget. Operators and
     * templates are filled in only when typeSpecified is true; otherwise populateOperators must be
     * called later.
     */
    public StageEditor(final Composite parent,
                       final AggregationHost aggregationBuilder,
                       final PipelineStage stageEntry,
                       final boolean typeSpecified) {
        super(parent, SWT.NONE);

        this.aggregationBuilder = aggregationBuilder;
        this.stageEntry = stageEntry;

        setLayoutData(GridDataBuilder.completeGridData().alignFill(true, true).get());
        setLayout(GridLayoutBuilder.defaultGridLayout().get());

        buildLayout(this);
        if(typeSpecified)
            populateOperators();
    }

    public static StageEditor create(final Composite parent,
                                     final AggregationHost aggregationBuilder,
                                     final PipelineStage stageEntry,
                                     final boolean typeSpecified) {
        // initState runs only after the constructor returns, once every widget that state
        // restoration might touch exists.
        final StageEditor result =
                new StageEditor(parent, aggregationBuilder, stageEntry, typeSpecified);
        result.initState();
        return result;
    }

    /**
     * Updates the completion helper with the current connection and database.
     */
    public void requestCompletions() {
        // Rebuilds the query from the host's current connection and database and hands it to the
        // runner; does nothing while no runner exists.
        if (completionHelper != null) {
            final OpenConnection connectionInfo = aggregationBuilder.getConnection();
            final String database = aggregationBuilder.getDatabaseName();
            final AggregationQuery aggregation = new AggregationQuery(connectionInfo, database);
            completionHelper.setQuery(aggregation);
        }
    }

    ///////////////////////////////////////////
    // Implementation Methods
    ///////////////////////////////////////////
    @SuppressWarnings({
            "unchecked",
            "boxing",
            "hiding"
    })
    private void buildLayout(final Composite parent) {

        // The three-column top row is created first so it takes the first cell of this composite's
        // grid; nothing is added to it in this class.
        topRow = new Composite(parent, SWT.NONE);
        topRow.setLayout(GridLayoutBuilder.compactGridLayout()
                .columnWidth(3)
                .get());

        // Must run before showStageLabel, which places the label in stageLabelArea and the rename
        // item in actionToolBar, both created here.
        createOperatorRow(parent);

        // Show the stage label and the rename button
        showStageLabel();

        // Prepare completion assistance
        final AggregationQuery helper = new AggregationQuery(aggregationBuilder.getConnection(),
                aggregationBuilder.getDatabaseName());
        // The database, collection, stage index and stage list are passed as suppliers, so the
        // runner reads current values on each use instead of values from construction time.
        completionHelper =
                new AggregationRunner(helper,
                        aggregationBuilder::getDatabaseName,
                        aggregationBuilder::getCollectionName,
                        () -> new Pair<>(stageEntry.getIndex(), aggregationBuilder.stages));

        // Both the local flag and the HintController start from the host's auto-suggest setting.
        hintsEnabled = aggregationBuilder.isAutoSuggestEnabled();
        aggregationModel = new HintController(completionHelper,
                                          aggregationBuilder.isAutoSuggestEnabled());

        // Unregister stage runner
        addDisposeListener(event -> {
            // Stops the runner when the editor is disposed; the null check covers disposal before
            // the runner was assigned.
            if(completionHelper != null)
                completionHelper.shutdown();
        });

        // Spans all three parent columns and takes the remaining space for the editor and the hint
        // bar.
        final Composite queryComposite = new Composite(parent, SWT.NONE);
        queryComposite.setLayout(GridLayoutBuilder.compactGridLayout().get());
        queryComposite.setLayoutData(GridDataBuilder.completeGridData()
                .span(3, 1)
                .alignFill(true, true)
                .get());

        ///////////////////////////////////////////
        // Create Code Editor
        ///////////////////////////////////////////
        createQueryEditor(queryComposite);

        ////////////////////////////////////////
        // Create Hint Bar
        ////////////////////////////////////////
        createHintBar(queryComposite);

        /////////////////////////////////////////
        // Add Listeners to Code Editor where required
        /////////////////////////////////////////
        queryEditor.getViewer().addTextListener(event -> {
            // The override flag is set before the equality check, so it records programmatic
            // rewrites too.
            operatorCombo.setData(IS_OVER_RIDDEN, true);
            final String specification = queryEditor.getText();
            // Returns early when the text already matches the stored specification.
            // setSpecificationFromTemplate and applyOperatorTemplate store the specification
            // before calling setText, so their rewrites end here instead of marking the host
            // modified again.
            if(Objects.equals(specification, stageEntry.getSpecification()))
                return;

            stageEntry.setSpecification(specification);
            /////////////////////////////
            // Select proper template
            /////////////////////////////
            syncTemplateSelection(specification);

            // Host notifications come after the template sync, so the host sees the stage's final
            // from-template flag.
            aggregationBuilder.setModified(true);
            aggregationBuilder.updateStage(stageEntry.getIndex(), false);
            aggregationBuilder.onStageChanged();
        });

        // Typing "match" is rewritten to "$match" and the caret goes to offset 6. That setText
        // fires this listener again, and the nested call applies "$match". The outer call then
        // finds the operator unchanged and returns at the equality check. A single character such
        // as "m" is left unprefixed because the length must exceed 1.
        operatorModifyListener = (ModifyEvent event) -> {
            if (event.getSource() instanceof Combo) {
                // Without the feature the combo text changes but the stage operator does not.
                if(! AppInfo.checkFeature(getShell(), Feature.AGGREGATION_EDITOR))
                    return;

                final Combo source =  (Combo) event.getSource();
                final String currentOperator = stageEntry.getOperator();
                String newOperator = source.getText();
                // Tweak: Apply $ to operator, if not present
                if(! newOperator.startsWith("$") && newOperator.length() > 1) {
                    newOperator = "$" + newOperator;
                    source.setText(newOperator);
                    source.setSelection(new Point(source.getText().length(), source.getText().length()));
                }

                // Stops re-entrant or repeated events for the same operator, for example when
                // populateOperators sets the text the stage already holds.
                if (newOperator.equals(currentOperator))
                    return;

                stageEntry.setOperator(newOperator);

                aggregationBuilder.setModified(true);
                // Refreshed before applyOperatorTemplate, because loadDefaultTemplate selects
                // index 0 in the template combo and must see the new operator's templates.
                refreshTemplates();

                // Select proper template
                applyOperatorTemplate(newOperator);

                ////////////////////////////////////////////////
                // Sync template selection with the specification
                ///////////////////////////////////////////////
                syncTemplateSelection(stageEntry.getSpecification());

                aggregationBuilder.updateStage(stageEntry.getIndex(), false);
                aggregationBuilder.onStageChanged();
                aggregationBuilder.updateView();

                // Updates the pipeline panel's stage list, which shows each stage's operator.
                aggregationBuilder.pipelinePanel.stageViewer.refresh();
            }
        };

        operatorCombo.addModifyListener(operatorModifyListener);

        // The key handler receives this editor so it can act on the combo and stage.
        operatorCombo.addKeyListener(new EditorKeyAdapter(this));

        final Menu contextMenu = queryEditor.getContextMenu();

        // The menu belongs to the code editor but is disposed with this composite.
        addDisposeListener(event -> contextMenu.dispose());

        // The listener gets the menu and this editor so it can rebuild the menu's items when it is
        // shown.
        contextMenu.addMenuListener(new EditorContextMenuListener(this,contextMenu));

        queryEditor.getViewer().getTextWidget().addFocusListener(new CompletionFocusListener(this));

        // Key bindings go on the text widget itself, so they apply only while the editor has
        // focus.
        ShortcutListeners.attach(queryEditor.getViewer().getTextWidget(), createKeyBindings());

        ////////////////////////////////////////////
        // Check if TypeScript Engine is Ready or not.
        ////////////////////////////////////////////
        if (!TypeScriptEngine.getInstance().isWarmedUp()) {

            // The warning stays until the TypeScript engine reports it is ready. whenWarmedUp may
            // call back off the UI thread, so hiding the message goes through executeAsync on this
            // widget.
            queryEditor.showMessage(MessageId.TYPESCRIPTENGINE_WARMING_UP,
                    "The services necessary for auto-completion and code formatting are still starting. These features will be unavailable until the services have started.");

            TypeScriptEngine.getInstance().whenWarmedUp(() -> SwtUtils.executeAsync(this,
                    (Runnable) () -> queryEditor.hideMessage(MessageId.TYPESCRIPTENGINE_WARMING_UP)));
        }

        //////////////////////////////////////////
        // Setup ToolBar
        //////////////////////////////////////////
        setupToolbars();
    }

    private void createHintBar(final Composite parent) {
        hintBar = new EditorHintBar(parent, queryEditor, 27);
    }

    private void createQueryEditor(final Composite parent) {
        queryEditor = new CodeEditor(parent, SWT.NONE, CodeLanguage.JAVA_JSON, 1030, aggregationModel);
        queryEditor.setLayoutData(GridDataBuilder.completeGridData().alignFill(true,true).get());

        // Set directly on the widget before the text listener is attached in buildLayout, so
        // loading the stored text does not mark the host modified.
        queryEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());

        final AggregationOperator matchOperator = AggregationOperator.MATCH;
        // For a $match stage still holding its template description, the caret goes to the
        // operator's preset cursor position.
        if (matchOperator.getOperatorName().equals(stageEntry.getOperator()) && matchOperator.isTemplateDescription(stageEntry.getSpecification())) {
            moveCaretToCursor();
        }
    }

    @SuppressWarnings("boxing")
    private void createOperatorRow(final Composite parent) {
        headerRow = new Composite(parent, SWT.NONE);
        headerRow.setLayoutData(GridDataBuilder.completeGridData().alignFill(true, false).get());
        // Four columns, filled in order by operatorRow, stageLabelArea, renameArea and
        // actionToolBar.
        headerRow.setLayout(
                GridLayoutBuilder.completeGridLayout()
                        .spacing(2, -1)
                        .margins(0, 0)
                        .extendedMargins(5, 5, 5, 6)
                        .columnWidth(4)
                        .get());
        // Repaints a one-sided frame on every paint so the header is visually separated from the
        // editor.
        headerRow.addPaintListener(event -> {

            // Draw header row frame
            SwtUtils.drawBorders(event.gc,
                    headerRow, false, true, false, false);
        });

        operatorRow = new Composite(headerRow, SWT.NONE);
        operatorRow.setLayout(
                GridLayoutBuilder.completeGridLayout()
                        .spacing(4, -1)
                        .margins(0, 0)
                        .columnWidth(3)
                        .get());

        operatorRow.setLayoutData(GridDataBuilder.completeGridData()
                .alignFill(false, false)
                .get());

        final Label operatorLabel = new Label(operatorRow, SWT.NONE);
        operatorLabel.setText("Operator:");
        operatorLabel.setLayoutData(GridDataBuilder.autoCreateData()
                .align(SWT.FILL, SWT.CENTER)
                .alignFill(false, false)
                .get());

        operatorCombo = new Combo(operatorRow, SWT.DROP_DOWN);
        operatorCombo.setLayoutData(
                GridDataBuilder.autoCreateData().align(SWT.FILL, SWT.CENTER).alignFill(false, false).get());
        // Set before the modify listener exists, so the initial operator does not trigger the
        // change path.
        operatorCombo.setText(stageEntry.getOperator());

        stageLabelArea = new Composite(headerRow, SWT.NONE);
        stageLabelArea.setLayoutData(GridDataBuilder.completeGridData().alignFill(false, false).get());
        stageLabelArea.setLayout(
                GridLayoutBuilder.completeGridLayout().margins(0, 0).get());

        renameArea = new Composite(headerRow, SWT.NONE);
        renameArea.setLayoutData(GridDataBuilder.completeGridData().alignFill(false, false).get());
        renameArea.setLayout(
                GridLayoutBuilder.completeGridLayout().margins(0, 0).extendedMargins(10, 0, 0, 0).get());

        // Grabs the remaining horizontal space at the right of the header.
        actionToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(headerRow);
        actionToolBar.setLayoutData(GridDataBuilder.completeGridData().alignFill(true, false).get());
    }

    /**
     * Placed in operatorRow's third column. Read-only so only listed template names and preset
     * entries can be chosen; the font matches the operator combo.
     */
    private void createTemplateCombo(){
        templateRow = new Composite(operatorRow, SWT.NONE);
        templateRow.setLayout(
                GridLayoutBuilder.defaultGridLayout()
                        .margins(5, 0)
                        .columnWidth(2)
                        .get());

        templateRow.setLayoutData(GridDataBuilder.completeGridData().get());

        final Label templateLabel = new Label(templateRow, SWT.NONE);
        templateLabel.setText("Template:");
        templateCombo =
                new Combo(templateRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        templateCombo.setFont(operatorCombo.getFont());
        templateCombo.setLayout(GridLayoutBuilder.defaultGridLayout().margins(0, 1).get());

        templateCombo.setLayoutData(
                GridDataBuilder.completeGridData().align(SWT.FILL, SWT.CENTER).get());
        // Selection handling is delegated to a handler that receives this editor.
        templateCombo.addSelectionListener(new TemplateSelectionHandler(this));
    }

    /**
     * Removes the template combo for an unknown operator or one with at most one template, and
     * relayouts the header. Otherwise it creates the combo if needed and replaces all items with
     * the template names. For three templates the items become exactly those three names, which
     * also drops any EMPTY or CUSTOM preset entry.
     */
    @SuppressWarnings({
            "boxing"
    })
    void refreshTemplates() {
        final List<OperatorTemplate> templateList = getTemplatesForOperator(stageEntry.getOperator());
        if(templateList == null || templateList.size() <= 1)  {
            if(templateRow != null && !templateRow.isDisposed()) {
                templateRow.dispose();
                headerRow.layout(true, true);
            }
            return;
        }

        if(templateRow == null || templateRow.isDisposed())
            createTemplateCombo();

        // setItems replaces every item, so template names sit at the same indexes as in
        // templateList until a preset is inserted.
        templateCombo.setItems(
                templateList.stream()
                        .map(OperatorTemplate::getName)
                        .toArray(String[]::new));

        headerRow.layout(true, true);
    }

    /**
     * Inserts the name at the top when it is absent and then always selects index 0.
     */
    private void selectTemplate(final String templateName) {
        if(templateRow == null || templateRow.isDisposed())
            return;

        if(Arrays.stream(templateCombo.getItems())
                .noneMatch(name -> name.equals(templateName)))
            templateCombo.add(templateName, 0);

        templateCombo.select(0);
    }

    /**
     * Removes only names that are present, since SWT's Combo.remove(String) throws when the item
     * is not found.
     */
    private void removeTemplateItem(final String templateName) {
        if(templateRow == null || templateRow.isDisposed())
            return;

        if(Arrays.stream(templateCombo.getItems())
                .anyMatch(name -> name.equals(templateName)))
            templateCombo.remove(templateName);
    }

    /**
     * Select proper template based on specification
     */
    @SuppressWarnings({
            "boxing"
    })
    private void syncTemplateSelection(final String specification) {

        // skip when we have not yet instantiated template widget
        if (templateRow == null || templateRow.isDisposed()) {

            // mark the stage as template based when the specification matches a template
            final List<OperatorTemplate> templateList = getTemplatesForOperator(stageEntry.getOperator());
            // Without a template combo the method only sets the from-template flag, and only to
            // true when the text equals some template's specification.
            if (templateList != null && templateList.stream().anyMatch(template -> template.getSpecification().equals(specification) )) {
                stageEntry.setFromTemplate(true);
            }
            return;
        }

        // Empty or null text shows the EMPTY preset and removes CUSTOM.
        if(Strings.isNullOrEmpty(specification)) {
            selectTemplate(StagePreset.EMPTY.toString());
            removeTemplateItem(StagePreset.CUSTOM.toString());
            return;
        }

        final List<OperatorTemplate> templateList =
                getTemplatesForOperator(stageEntry.getOperator());
        if(templateList == null)
            return;

        // Finds the first template whose specification equals the text. With templates A, B and C
        // and the text equal to B's specification, the index is 1; with no match it is -1.
        final int templateIndex =
                IntStream.range(0, templateList.size())
                        .filter(index -> specification.equals(templateList.get(index).getSpecification()))
                        .findFirst()
                        .orElse(-1);

        if(templateIndex >= 0) { // A template has been found
            // EMPTY and CUSTOM are removed before select so they do not push the template entries
            // off the positions they hold in the template list.
            removeTemplateItem(StagePreset.EMPTY.toString());
            removeTemplateItem(StagePreset.CUSTOM.toString());
            stageEntry.setFromTemplate(true);

            // Only valid because both presets were removed above, so index 1 again points at B.
            templateCombo.select(templateIndex);

        } else { // Specification is not a template
            // Unmatched text shows the CUSTOM preset at the top, and EMPTY is dropped.
            stageEntry.setFromTemplate(false);

            removeTemplateItem(StagePreset.EMPTY.toString());
            selectTemplate(StagePreset.CUSTOM.toString());
        }
    }

    /**
     * Overwrites without asking when the stage is template-based or has no text. Otherwise it asks
     * first; on cancel the combo goes back to showing CUSTOM and the text is left as it is.
     */
    final void applyTemplate(final String templateName) {
        if(stageEntry.isFromTemplate() || Strings.isNullOrEmpty(stageEntry.getSpecification()))
            setSpecificationFromTemplate(templateName);

        else {
            final boolean isConfirmed =
                    DialogUtils.askRememberedOkCancel(
                            getShell(),
                            "Overwrite Specification",
                            "Would you like to overwrite the current code with the selected template? All unsaved changes will be lost.",
                            "Overwrite");

            if (isConfirmed)
                setSpecificationFromTemplate(templateName);
            else
                selectTemplate(StagePreset.CUSTOM.toString());
        }
    }

    /**
     * Presets are removed and the specification is stored before setText, so the editor's text
     * listener finds the text unchanged and returns early.
     */
    private void  setSpecificationFromTemplate(final String templateName) {
        removeTemplateItem(StagePreset.EMPTY.toString());
        removeTemplateItem(StagePreset.CUSTOM.toString());
        stageEntry.setSpecification(findTemplateSpecification(templateName));
        stageEntry.setFromTemplate(true);
        queryEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
        moveCaretToCursor();
    }

    /**
     * Returns the specification of the first template with the given name, or an empty string when
     * none matches or the operator has no templates.
     */
    private String findTemplateSpecification(final String templateName) {
        final List<OperatorTemplate> templateList =
                getTemplatesForOperator(stageEntry.getOperator());
        if(templateList != null)
            return templateList.stream()
                    .filter(template -> template.getName().equals(templateName))
                    .map(OperatorTemplate::getSpecification)
                    .findFirst()
                    .orElse("");
        else
            return "";
    }

    /**
     * Returns null for an operator name that AggregationOperator does not recognise. Callers treat
     * null as having no templates. The list depends on server version, collection and database.
     */
    private List<OperatorTemplate> getTemplatesForOperator(final String operatorName) {
        final AggregationOperator operatorSpec =
                AggregationOperator.fromOperatorName(operatorName);
        if(operatorSpec == null)
            return null;

        return operatorSpec.getOperatorSpecificationTemplates(
                aggregationBuilder.getConnection().getServerVersion(),
                aggregationBuilder.getCollectionName(),
                aggregationBuilder.getDatabaseName());
    }

    /**
     * Stores the first template's specification, or an empty string for an unknown operator. An
     * empty list falls back to a placeholder template. The combo is set to index 0 only while it
     * exists; the editor text is not touched here.
     */
    private void loadDefaultTemplate(final String operatorName) {
        final List<OperatorTemplate> templateList =
                getTemplatesForOperator(operatorName);
        if(templateList == null)
            stageEntry.setSpecification("");

        else {
            final OperatorTemplate defaultTemplate =
                    templateList.stream()
                            .findFirst()
                            .orElse(new OperatorTemplate("", ""));
            stageEntry.setSpecification(defaultTemplate.getSpecification());
            if(templateRow != null && !templateRow.isDisposed())
                templateCombo.select(0);
        }
    }

    /**
     * Formats the editor text for the driver selected in preferences and writes the result back
     * into the editor.
     */
    void formatSpecification() {
        final String query = queryEditor.getText();
        final String selectedDriver =
                AppPreferences.getInstance().getSelectedDriver();
        final String formattedQuery =
                QueryFormatter.format(query, selectedDriver);
        queryEditor.setText(formattedQuery);
    }

    /**
     * Adds the passed argument list to the drop down as items
     *
     * @param operatorList the operators to offer in the drop down
     */
    @SuppressWarnings({
            "boxing"
    })
    void setOperatorItems(final List<AggregationOperator> operatorList) {
        // A null or empty list leaves the combo untouched.
        if (operatorList == null || operatorList.isEmpty())
            return;

        // Saved because removeAll clears the text. The modify listener is detached only around
        // removeAll, so clearing does not read as an operator change; later adds and the text
        // restore run with it attached.
        final String currentOperator = operatorCombo.getText();

        // Disable attached model change listener
        operatorCombo.removeModifyListener(operatorModifyListener);

        operatorCombo.removeAll();

        // Re-enable attached model change listener
        operatorCombo.addModifyListener(operatorModifyListener);


        for (final AggregationOperator op : operatorList) {
            operatorCombo.add(op.getOperatorName());
        }
        // The "Other..." entry always follows the operator list.
        operatorCombo.add("Other...");

        operatorCombo.addSelectionListener(new OperatorSelectionHandler(this));

        final List<String> itemList = Arrays.asList(operatorCombo.getItems());
        // A listed operator is selected by index; an operator typed by hand and not in the list is
        // restored as plain text.
        if (itemList.contains(currentOperator)) {
            operatorCombo.select(itemList.indexOf(currentOperator));
        }
        else {
            operatorCombo.setText(currentOperator);
        }

        headerRow.layout(true, true);
    }

    private void setupToolbars() {

        setupHintToggle();
        setupQuickReference();
    }

    /**
     * The click sends the inverted flag to the host and fires a state change; the button updates
     * only when setHintsEnabled runs.
     */
    void setupHintToggle() {
        if(SwtUtils.isAlive(hintBar)) {
            hintBar.setHintToggleTooltip("Use Aggregation Editor to auto-suggest hints as you type");

            hintToggle =
                    HintFactory.createToggleUpdater(
                            hintBar.getHintToggleButton(),
                            () -> this.hintsEnabled);
            // Runs once so the button shows the current flag before any click.
            hintToggle.run();

            hintBar.addHintToggleListener(SWT.Selection, event -> {
                // Invert hint enable state
                aggregationBuilder.setAutoSuggestEnabled(! hintsEnabled);
                aggregationBuilder.fireStateChanged();
            });
        }
    }

    /**
     * Keeps the controller, the local flag and the button in step. hintToggle must already exist,
     * so setupHintToggle must have run with a live hint bar.
     */
    public void setHintsEnabled(final boolean hintsEnabled) {
        aggregationModel.setEnabled(hintsEnabled);
        this.hintsEnabled = hintsEnabled;
        hintToggle.run();
    }

    private void setupQuickReference() {
        if(SwtUtils.isAlive(hintBar)) {
            hintBar.setQuickReferenceTooltip("Operator Quick Reference");

            // Opens the quick-reference URL with the system's default handler.
            hintBar.addQuickReferenceListener(SWT.Selection,
                    event -> Program.launch(ApplicationLinks.OPERATOR_QUICK_REFERENCE.getUrl()));
        }
    }

    /**
     * Gives "Stage 3: Lookup users" for stage number 3 with that name, or "Stage 3" when the name
     * is null or empty. Returns when the label has been disposed.
     */
    void updateStageLabel() {
        if(SwtUtils.isDisposed(stageLabel))
            return;

        final String labelText =
                "Stage " + stageEntry.number +
                (
                    stageEntry.getName() == null || stageEntry.getName().isEmpty()
                        ? ""
                        : (": " + stageEntry.getName())
                );
        stageLabel.setText(labelText);
    }

    final void moveCaretToCursor() {
        final AggregationOperator operatorSpec =
                AggregationOperator.fromOperatorName(stageEntry.getOperator());
        if(operatorSpec == null)
            return;

        // Moves the caret only when the preset offset is strictly inside the text: with 20
        // characters, position 12 moves the caret and position 20 does nothing.
        if(operatorSpec.getCursorPosition() < queryEditor.getViewer().getTextWidget().getText().length())
            queryEditor.getViewer().getTextWidget().setCaretOffset(operatorSpec.getCursorPosition());
    }

    /**
     * The modify listener is already attached, so setText here fires it. The call passes the
     * feature check and then returns at the equality check when the text matches the stage's
     * operator.
     */
    void populateOperators() {

        ///////////////////////////////////////////
        // Add Compatible Operators to Combo
        ///////////////////////////////////////////
        final List<AggregationOperator> operatorList =
                AggregationOperator.getCompatibleOperators(
                        aggregationBuilder.getConnection().getServerVersion(),
                        aggregationBuilder.getCollectionName(),
                        aggregationBuilder.getDatabaseName());

        for (final AggregationOperator operator : operatorList) {

            operatorCombo.add(operator.getOperatorName());
        }
        operatorCombo.add("Other...");

        operatorCombo.addSelectionListener(new OperatorSelectionHandler(this));
        operatorCombo.setText(stageEntry.getOperator());
        /////////////////////////////////////////////////////
        // Make sure we layout header row after resizing its items
        /////////////////////////////////////////////////////
        headerRow.layout(true, true);

        // Templates are built after the operator text is set, then matched against the stored
        // specification.
        refreshTemplates();

        ////////////////////////////////////////////
        // Select proper template based on specification
        ////////////////////////////////////////////
        syncTemplateSelection(stageEntry.getSpecification());
    }

    public void focusEditor() {
        SwtUtils.execute(queryEditor,
                (Runnable) () -> queryEditor.getViewer().getTextWidget().setFocus());
    }

    public void focusOperator(){
        SwtUtils.execute(
                operatorCombo, (Runnable) operatorCombo::setFocus);
    }

    private void applyOperatorTemplate(final String operatorName) {
        if (Arrays.stream(operatorCombo.getItems()).anyMatch(name -> name.equals(operatorName))) {
            // Applies only to operators listed in the combo, so a hand-typed operator keeps the
            // current text. A non-blank, hand-edited specification needs confirmation; "Keep
            // changes" (index 1) or closing the dialog leaves it as it is.
            if( !stageEntry.isFromTemplate()
                    && !StringUtils.trimToEmpty(stageEntry.getSpecification()).isEmpty() ) {

                final String[] buttonLabels =
                        new String[] {"&Overwrite", "&Keep changes"};

                final int buttonIndex = DialogUtils.showDialog(getShell(),  "Overwrite Specification",
                        "Would you like to overwrite the current code with the template of selected operator? All unsaved changes will be lost.",
                        SWT.ICON_QUESTION, buttonLabels, 0);

                if(buttonIndex == 0 ) {
                    loadDefaultTemplate(stageEntry.getOperator());
                    stageEntry.setFromTemplate(true);
                }
            } else {
                loadDefaultTemplate(stageEntry.getOperator());
                stageEntry.setFromTemplate(true);
            }
            // The specification is stored before setText, so the text listener returns early; if
            // the text was kept, the same text is written back.
            queryEditor.getViewer().getTextWidget().setText(stageEntry.getSpecification());
            moveCaretToCursor();
        }
    }

    /**
     * Static so the same menu can be built with or without a stage. With a null stage only Run,
     * Add New Stage, Copy and Paste appear, with two separators.
     */
    static void buildContextMenu(
            final Menu sMenu,
            final AggregationHost aggBuilder,
            final PipelineStage pStage) {
        AcceleratorMenuItem item = new AcceleratorMenuItem(sMenu, SWT.NONE);
        item.setImage(ImageRegistry.getImage(IconName.Run));
        item.setText("&Run Full Pipeline");
        ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_RUN_PIPELINE);
        item.setEnabled(true);
        item.addSelectionListener(new RunPipelineAction(aggBuilder));

        if (pStage != null) {
            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.ShowInput));
            item.setText("&Show Input To This Stage");
            ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE);
            item.setEnabled(pStage.isEnabled());
            item.addSelectionListener(new ShowInputAction(aggBuilder, pStage));

            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.ShowOutput));
            item.setText("&Show Output From This Stage");
            ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
            item.setEnabled(pStage.isEnabled());
            item.addSelectionListener(new ShowOutputAction(aggBuilder, pStage));

        }

        // Separate
        new MenuItem(sMenu, SWT.SEPARATOR);

        item = new AcceleratorMenuItem(sMenu, SWT.NONE);
        item.setImage(ImageRegistry.getImage(IconName.Add));
        item.setText("&Add New Stage");
        ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_ADD_NEW_STAGE);
        item.setEnabled(true);
        item.addSelectionListener(new AddStageAction(aggBuilder));

        if (pStage != null) {
            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.applyIcon();
            item.setText("Add New Stage &Before This Stage");
            item.addSelectionListener(new AddStageBeforeAction(aggBuilder, pStage));


            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.applyIcon();
            item.setText("Add New Stage A&fter This Stage");
            item.setEnabled(true);
            item.addSelectionListener(new InsertStageAfterAction(aggBuilder, pStage));

            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.Duplicate));
            item.setText("D&uplicate This Stage");
            item.addSelectionListener(new DuplicateStageAction(aggBuilder, pStage));

            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.Delete));
            item.setText("Dele&te This Stage");
            item.addSelectionListener(new DeleteStageAction(aggBuilder, pStage));

            // Separate
            new MenuItem(sMenu, SWT.SEPARATOR);

            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.MoveUp));
            item.setText("&Move This Stage Up");
            ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_MOVE_STAGE_UP);
            // Stage numbers start at 1, so stage 1 cannot move up.
            item.setEnabled(pStage.number > 1);
            item.addSelectionListener(new MoveStageUpAction(aggBuilder, pStage));

            item = new AcceleratorMenuItem(sMenu, SWT.NONE);
            item.setImage(ImageRegistry.getImage(IconName.MoveDown));
            item.setText("Move This Stage &Down");
            ShortcutBinder.applyAccelerator(item, CommandId.AGGREGATION_MOVE_STAGE_DOWN);
            // With three stages, stage 3 has number 3, which is not below the stage count of 3, so
            // it cannot move down.
            item.setEnabled(pStage.number < aggBuilder.stages.size());
            item.addSelectionListener(new MoveStageDownAction(aggBuilder, pStage));
        }

        // Separate
        new MenuItem(sMenu, SWT.SEPARATOR);

        item = new AcceleratorMenuItem(sMenu, SWT.NONE);
        item.setImage(ImageRegistry.getImage(IconName.Copy));
        item.setText("Cop&y Aggregate Query");
        item.setEnabled(true);
        item.addSelectionListener(new CopyQueryAction(aggBuilder));

        item = new AcceleratorMenuItem(sMenu, SWT.NONE);
        item.setImage(ImageRegistry.getImage(IconName.Paste));
        item.setText("&Paste Aggregate Query");
        item.setEnabled(true);
        item.addSelectionListener(new PasteQueryAction(aggBuilder));

        // Perform registry
        aggBuilder.registerContextMenu(sMenu);
    }

    /**
     * Focuses the editor and selects the given range in it.
     */
    void selectRange(
            final int lineStartPos,
            final int errorLength) {

        // Select the range
        if (SwtUtils.isDisposed(queryEditor))
            return;

        // Focuses the editor before selecting, so the selected range is visible in the active
        // widget.
        queryEditor.setFocus();
        SwtUtils.selectRange(
                lineStartPos, errorLength, queryEditor.getViewer().getTextWidget());
    }

    /**
     * Disposes the controls of both modes, so either show method starts from an empty header and
     * never duplicates a widget.
     */
    private void disposeRenameControls() {
        if (! SwtUtils.isDisposed(stageLabel))
            stageLabel.dispose();
        if (! SwtUtils.isDisposed(renameItem))
            renameItem.dispose();
        if (! SwtUtils.isDisposed(renameText))
            renameText.dispose();
        if (! SwtUtils.isDisposed(saveItem))
            saveItem.dispose();
    }

    final void commitRename() {
        // Trimmed blank input is stored as null, so the label falls back to "Stage N"; this method
        // does not leave rename mode itself.
        final String newStageName = renameText.getText().trim();
        stageEntry.setName(newStageName.isEmpty()
                ? null
                : newStageName);
        // The host refreshes stage names, which also covers views outside this editor.
        aggregationBuilder.refreshStageNames();
        aggregationBuilder.setModified(true);
    }

    final void showStageLabel() {
        disposeRenameControls();
        stageLabel = new Label(stageLabelArea, SWT.NONE);
        stageLabel.setLayoutData(GridDataBuilder.autoCreateData()
                .align(SWT.FILL, SWT.CENTER)
                .alignFill(false, true)
                .get());
        // Builds a bold copy of the label's first font entry. The new Font holds an OS resource,
        // so it is disposed together with the label.
        final FontData[] fontDatas = stageLabel.getFont().getFontData();
        if (fontDatas.length > 0){
            final Font boldFont = new Font(Display.getDefault(),fontDatas[0].getName(),fontDatas[0].getHeight(),SWT.BOLD);
            stageLabel.setFont(boldFont);
            stageLabel.addDisposeListener(event -> boldFont.dispose());

        }
        updateStageLabel();

        renameItem = new ToolItem(actionToolBar, SWT.PUSH);
        renameItem.setImage(ImageRegistry.getImage(IconName.Edit));
        renameItem.setText("Rename stage");
        renameItem.addSelectionListener(new RenameStageAction(this));

         //Make sure we layout header row after resizing its items
        headerRow.layout(true, true);

        // Reports the mode switch through onStateChanged, so saved state no longer claims rename
        // is in progress.
        onStateChanged();
    }

    final void showRenameControls() {
        disposeRenameControls();

        renameText = new Text(
                renameArea, SWT.BORDER);
        renameText.setLayoutData(GridDataBuilder.completeGridData()
                .alignFill(false, false)
                .hint(100, SWT.DEFAULT)
                .get());
        renameText.setText(
                stageEntry.getName() == null
                        ? ""
                        : stageEntry.getName());
        // Caps names at 50 characters, and the verify listener sanitizes each inserted piece of
        // text before it reaches the box.
        renameText.setTextLimit(50);
        renameText.setFocus();
        renameText.addVerifyListener(event -> event.text = TextUtils.sanitize(event.text));

        // Reports state on every keystroke so a saved state holds the current text box input.
        renameText.addModifyListener(event -> onStateChanged());

        renameText.addKeyListener(new RenameKeyHandler(this));

        saveItem = new ToolItem(actionToolBar, SWT.PUSH);
        saveItem.setImage(ImageRegistry.getImage(IconName.Save));
        saveItem.setText("Save");
        saveItem.addSelectionListener(new CommitRenameAction(this));

         //Make sure we layout header row after resizing its items
        headerRow.layout(true, true);

        onStateChanged();
    }

    /**
     * Stage-specific bindings read the stage index or entry when the key is pressed, so they act
     * on the stage's current position after moves. Show input and output are bound under both the
     * pipeline-level and the in-editor command ids.
     */
    private ShortcutTable createKeyBindings() {

        final ShortcutTable shortcutTable = new ShortcutTable();

        ///////////////////////////////////////////////
        // Aggregation Builder Key Bindings
        //////////////////////////////////////////////
        shortcutTable.createForBinding(CommandId.AGGREGATION_RUN_PIPELINE)
                .bindRunnable(aggregationBuilder::runPipeline);

        shortcutTable.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE)
                .bindRunnable(() -> aggregationBuilder.showInputToStage(stageEntry.getIndex()));

        shortcutTable.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE)
                .bindRunnable(() -> aggregationBuilder.showOutputFromStage(stageEntry.getIndex()));

        shortcutTable.createForBinding(CommandId.AGGREGATION_ADD_NEW_STAGE)
                .bindRunnable(() -> aggregationBuilder.addNewStage(true));

        ////////////////////////////////////////////////////
        // Stage Editor Key Bindings
        ////////////////////////////////////////////////////

        shortcutTable.createForBinding(CommandId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR)
                .bindRunnable(() -> aggregationBuilder.showOutputFromStage(stageEntry.getIndex()));

        shortcutTable.createForBinding(CommandId.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR)
                .bindRunnable(() -> aggregationBuilder.showInputToStage(stageEntry.getIndex()));

        shortcutTable.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_DOWN)
                .bindRunnable(() -> aggregationBuilder.moveStageDown(stageEntry));

        shortcutTable.createForBinding(CommandId.AGGREGATION_MOVE_STAGE_UP)
                .bindRunnable(() -> aggregationBuilder.moveStageUp(stageEntry));

        /////////////////////////
        // Return Bindings
        /////////////////////////
        return shortcutTable;
    }

    public QueryProfilerAction createState() {
        final QueryProfilerAction state = new QueryProfilerAction();
        // Records rename state only while the text box is alive. Otherwise the state is empty, and
        // the restore constructor's default of false keeps the label showing.
        if (!SwtUtils.isDisposed(renameText)) {
            state.put("renameStageInProgress", true);
            state.put("textBoxInput",
                    renameText.getText());
        }
        return state;
    }

    @Override
    public StatefulFactory saveState() {
        // Saved state is the same map that the restore constructor reads back.
        return createState();
    }
}
