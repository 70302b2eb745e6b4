package app.eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Editor of a collation document: one combo per collation field (ComboSelector) in a form view,
 * and a JSON view of the same document that is applied from the toolbar.
 */
public class CollationEditor extends Composite {

    /** The view shown by new panes: the last one chosen in any pane (true for the JSON view). */
    private static boolean jsonViewChosen;

    /** The collation as last loaded; the combos select the entries that hold these values. */
    final Map<String, Object> values = new HashMap<>();
    /** The collation as edited; getCollation returns it. */
    final Map<String, Object> options = new LinkedHashMap<>();
    /** Resync each combo with values. */
    final List<Runnable> updateListeners = new ArrayList<>();
    private final List<Consumer<Optional>> changeListeners = new ArrayList<>();
    private final List<ComboSelector> selectors = new ArrayList<>();
    /** The entries (name to value) of each field's combo, by field. */
    private final Map<String, Map<String, Object>> entriesByKey = new HashMap<>();

    final ToolItem viewSelector;
    /** True while the JSON view is shown. */
    boolean jsonViewShown;
    private final ToolItem applyItem;
    private final Composite views;
    private final Composite form;
    private final Text jsonText;
    private boolean editable = true;

    public CollationEditor(Composite parent, int style) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().numColumns(1).margins(0, 0).build());
        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        viewSelector = new ToolItem(toolBar, SWT.CHECK);
        viewSelector.setText("JSON");
        viewSelector.addSelectionListener(new ViewSelectionListener(this));
        applyItem = new ToolItem(toolBar, SWT.PUSH);
        applyItem.setText("Apply JSON");
        applyItem.addSelectionListener(new PaneRunListener(this));

        views = new Composite(this, SWT.NONE);
        views.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        views.setLayout(new StackLayout());
        form = new Composite(views, SWT.NONE);
        form.setLayout(GridLayoutBuilder.create().numColumns(2).build());
        addSelector("Locale:", "locale", locales());
        addSelector("Strength:", "strength", entries("", "", "1 (primary)", 1, "2 (secondary)", 2, "3 (tertiary)", 3, "4 (quaternary)", 4, "5 (identical)", 5));
        addSelector("Case level:", "caseLevel", entries("", "", "true", true, "false", false));
        addSelector("Case first:", "caseFirst", entries("", "", "upper", "upper", "lower", "lower", "off", "off"));
        addSelector("Numeric ordering:", "numericOrdering", entries("", "", "true", true, "false", false));
        addSelector("Alternate:", "alternate", entries("", "", "non-ignorable", "non-ignorable", "shifted", "shifted"));
        addSelector("Max variable:", "maxVariable", entries("", "", "punct", "punct", "space", "space"));
        addSelector("Normalization:", "normalization", entries("", "", "true", true, "false", false));
        addSelector("Backwards:", "backwards", entries("", "", "true", true, "false", false));
        jsonText = new Text(views, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);

        jsonViewShown = jsonViewChosen;
        viewSelector.setSelection(jsonViewShown);
        applyView();
        updateToolbar();
        updateState();
    }

    /**
     * A pane under parent holding collation, or an empty one when collation is null.
     */
    public static CollationEditor create(Composite parent, int style, Document collation) {
        CollationEditor pane = new CollationEditor(parent, style);
        pane.setCollation(collation);
        return pane;
    }

    private void addSelector(String label, String key, Map<String, Object> entries) {
        entriesByKey.put(key, entries);
        selectors.add(new ComboSelector(this, form, label, key, entries, key));
    }

    private static Map<String, Object> entries(Object... namesAndValues) {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            entries.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return entries;
    }

    private static Map<String, Object> locales() {
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("", "");
        for (String locale : new String[] { "simple", "ar", "bn", "cs", "da", "de", "el", "en", "en_US", "en_US_POSIX", "es", "fa",
                "fi", "fr", "fr_CA", "he", "hi", "hu", "id", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sk", "sv", "th",
                "tr", "uk", "vi", "zh", "zh_Hant" }) {
            entries.put(locale, locale);
        }
        return entries;
    }

    public void addChangeListener(Consumer<Optional> listener) {
        changeListeners.add(listener);
    }

    /**
     * Loads collation (null for none) into the combos and the JSON view.
     */
    public void setCollation(Document collation) {
        values.clear();
        if (collation != null) {
            values.putAll(collation);
        }
        options.clear();
        options.putAll(values);
        // A value the combo does not offer (a locale not listed) is added to it, so it is kept.
        for (ComboSelector selector : selectors) {
            Object value = values.get(selector.key);
            Map<String, Object> entries = entriesByKey.get(selector.key);
            if (value != null && !entries.containsValue(value)) {
                entries.put(String.valueOf(value), value);
                selector.combo.add(String.valueOf(value));
            }
        }
        updateListeners.forEach(Runnable::run);
        refreshOptions();
        updateState();
    }

    /**
     * The edited collation, empty when no field is set.
     */
    public Optional getCollation() {
        return options.isEmpty() ? Optional.empty() : Optional.of(new Document(options));
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        jsonText.setEditable(editable);
        updateToolbar();
        updateState();
    }

    public void disableEditing() {
        setEditable(false);
    }

    void fireChanged() {
        Optional collation = getCollation();
        changeListeners.forEach(listener -> listener.accept(collation));
    }

    /** Shows the edited collation in the JSON view. */
    void refreshOptions() {
        jsonText.setText(options.isEmpty() ? "" : new Document(options).toJson(JsonWriterSettings.builder().indent(true).build()));
    }

    /** The other fields of a collation apply only to a locale, so they are enabled once one is chosen. */
    void updateState() {
        boolean hasLocale = options.containsKey("locale");
        for (ComboSelector selector : selectors) {
            selector.setEnabled(editable && ("locale".equals(selector.key) || hasLocale));
        }
    }

    /** A combo of the form got the focus: the JSON view is brought in line with the form. */
    void activate() {
        refreshOptions();
    }

    void applyView() {
        ((StackLayout) views.getLayout()).topControl = jsonViewShown ? jsonText : form;
    }

    void updateLayout() {
        views.layout(true, true);
        layout(true, true);
    }

    void updateToolbar() {
        applyItem.setEnabled(jsonViewShown && editable);
    }

    void saveState() {
        jsonViewChosen = jsonViewShown;
    }

    /**
     * Applies the JSON view to the collation; invalid JSON is reported and leaves it unchanged.
     */
    void execute() {
        Document collation;
        try {
            collation = jsonText.getText().isBlank() ? null : Document.parse(jsonText.getText());
        } catch (JsonParseException e) {
            DialogUtils.showInfo(getShell(), "JSON Validation", "Collation contains invalid JSON:\n\n" + e.getMessage());
            return;
        }
        setCollation(collation);
        fireChanged();
    }
}
