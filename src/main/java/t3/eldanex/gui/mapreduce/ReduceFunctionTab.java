/*
 * Editor tab for the reduce(key, values) function: a row with a label, info button and "Use
 * reduce" checkbox above a code editor preloaded from a template resource. getInstance restores a
 * saved tab for the owner, or else builds and initializes a new one. The restore constructor
 * reapplies saved controls first and then settings. parseEntries stores validated text under
 * "reduce". createMemento fills a ReduceFunctionTabFactory from it and adds the base settings, and
 * saveState returns that record. Input and output sampling are logged to analytics and then handed
 * to the owner.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.analytics.Analytics;
import t3.utils.preferences.AppPreferences;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public final class ReduceFunctionTab extends ParametersTab implements ShowableTab
{
    protected CodeEditor reduceEditor;

    private static final String tabKey = "ReduceFunctionTab";

    public static ReduceFunctionTab getInstance(MapReduceEditor owner)
    {
        TabContext context = new TabContext("owner", owner);
        ReduceFunctionTab result = Stateful.restore(ReduceFunctionTab.class, context);
        // Null from restore means nothing was saved for this class; only the new tab gets
        // initialize().
        if (result == null)
        {
            result = new ReduceFunctionTab(owner);
            result.initialize();
        }
        return result;
    }

    public ReduceFunctionTab(MapReduceEditor owner)
    {
        super(owner);
        // tabItem is used before buildUi, so the base constructor must already have created it.
        tabItem.setToolTipText("Set the reduce(key, values) function");
        buildUi(this);
    }

    /**
     * Restore path. The UI is built before restoreControls() and loadSettings apply the saved memento.
     */
    ReduceFunctionTab(ReduceFunctionTabFactory tabFactory, TabContext context)
    {
        this(context.<MapReduceEditor>get("owner"));
        restoreControls();
        loadSettings(tabFactory);
    }

    @Override
    public String getTabName()
    {
        return "reduce()";
    }

    protected void buildUi(Composite root)
    {
        // reduce
        Composite checkBoxPanel = new Composite(root, SWT.NONE);
        checkBoxPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Four columns leave room for the label, info button and checkbox on one row.
        checkBoxPanel.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());

        Label labelReduce = new Label(checkBoxPanel, SWT.NONE);
        labelReduce.setText("reduce(key, values) function:");

        SwtUtils.addInfoButton(checkBoxPanel, TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/reduce_function_info.txt"));

        // buildUi makes no setUsedInJob call, so the checkbox keeps whatever state createCheckBox
        // gives it.
        this.createCheckBox(checkBoxPanel, "Use reduce");

        SwtUtils.addSpacer(root);

        // reduce
        reduceEditor = this.createCodeEditor(root);
        reduceEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The template is written with plain setText, and no document listener is attached in this
        // tab.
        reduceEditor.setText(TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/reduce_function_template.txt"));

        // Set focus listener
        reduceEditor.addFocusListener(new ReduceFunctionFocusListener(this));
        // Registered as "reduceFunction" so the base tab can track the editor text for save and
        // restore.
        super.registerControl(reduceEditor, "reduceFunction");
    }

    @Override
    protected List parseEntries(Map entries)
    {
        List errors = new ArrayList(1);

        // A null result from the validator accepts the text under "reduce". Otherwise an error
        // such as "bad" becomes "[reduce()] bad" in the one-element list.
        String error = mainTab.validator.validateReduce(reduceEditor.getText());
        if (error == null)
            entries.put("reduce", reduceEditor.getText());
        else
            errors.add("[" + getTabName() + "] " + error);

        return errors;
    }

    @Override
    public void showInput()
    {
        Analytics.INSTANCE.logExecutedInputToStageInMapReduceScreen("REDUCE", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        // Input is fetched with sampleAndShow, while showOutput uses sample; both pass false.
        mainTab.sampleAndShow("reduce() sample input", false);
    }

    @Override
    public void showOutput()
    {
        Analytics.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("REDUCE", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        mainTab.sample("reduce() sample output", false);
    }

    @Override
    public String getInputLabel()
    {
        return "Sample the data fed into the reduce() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + mainTab.getSampleLimit();
    }

    @Override
    public String getOutputLabel()
    {
        return "Sample the output of the reduce() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + mainTab.getSampleLimit();
    }

    // Overriding for focus
    @Override
    public void onActivated(boolean refresh)
    {
        super.onActivated(refresh);

        // On a refreshing activation, focus goes to the editor even when the checkbox is off.
        if (refresh)
            reduceEditor.getViewer().getControl().setFocus();
    }

    public static String getSubordinateStateKey()
    {
        return "reduceFunctionTab";
    }

    /**
     * parseEntries fills the params first, then saveSettings adds the base settings. A validation
     * error is dropped and leaves "reduce" unset.
     */
    public final ReduceFunctionTabFactory createMemento()
    {
        ReduceFunctionTabFactory memento = new ReduceFunctionTabFactory();
        parseEntries(memento.getParams());
        saveSettings(memento);
        return memento;
    }

    @Override
    public TabState saveState()
    {
        return createMemento();
    }
}
