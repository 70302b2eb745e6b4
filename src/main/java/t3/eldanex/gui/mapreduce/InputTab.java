/*
 * Input stage of the map-reduce editor: three text fields hold an optional query filter, sort
 * document and document limit that narrow the collection fed to the job. getInstance first tries
 * to restore a saved tab through Stateful and builds and initializes a fresh one only when nothing
 * comes back. parseEntries checks the fields into a map plus a list of error messages; buildQuery
 * turns that map into a FindQuery, and createState stores the same map with the tab settings.
 * showInput opens a results view on the whole collection, showOutput one on the filtered query.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import app.utils.ToolUtils;
import t3.utils.analytics.Analytics;
import app.utils.docsview.LiveCollectionView;
import t3.utils.json.JsonParseException2;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.preferences.AppPreferences;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Input query, sort and limit settings.
 */
public final class InputTab extends ParametersTab implements ShowableTab {

    // {{ ATTRIBUTES
    protected Text queryText;
    protected Text sortText;
    protected Text limitText;


    /**
     * One listener shared by all three fields, so an edit in any of them rebuilds the summary.
     */
    protected ModifyListener refreshListener = e -> refreshSummary();
    // }}

    public static InputTab getInstance(MapReduceEditor owner, String query, String sort, String limit) {
        // The state-based constructor below reads only "owner" from a context like this one; the
        // other keys carry the initial field values.
        TabContext context = new TabContext("owner", owner, "query", query, "sort", sort, "limit", limit);
        InputTab instance = (InputTab)Stateful.restore(InputTab.class, context);
        // A null result means no saved tab was restored, so a new one is built from the given
        // strings and initialized here; a restored tab does not go through initialize in this
        // method.
        if (instance == null) {
            instance = new InputTab(owner, query, sort, limit);
            instance.initialize();
        }
        return instance;
    }

    public InputTab(MapReduceEditor owner, String query, String sort, String limit) {
        super(owner);
        tabItem.setToolTipText("Query/Sort/Limit (configure && optimize input data)");
        // buildUi must run before the setters, because they write into the Text widgets it
        // creates; null arguments leave its defaults "{ }", "{ }" and "".
        buildUi(this);
        setQuery(query);
        setSort(sort);
        setLimit(limit);
    }

    // state.Stateful

    private static final String TYPE_NAME = "DataInTab";

    /**
     * Builds the default UI for the owner first, then restoreControls and loadSettings put the
     * saved values into the widgets that now exist.
     */
    InputTab(DataInTabFactory state, TabContext context) {
        this((MapReduceEditor)context.get("owner"));
        restoreControls();
        loadSettings(state);
    }

    /**
     * No initial values, so every field keeps the default that buildUi gave it.
     */
    public InputTab(MapReduceEditor owner) {
        this(owner, null, null, null);
    }

    // }}

    // ShowableTab

    protected CursorQuery buildQuery() throws Exception {
        // The query always targets the mainTab's current connection, database and collection, and
        // the fields are parsed again here so the query matches their text at this moment.
        FindQuery combinedQuery = FindQuery.forConnection(mainTab.getConnection(), mainTab.getDatabaseName(), mainTab.getCollectionName());

        // validate entries
        Map<String, Object> entries = new HashMap();
        // Any validation error stops the build, with all messages joined one per line; a bad query
        // plus a limit of 0 gives a two-line message.
        List errors = parseEntries(entries);
        if (!errors.isEmpty()) {
            throw new Exception(String.join("\n", errors));
        }
        // query?
        String query = Strings.nullToEmpty(TextUtils.asString(entries.get("query"))).trim();
        try {
            combinedQuery.setFilterJson(query);
        } catch (JsonParseException2 ex) {
            // The parser's own message is dropped; the user only learns which field failed.
            throw new Exception("Invalid query string");
        }
        // sort?
        String sort = Strings.nullToEmpty(TextUtils.asString(entries.get("sort"))).trim();
        if (!sort.isEmpty()) {
            try {
                combinedQuery.setSortJson(sort);
            } catch (JsonParseException2 ex) {
                throw new Exception("Invalid sort string");
            }
        }
        // limit?
        int limit = (int)entries.getOrDefault("limit", 0);
        combinedQuery.setLimit(limit);

        return combinedQuery;
    }

