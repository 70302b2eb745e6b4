/*
 * Builds an SWT panel where a checkbox turns a MongoDB query hint on or off, and three radio rows
 * choose its form: a $natural scan direction, an index name from the supplied list, or a JSON
 * specification document. Edits go through computeHintValue, which turns useHint, hintType and the
 * active widget into hintValue and errorMessage. Callers are then told through the query-code
 * runnable and the change listeners. setHint works the other way round and pushes a BsonValue into
 * the widgets. saveState writes the panel's state, and create or the StateMap constructor read it
 * back, migrating the older per-widget layout.
 */
package app.eldanex.gui;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BSONException;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNumber;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.json.JsonParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.editor.code.QueryFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.SavedState;
import t3.utils.state.StateMap;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * Composite used for creating an index hint for a MongoDB query.
 * The index hint is returned as an optional {@link BsonValue}. If the index hint is inactive,
 * the returned optional is empty.
 */
public final class IndexHintComposite extends Composite implements Stateful {
    /**
     * Its two lines each start with //, so computeHintValue strips both of them before parsing the
     * editor text.
     */
    private static final String PLACEHOLDER_SPEC = "// Provide a specification document \n\t// describing an existing collection index";

    public final Button useHintCheckBox;
    /**
     * Holds the three rows. Everything inside it is enabled only while useHint is true.
     */
    private final Composite conditionsPanel;

    Button scanButton;
    private Combo scanDirectionCombo;
    public Button indexNameButton;
    private Combo indexNameCombo;
    Button specButton;
    CodeEditor specEditor;
    /**
     * Editor text at the last recompute. It starts as null, so the first modify event always
     * counts as a change.
     */
    String lastSpecText;

    private boolean useHint = false;
    /**
     * Must agree with the radio selection; updateEnabledState sets the radios from this value.
     */
    IndexHintType hintType = IndexHintType.COLLECTION_SCAN;
    /**
     * Null when the hint is off, when a parse fails before a value is built, or when the selected
     * scan direction maps to no value.
     */
    private BsonValue hintValue = null;
    /**
     * Run in the order they were added by fireChanged.
     */
    private final List<Runnable> listeners = new ArrayList<>();
    /**
     * Must yield a Collection of String, because refreshIndexNames casts its result to that type.
     */
    private Supplier indexNamesSupplier;
    /**
     * Cleared on every recompute and set only when the specification text fails to parse.
     */
    private String errorMessage;
    /**
     * Name restored from state. refreshIndexNames looks it up after each reload, so it survives a
     * change in list order.
     */
    public String indexName = null;
    private Runnable updateQueryCode;
    private static final String COMPOSITE_NAME = "IndexHintComposite";

    /**
     * First tries Stateful.restore with a context holding the constructor arguments under the keys
     * the StateMap constructor reads back. Only when nothing is restored does it build a fresh
     * panel and call initState.
     */
    public static IndexHintComposite create(Composite parent, int style, Supplier indexNamesSupplier, Runnable updateQueryCodeWidget) {
        TabContext context = new TabContext("parent", parent, "style", style, "indexNamesSupplier", indexNamesSupplier, "updateQueryCodeWidget", updateQueryCodeWidget);
        IndexHintComposite c = (IndexHintComposite)Stateful.restore(IndexHintComposite.class, context);
        if (c == null) {
            c = new IndexHintComposite(parent, style, indexNamesSupplier, updateQueryCodeWidget);
            c.initState();
            return c;
        }
        else return c;
    }

