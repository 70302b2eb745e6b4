/*
 * Global scope stage of the map-reduce editor: a code editor holds a JSON scope document, starting
 * from a bundled template, and the stage is off until its checkbox is ticked. getInstance restores
 * a saved tab or builds and initializes a new one; the state constructor rebuilds the default UI
 * and then reloads saved controls and settings. parseEntries checks the text into the "scope"
 * entry, and createState stores that entry with the tab settings in a ScopeTabState.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;

/**
 * Global scope shared by all functions.
 *
 */
public final class ScopeTab extends ParametersTab {

    // {{ ATTRIBUTES

    protected CodeEditor scopeText;

    // }}

    public static ScopeTab getInstance(MapReduceEditor owner) {
        TabContext context = new TabContext("owner", owner);
        ScopeTab instance = (ScopeTab)Stateful.restore(ScopeTab.class, context);
        // A null result means nothing was restored, so a new tab is built and initialized; a
        // restored tab skips initialize here.
        if (instance == null) {
            instance = new ScopeTab(owner);
            instance.initialize();
        }
        return instance;
    }

    public ScopeTab(MapReduceEditor owner) {
        super(owner);
        // The UI is built before enabled is cleared.
        buildUi(this);
        enabled = false;

        tabItem.setToolTipText("Set a global scope for all functions");
    }


    // state.Stateful

    private static final String TYPE_NAME = "ScopeTab";

    ScopeTab(ScopeTabState state, TabContext context) {
        // Builds the default UI for the owner first, so restoreControls and loadSettings have
        // widgets to fill.
        this((MapReduceEditor)context.get("owner"));
        restoreControls();
        loadSettings(state);
    }

    @Override
    public String getTabName() {
        return "Global scope";
    }

    // }}

    // {{ INIT

    protected void buildUi(final Composite parent) {
        Composite cmp = new Composite(parent, SWT.NONE);
        cmp.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        cmp.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());
        // toggle checkbox
        new Label(cmp, SWT.NONE).setText("Set scope parameter:");
        // The help text for the info icon is loaded from a bundled resource.
        SwtUtils.addInfoIcon(cmp, TextUtils.loadResource(MapReduceEditor.class, "/t3/eldanex/infotext/scope_info.txt"));
        createCheckBox(cmp, "Use scope");
        // The scope starts outside the job, so onActivated focuses the checkbox until the user
        // ticks it.
        setUsedInJob(false);
        // user code | system template
        SwtUtils.addSeparator(parent);
        scopeText = createCodeEditor(parent);
        scopeText.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The template is set before the document and focus listeners are attached, so loading it
        // triggers neither of them.
        setScopeText(TextUtils.loadResource(MapReduceEditor.class, "/t3/eldanex/infotext/scope_template.txt"));
        scopeText.getDocument().addDocumentListener(new FunctionDocumentListener(this));
        scopeText.addEditorFocusListener(new FocusStagesListener(this));
        // The control key "scopeJson" differs from the "scope" key that parseEntries writes.
        registerControl(scopeText, "scopeJson");
    }

    // }}


    // {{ PUBLIC

    @Override
    protected List parseEntries(Map entries) {
        // Unlike InputTab, the text goes to the validator even when empty, and the result is at
        // most one error; the whole untrimmed text is stored.
        List errors = new ArrayList(1);
        // scope
        String text = scopeText.getText();
        String err = mainTab.jsonValidator.validate(text);
        if (err == null) {
            entries.put("scope", scopeText.getText());
        } else {
            errors.add("["+ getTabName() +"] "+ err);
        }
        return errors;
    }

    public void refreshSummary() {
        // Builds the summary from the trimmed code, and only when it is not blank.
        StringBuilder sb = new StringBuilder();

        // code
        String scope= scopeText.getText().trim();
        if (!scope.isEmpty()) {
            sb.append(scope);
        }
    }

    /**
     * The summary is rebuilt directly, because during buildUi the document listener is not
     * attached yet.
     */
    public void setScopeText(String scopeJson) {
        this.scopeText.setText(scopeJson);
        refreshSummary();
    }

    @Override
    public void onActivated(boolean yes_) {
        super.onActivated(yes_);
        if (yes_) {
            if (isUsedInJob()) {
                scopeText.getViewer().getControl().setFocus();
            } else {
                this.checkBox.setFocus();
            }
        }
    }

    public static String getSubordinateStateKey() {
        return "scopeTab";
    }

    public final ScopeTabState createState() {
        ScopeTabState m = new ScopeTabState();
        // An invalid scope is not stored in the params, and the error list is not used here.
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