    @Override
    public void showInput() {
        // Logs the request together with whether the job has run and the current view mode.
        Analytics.INSTANCE.logExecutedInputToStageInMapReduceScreen("DATA_IN", mainTab.executed, AppPreferences.getInstance().getViewMode().toString());

        final LiveCollectionView lview = mainTab.openResultsView("Input collection");
        lview.setCollectionName(mainTab.getCollectionName());
        try {
            // The field values play no part here: a bare query on the collection shows all of its
            // documents.
            FindQuery q = FindQuery.forConnection(mainTab.getConnection(), mainTab.getDatabaseName(), mainTab.getCollectionName());
            lview.loadView(mainTab.getConnection(), q);
        } catch (Exception ex) {
            // Failures are logged at debug level and shown to the user instead of being thrown.
            Logger.debug(ex);
            mainTab.showError(ex.getMessage());
        }
    }

    @Override
    public void showOutput() {
        Analytics.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("DATA_IN", mainTab.executed, AppPreferences.getInstance().getViewMode().toString());

        // Before the first run the run tool item is highlighted; the filtered data is shown either
        // way.
        if (!mainTab.executed) {
            ToolUtils.highlight(mainTab.runToolItem);
        }

        final LiveCollectionView lview = mainTab.openResultsView("Filtered input data");
        lview.setCollectionName(mainTab.getCollectionName());
        try {
            // buildQuery throws on invalid fields, and that message ends up in showError.
            final CursorQuery q = buildQuery();
            lview.loadView(mainTab.getConnection(), q);
        } catch (Exception ex) {
            Logger.debug(ex);
            mainTab.showError(ex.getMessage());
        }
    }

    @Override
    public String getInputLabel() {
        return "Show input collection";
    }

    @Override
    public String getOutputLabel() {
        return "Show filtered input data";
    }

    @Override
    public String getTabName() {
        return "Input data";
    }
    // }}

    // UI

    protected void buildUi(final Composite parent) {
        // Four columns: a label, a text field spanning two, and an info icon; the checkbox row
        // spans all four.
        Composite cmp = new Composite(parent, SWT.NONE);
        cmp.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        cmp.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());

        Composite chkcmp = new Composite(cmp, SWT.NONE);
        chkcmp.setLayout(GridLayoutBuilder.create().build());
        chkcmp.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        createCheckBox(chkcmp, "Use filter/sort/limit");
        // query text
        new Label(cmp, SWT.NONE).setText("Query:");
        this.queryText = new Text(cmp, SWT.BORDER);
        this.queryText.setText("{ }");
        this.queryText.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(cmp, "Optional. Filter the data that will be part of this map-reduce job");
        // sort text
        new Label(cmp, SWT.NONE).setText("Sort:");
        this.sortText = new Text(cmp, SWT.BORDER);
        this.sortText.setText("{ }");
        this.sortText.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        SwtUtils.addInfoIcon(cmp, "Optional. Sort the data before they are fed to this map-reduce job. Must be in an existing index for this collection. Will only affect performance.");
        // limit text
        new Label(cmp, SWT.NONE).setText("Limit:");
        this.limitText = new Text(cmp, SWT.BORDER);
        this.limitText.setText("");
        this.limitText.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        SwtUtils.addInfoIcon(cmp, "Optional. Specifies a maximum number of documents for the input into the map function. Leave it blank to use all documents.");

        // Shortcuts
        ShortcutTable table = new ShortcutTable();
        // The run-query shortcut in any of the three fields does the same as showOutput.
        table.createForBinding(CommandId.COLLECTION_RUN_QUERY).bindRunnable(this::showOutput);
        KeyListener keyListener = ShortcutListeners.keyListener(table);
        queryText.addKeyListener(keyListener);
        sortText.addKeyListener(keyListener);
        limitText.addKeyListener(keyListener);

        // Every edit both refreshes the summary and marks the editor dirty, through two separate
        // modify listeners on each field.
        queryText.addModifyListener(refreshListener);
        sortText.addModifyListener(refreshListener);
        limitText.addModifyListener(refreshListener);