    /**
     * Builds all widgets through the normal constructor first, then overwrites them with saved
     * values.
     */
    IndexHintComposite(StateMap restoredState, TabContext context) {
        this((Composite)context.get("parent"), ((Integer)context.get("style")).intValue(), (Supplier)context.get("indexNamesSupplier"), (Runnable)context.get("updateQueryCodeWidget"));
        // restore hint members
        if (restoredState.get("useIndexHint") != null)
            useHint = (Boolean)restoredState.get("useIndexHint");
        if (restoredState.get("indexHintType") != null) {
            // Version 1 stored the enum object itself. Later versions store its name, as saveState
            // writes it, and valueOf turns it back.
            if (restoredState.getVersion() == 1)
                hintType = (IndexHintType)restoredState.get("indexHintType");
            else
                hintType = IndexHintType.valueOf((String)restoredState.get("indexHintType"));

            // older state versions: restore widgets by key and migrate to new state
            if (restoredState.getVersion() <= 2) {
                // Up to version 2, each widget's value sat under its own key in the current
                // section. setLegacyKey reads those values, and the panel is then saved in the new
                // layout.
                setLegacyKey(scanDirectionCombo, "scanDirectionDropDown");
                setLegacyKey(indexNameCombo, "indexNamesDropDown");
                setLegacyKey(specEditor, "indexSpecEditor");
                migrateLegacyState();
            }
            else
                restoreState(restoredState);
        }

        // sync checkbox and composite according to restored parameters
        useHintCheckBox.setSelection(useHint);
        // Also recomputes hintValue from the restored widgets, so getHint is valid right after
        // construction.
        updateEnabledState();
    }

    public IndexHintComposite(Composite parent, int style, Supplier indexNamesSupplier, Runnable updateQueryCodeWidget) {
        super(parent, style);
        this.indexNamesSupplier = indexNamesSupplier;
        this.updateQueryCode = updateQueryCodeWidget;
        // Two columns. Each row adds a radio group and then an input, so each group sits left of
        // its input.
        setLayout(GridLayoutBuilder.create().margins(0, 8).columns(2).build());

        // 'use hint' checkbox
        useHintCheckBox = SwtUtils.createCheckBox(this);
        useHintCheckBox.setText("Use index hint");
        useHintCheckBox.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        // The checkbox spans both columns so it stands above the rows.
        useHintCheckBox.addSelectionListener(new ApplySelectionListener(this));

        // this is the panel that will be disabled when checkbox is unchecked
        conditionsPanel = new Composite(this, SWT.NONE);
        conditionsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        conditionsPanel.setLayout(GridLayoutBuilder.create().margins(20, 5).columns(2).build());

        // 1st row: scan mode
        createScanRow();
        // 2nd row: index name
        createIndexNameRow();
        // 3rd row: index specification document
        createSpecRow();

        // Runs with useHint still false, so every row starts disabled and hintValue stays null.
        updateEnabledState();
    }

    /*----------  getter / setter  ----------*/

    /**
     * Use or unuse the index hint.
     *
     * @param  useHint true or false
     */
    public void setUseIndexHint(boolean useHint) {
        // updateEnabledState recomputes hintValue before the query code and the listeners read it.
        this.useHint = useHint;
        updateEnabledState();
        runUpdateQueryCode();
        fireChanged();
    }

    /**
     * Reads the keys written by saveState, and each one is optional. The index name is only stored
     * here and is applied on the next refreshIndexNames, once the names are loaded.
     */
    void restoreState(StateMap restoredState) {
        // 1st row: get index of collection scan combo
        if (restoredState.get("collectionScanIndex") != null)
            scanDirectionCombo.select((Integer)restoredState.get("collectionScanIndex"));
        // 2nd row: get index name
        if (restoredState.get("indexName") != null)
            indexName = (String)restoredState.get("indexName");
        // 3rd row: get index specification
        if (restoredState.get("indexSpecText") != null)
            specEditor.setText((String)restoredState.get("indexSpecText"));
    }

    /**
     * Restores a widget from a state saved in the older layout, where each widget's value stood
     * under its own key: a combo's selected index or item, an editor's text.
     */
    private void setLegacyKey(Control widget, String key) {
        SavedState legacyState = Stateful.getCurrentSection();
        Object value = legacyState == null ? null : legacyState.get(key);
        if (value == null)
            return;
        if (widget instanceof Combo) {
            Combo combo = (Combo) widget;
            // An Integer is taken as a position. Any other value is matched against the items by
            // its text, and indexOf gives -1 when there is no match.
            combo.select(value instanceof Integer ? (Integer) value : combo.indexOf(value.toString()));
        } else if (widget instanceof CodeEditor) {
            ((CodeEditor) widget).setText(value.toString());
        }
    }

    /**
     * Saves the state restored from the older layout in the current one.
     */
    private void migrateLegacyState() {
        onStateChanged();
    }

    /*----------  creating  panel rows ----------*/

    private void createScanRow() {
        Composite scanGroup = new Composite(conditionsPanel, SWT.NONE);
        scanGroup.setLayout(GridLayoutBuilder.create().build());
        scanGroup.setLayoutData(GridDataBuilder.create().build());
        scanButton = new Button(scanGroup, SWT.RADIO);
        scanButton.setText("Perform collection scan:");
        // Preselected to match the default hintType, COLLECTION_SCAN.
        scanButton.setSelection(true);
        scanButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        scanButton.addSelectionListener(new ScanModeListener(this));

        scanDirectionCombo = (Combo)WidgetFactory2.COMBO.create(conditionsPanel);
        scanDirectionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // initialize with scan directions
        Arrays.stream(ScanDirection.values()).forEach(e -> scanDirectionCombo.add(e.toString()));
        // The first direction is the default, and computeHintValue reads this selection.
        scanDirectionCombo.select(0);
        scanDirectionCombo.addSelectionListener(new ScanDirectionListener(this));
    }