        ModifyListener listener = e -> mainTab.setDirty(true);
        queryText.addModifyListener(listener);
        sortText.addModifyListener(listener);
        limitText.addModifyListener(listener);

        InputStagesFocusAdapter focusListener = new InputStagesFocusAdapter(this);
        queryText.addFocusListener(focusListener);
        sortText.addFocusListener(focusListener);
        limitText.addFocusListener(focusListener);

        // The keys are the same ones that parseEntries uses for its entries.
        this.registerControl(this.queryText, "query");
        this.registerControl(this.sortText, "sort");
        this.registerControl(this.limitText, "limit");

        // Called once by hand, because the default texts were set before the modify listeners were
        // attached.
        refreshSummary();
    }

    /**
     * A null argument leaves the field unchanged. A non-null one fires the modify listeners, so
     * calling this from the constructor also marks the editor dirty.
     */
    public void setQuery(String query) {
        if (query != null) {
            this.queryText.setText(query);
        }
    }

    public void setSort(String sort) {
        if (sort != null) {
            this.sortText.setText(sort);
        }
    }

    public void setLimit(String limit) {
        if (limit != null) {
            this.limitText.setText(limit);
        }
    }

    /**
     * Query and sort are taken untrimmed and the limit trimmed, with sections separated by a blank
     * line; the defaults give "Query: { }\n\nSort: { }".
     */
    public void refreshSummary() {
        StringBuilder sb = new StringBuilder();
        // query
        String qq = queryText.getText();
        if (!qq.isEmpty()) {
            sb.append("Query: ");
            sb.append(qq);
        }
        // sort
        String ss = sortText.getText();
        if (!ss.isEmpty()) {
            sb.append("\n\nSort: ");
            sb.append(ss);
        }
        // limit
        String ll = limitText.getText().trim();
        if (!ll.isEmpty()) {
            sb.append("\n\nLimit: ");
            sb.append(ll);
        }
    }

    @Override
    public void onActivated(boolean yes_) {
        super.onActivated(yes_);
        if (yes_) {
            if (isUsedInJob()) {
                this.queryText.setFocus();
            } else {
                this.checkBox.setFocus();
            }
        }
    }

    @Override
    protected List parseEntries(Map entries) {
        List errors = new ArrayList(3);
        // query
        String text = queryText.getText();
        if (!text.isEmpty()) {
            // The validator returns null for valid JSON and an error message otherwise.
            final String err = mainTab.jsonValidator.validate(text);
            if (err == null) {
                entries.put("query", text);
            } else {
                errors.add("["+ getTabName() +"] Query: "+ err);
            }
        }
        // sort
        String sort = sortText.getText().trim();
        if (!sort.isEmpty()) {
            final String err = mainTab.jsonValidator.validate(sort);
            if (err == null) {
                entries.put("sort", sort);
            } else {
                errors.add("["+ getTabName() +"] Sort: "+ err);
            }
        }
        // limit
        if (!this.limitText.getText().trim().isEmpty()) {
            try {
                // Integer.decode also accepts hex and octal prefixes, so "0x10" gives 16 and "010"
                // gives 8; values outside the int range throw NumberFormatException like any other
                // bad text.
                Integer limit = Integer.decode(this.limitText.getText().trim());
                if (limit > 0) {
                    entries.put("limit", limit);
                } else {
                    errors.add("["+ getTabName() +"] Limit: Must be greater than 0");
                }
            } catch (NumberFormatException ex) {
                errors.add("["+ getTabName() +"] Limit: Cannot parse number out of '"+ this.limitText.getText() +"'");
            }
        }
        return errors;
    }

    public static String getSubordinateStateKey() {
        return "dataInTab";
    }

    public final DataInTabFactory createState() {
        DataInTabFactory m = new DataInTabFactory();
        // Fields that fail validation are not stored, and the error list is not used here.
        this.parseEntries(m.getParams());
        saveSettings(m);
        return m;
    }

    @Override
    public SavedState saveState() {
        return createState();
    }

    // }}
}