    private void createIndexNameRow() {
        Composite nameGroup = new Composite(conditionsPanel, SWT.NONE);
        nameGroup.setLayout(GridLayoutBuilder.create().build());
        nameGroup.setLayoutData(GridDataBuilder.create().build());
        indexNameButton = new Button(nameGroup, SWT.RADIO);
        indexNameButton.setText("Select index name:");
        indexNameButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).build());
        indexNameButton.addSelectionListener(new IndexNameFilterListener(this));
        indexNameCombo = (Combo)WidgetFactory2.COMBO.create(conditionsPanel);
        indexNameCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The combo must be filled before select(0), or there would be nothing to select.
        refreshIndexNames();
        indexNameCombo.select(0);
        indexNameCombo.addSelectionListener(new IndexNameSelectionAdapter(this));
        indexNameCombo.addMouseListener(new IndexNameMouseAdapter(this));
    }

    private void createSpecRow() {
        Composite specGroup = new Composite(conditionsPanel, SWT.NONE);
        specGroup.setLayout(GridLayoutBuilder.create().build());
        // Height hint of 100 for the spec row. applyLabelWidths keeps the same height for this
        // group.
        specGroup.setLayoutData(GridDataBuilder.create().hint(SWT.DEFAULT, 100).build());
        specButton = new Button(specGroup, SWT.RADIO);
        specButton.setText("Provide index specification:");
        specButton.addSelectionListener(new SpecButtonSelectionAdapter(this));

        specEditor = new CodeEditor(conditionsPanel, SWT.BORDER, CodeLanguage.JAVA_JSON, 6);
        // The text is the placeholder wrapped in braces, so after the comments are stripped it
        // parses as an empty document.
        specEditor.setText("{\n\t" + PLACEHOLDER_SPEC + "\n}");
        specEditor.addModifyListener((ModifyListener)e -> {
            // only react when the document text has actually changed
            String currentSpecText = specEditor.getDocument().get();
            // Ignores modify events that leave the text as it was. The text is stored only after
            // the listeners have run.
            if (!currentSpecText.equals(lastSpecText)) {
                computeHintValue();
                runUpdateQueryCode();
                fireChanged();
                lastSpecText = currentSpecText;
            }
        });
        specEditor.getSourceViewer().getTextWidget().addKeyListener(new FilterKeyListener(this));
    }

    /*----------  index hint logic  ----------*/

    /**
     * Update enabled state of each widget. If the index hint is unused,
     * all widgets of the conditions panel are disabled. If the index hint is used,
     * only the input widget corresponding to the hint type is enabled.
     */
    private void updateEnabledState() {
        // update widgets enabled state
        for (Control child : conditionsPanel.getChildren()) {
            // Radio buttons sit inside their group composites, so the groups' children are toggled
            // here as well. CodeEditor is a composite too, but only the editor itself is toggled.
            if (child instanceof Composite && !(child instanceof CodeEditor)) {
                for (Control subChild : ((Composite)child).getChildren()) {
                    subChild.setEnabled(useHint);
                }
            }
            child.setEnabled(useHint);
        }
        // update selection
        scanButton.setSelection(hintType == IndexHintType.COLLECTION_SCAN);
        // Exactly one radio ends up selected, the one that matches hintType.
        indexNameButton.setSelection(hintType == IndexHintType.INDEX_NAME);
        specButton.setSelection(hintType == IndexHintType.INDEX_SPEC_DOC);

        // update widgets when in use
        updateWidgetStates();
    }

    final void updateWidgetStates() {
        // Narrows the enabling done in updateEnabledState, so only the active row's input stays
        // enabled.
        scanDirectionCombo.setEnabled(useHint && hintType == IndexHintType.COLLECTION_SCAN);
        indexNameCombo.setEnabled(useHint && hintType == IndexHintType.INDEX_NAME);
        specEditor.setEnabled(useHint && hintType == IndexHintType.INDEX_SPEC_DOC);
        computeHintValue();
    }

    /**
     * Reads only the widget of the current hintType, so edits to inactive rows never change
     * hintValue. For example, choosing REVERSE gives {"$natural": -1}.
     */
    final void computeHintValue() {
        BsonValue value = null;
        errorMessage = null;
        if (useHint) {
            switch (hintType) {
                case COLLECTION_SCAN:
                    int comboIndex = scanDirectionCombo.getSelectionIndex();
                    // Assumes the combo has a selection, which createScanRow sets with select(0).
                    ScanDirection scanDirection = ScanDirection.fromString(scanDirectionCombo.getItem(comboIndex));
                    if (scanDirection == ScanDirection.NATURAL)
                        value = new BsonDocument("$natural", new BsonInt32(1));
                    else if (scanDirection == ScanDirection.REVERSE)
                        value = new BsonDocument("$natural", new BsonInt32(-1));
                    // any other direction leaves the value null
                    break;
                case INDEX_NAME:
                    int nameIndex = indexNameCombo.getSelectionIndex();
                    // With no index selected, for example on an empty name list, the value stays
                    // null.
                    if (nameIndex >= 0)
                        value = new BsonString(indexNameCombo.getItem(nameIndex));
                    break;
                case INDEX_SPEC_DOC:
                    // Empty text gives no hint. Text that is not empty but fails to parse leaves
                    // an empty document with errorMessage set.
                    if (!specEditor.getText().isEmpty()) {
                        value = new BsonDocument();
                        try {
                            // Strips each // comment that is followed by a newline. For the
                            // placeholder "{\n\t// Provide …\n\t// describing …\n}" this leaves
                            // "{\n\t\n\t\n}", which parses to {}. A comment on the last line, with
                            // no newline after it, is kept.
                            String spec = specEditor.getText().replaceAll("//.*(?=\\n)", "");
                            value = BsonDocument.parse(spec);
                        } catch (JsonParseException | BSONException e) {
                            errorMessage = e.getMessage();
                        } catch (NumberFormatException e) {
                            errorMessage = "Illegal number: " + e.getMessage();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every branch, so any earlier hintValue is always replaced.
        hintValue = value;
    }

    /**
     * Apply the given index hint and update the widgets. Will throw an exception if the
     * index hint is an index name which not exists in the current selected collection.
     *
     * @param  hint       BsonValue of hint
     * @throws EldaNexException if invalid hint value or an index name that is not in the collection
     */
    public void setHint(BsonValue hint) throws EldaNexException {
        // Each apply method throws before changing anything, so a rejected hint leaves the panel
        // as it was. Unlike setUseIndexHint, this method does not run the change listeners.
        if (hint != null) {
            // restore document type and widget state
            if (hint instanceof BsonString)
                applyIndexName((BsonString)hint);
            else if (hint instanceof BsonDocument) {
                BsonDocument hintDoc = ((BsonDocument)hint);
                if (hintDoc.containsKey("$natural"))
                    applyNatural(hintDoc);
                else applySpecDocument(hintDoc);
            }
            else throw new EldaNexException("The hint must either be an index name or an index specification document.");
            // Any accepted hint switches the hint on and ticks the checkbox.
            useHint = true;
        }
        else {
            useHint = false;
            // updateEnabledState would also leave this null, because useHint is now false.
            hintValue = null;
        }
        // refresh widget state
        useHintCheckBox.setSelection(useHint);
        updateEnabledState();
        runUpdateQueryCode();
    }

    private void applyIndexName(BsonString bsonIndexName) throws EldaNexException {
        // The name is looked up only among the items already loaded. Call refreshIndexNames first
        // if the collection may have changed.
        int i = indexNameCombo.indexOf(bsonIndexName.getValue());
        if (i >= 0) {
            hintType = IndexHintType.INDEX_NAME;
            indexNameCombo.select(i);
        }
        else {
            throw new EldaNexException(String.format("Index with the name \"%s\" does not exist in the current collection.", bsonIndexName.getValue()));
        }
    }

    private void applyNatural(BsonDocument hintDoc) throws EldaNexException {
        BsonValue directionValue = hintDoc.get("$natural");
        if (directionValue instanceof BsonString) {
            try {
                // Numeric strings are accepted. For example, "-1" becomes -1 and selects REVERSE.
                directionValue = new BsonInt64(Long.parseLong(((BsonString)directionValue).getValue()));
            }
            catch (NumberFormatException e) {
                throw new EldaNexException("The value of the \"$natural\" field in the index hint must be an integer.");
            }
        }
        if (directionValue instanceof BsonNumber) {
            hintType = IndexHintType.COLLECTION_SCAN;
            // Zero and positive values select NATURAL, and negative values select REVERSE.
            // Fractional numbers are compared by their longValue.
            int direction = ((BsonNumber)directionValue).longValue() >= 0 ?
                            scanDirectionCombo.indexOf(ScanDirection.NATURAL.toString()) :
                            scanDirectionCombo.indexOf(ScanDirection.REVERSE.toString());
            scanDirectionCombo.select(direction);
        }
        else throw new EldaNexException("The value of the \"$natural\" field in the index hint must be an integer.");
    }

    private void applySpecDocument(BsonDocument bsonSpecDoc) {
        hintType = IndexHintType.INDEX_SPEC_DOC;
        // The document is shown reformatted with the indentation from preferences, not as the
        // caller wrote it.
        specEditor.setText(QueryFormatter.format(bsonSpecDoc.toJson(), AppPreferences.getInstance().getIndentation()));
    }

    /*----------  getter / setter  ----------*/

    public String getError() {
        // Null unless the last recompute failed to parse the specification document.
        return errorMessage;
    }

    public Optional<BsonValue> getHint() {
        // Empty whenever hintValue is null, which includes every case where the hint is off.
        return Optional.ofNullable(hintValue);
    }

    /**
     * Lets the query code widget show the query with the current hint.
     */
    final void runUpdateQueryCode() {
        // The runnable is optional, so a panel built with null simply skips this step.
        if (updateQueryCode != null) {
            updateQueryCode.run();
        }
    }

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    final void fireChanged() {
        // Listeners run on the UI thread of the caller, in the order they were added.
        listeners.forEach(Runnable::run);
    }

    public void setIndexNamesSupplier(Supplier indexNamesSupplier) {
        this.indexNamesSupplier = indexNamesSupplier;
    }

    public void refreshIndexNames() {
        if (indexNamesSupplier != null) {
            // Keeps the previous position unless a restored indexName is found. An out-of-range or
            // missing position falls back to 0. For example, position 3 in a list that shrinks to
            // 2 items selects item 0.
            int selectedIndex = indexNameCombo.getSelectionIndex();
            indexNameCombo.removeAll();
            ((Collection<String>)indexNamesSupplier.get()).forEach(indexNameCombo::add);

            // if index name is set (restored from state), attempt to retrieve select index
            if (indexName != null)
                selectedIndex = indexNameCombo.indexOf(indexName);
            indexNameCombo.select(selectedIndex >= 0 && selectedIndex < indexNameCombo.getItemCount() ? selectedIndex : 0);

            // Reads the widgets rather than the fields, and recomputes only when the index-name
            // row is the active, checked choice.
            if (useHintCheckBox.getSelection() && indexNameButton.getSelection()) {
                computeHintValue();
                runUpdateQueryCode();
                fireChanged();
            }
        }
    }

    /**
     * @return [label width, dropdown width]
     */
    public int[] computeLabelWidths() {
        // widgets[0] is the widest radio group and widgets[1] the widest combo or editor, both by
        // preferred width. Pass the result to applyLabelWidths.
        int[] widths = {0, 0};
        for (Control child : conditionsPanel.getChildren()) {
            if (child instanceof Composite && !(child instanceof Combo) && !(child instanceof CodeEditor)) {
                widths[0] = Math.max(widths[0], child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
            else if (child instanceof Combo || child instanceof CodeEditor) {
                widths[1] = Math.max(widths[1], child.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
            }
        }
        return widths;
    }

    public void applyLabelWidths(int[] widths) {
        for (Control child : conditionsPanel.getChildren()) {
            // Sets the two widths as hints. The spec group keeps its height hint of 100, and the
            // inputs still grab extra horizontal space.
            if (child instanceof Composite && !(child instanceof Combo) && !(child instanceof CodeEditor))
                child.setLayoutData(GridDataBuilder.create().hint(widths[0], child == specButton.getParent() ? 100 : SWT.DEFAULT).build());
            else if (child instanceof Combo || child instanceof CodeEditor)
                child.setLayoutData(GridDataBuilder.create().grab(true, false).hint(widths[1], SWT.DEFAULT).build());
        }
    }

    public static String getSubordinateStateKey() {
        return "indexHintComposite";
    }

    public StateMap saveState() {
        // Writes the keys that restoreState reads. hintType is saved by name, which the StateMap
        // constructor parses with valueOf for versions after 1.
        StateMap state = new StateMap();
        state.put("useIndexHint", useHint);
        state.put("indexHintType", hintType.name());
        state.put("collectionScanIndex", scanDirectionCombo.getSelectionIndex());
        // The name is saved only when a row is selected, so restoreState then leaves indexName
        // unchanged.
        if (indexNameCombo.getSelectionIndex() >= 0)
            state.put("indexName", indexNameCombo.getItem(indexNameCombo.getSelectionIndex()));
        state.put("indexSpecText", specEditor.getText());
        return state;
    }

    /*----------  type converters  ----------*/

    public static void registerConverters(XStream xstream) {
        // Lets XStream write and read IndexHintType under this alias instead of its class name.
        xstream.aliasType("t3.eldanex.gui.cy", IndexHintType.class);
    }

    @Override
    public StatefulFactory getState() {
        // Returns the same map as saveState.
        return saveState();
    }

}
