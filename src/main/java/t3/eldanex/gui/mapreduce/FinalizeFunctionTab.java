/*
 * Editor tab for an optional finalize(key, reducedValue) function in a map-reduce job, laid out as
 * a checkbox row above a code editor preloaded from a template resource. getInstance first tries
 * to restore a saved tab for the owner and builds a fresh one only when nothing comes back. The
 * restore constructor builds the UI and then reapplies the saved control values and settings.
 * parseEntries checks the editor text with the owner's validator and either stores it under
 * "finalize" or returns a prefixed error, and createMemento reuses it to capture state. Input and
 * output sample requests are logged to analytics and then run through the owner.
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

public final class FinalizeFunctionTab extends ParametersTab implements ShowableTab
{
    protected CodeEditor finalizeEditor;

    private static final String tabKey = "FinalizeTab";

    public static FinalizeFunctionTab getInstance(MapReduceEditor owner)
    {
        // The owner goes into the context under the key "owner", which is the key the restore
        // constructor reads back.
        TabContext context = new TabContext("owner", owner);
        FinalizeFunctionTab result = Stateful.restore(FinalizeFunctionTab.class, context);
        // A null result means nothing was restored; only then is a new tab built and initialize()
        // called, so restored tabs skip initialize().
        if (result == null)
        {
            result = new FinalizeFunctionTab(owner);
            result.initialize();
        }
        return result;
    }

    /**
     * buildUi already calls setUsedInJob(false) before usedByDefault is set, so a new tab starts
     * unchecked.
     */
    public FinalizeFunctionTab(MapReduceEditor owner)
    {
        super(owner);
        buildUi(this);
        usedByDefault = false;

        tabItem.setToolTipText("Set the finalize(key, value) function");
    }

    /**
     * Restore path. The public constructor builds the UI first, so the tracked editor exists
     * before restoreControls() and loadSettings apply the saved memento.
     */
    FinalizeFunctionTab(FinalizeTab tabFactory, TabContext context)
    {
        this(context.<MapReduceEditor>get("owner"));
        restoreControls();
        loadSettings(tabFactory);
    }

    /**
     * Copies the function text and then the use-in-job flag from another finalize tab; no other
     * settings are carried over.
     */
    public void copyFrom(FinalizeFunctionTab other)
    {
        finalizeEditor.setText(other.finalizeEditor.getText());

        setUsedInJob(other.isUsedInJob());
    }

    @Override
    public String getTabName()
    {
        return "finalize()";
    }

    /**
     * Builds a four-column panel for the label, info button and checkbox, then a spacer, then the
     * code editor, which takes the remaining space.
     */
    protected void buildUi(Composite root)
    {
        // finalize
        Composite checkBoxPanel = new Composite(root, SWT.NONE);
        checkBoxPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        checkBoxPanel.setLayout(GridLayoutBuilder.create().columns(4).margins(5, 5).build());

        Label labelFinalize = new Label(checkBoxPanel, SWT.NONE);
        labelFinalize.setText("finalize(key, reducedValue) function:");

        SwtUtils.addInfoButton(checkBoxPanel, TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/finalize_function_info.txt"));

        this.createCheckBox(checkBoxPanel, "Use finalize");
        setUsedInJob(false);

        SwtUtils.addSpacer(root);

        // finalize
        finalizeEditor = this.createCodeEditor(root);
        finalizeEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // Uses setFunctionText rather than setText on the editor, so refreshText also runs on the
        // loaded template.
        setFunctionText(TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/finalize_function_template.txt"));

        // The listener is attached after the template is loaded, so loading the template does not
        // trigger it; later edits do.
        finalizeEditor.getDocument().addDocumentListener(new FinalizeDocumentListener(this));

        // Set focus listener
        finalizeEditor.addFocusListener(new OutputStagesFocusAdapter(this));
        // Registers the editor with the base tab under "finalizeFunction", the name its value is
        // tracked by for save and restore.
        super.registerControl(finalizeEditor, "finalizeFunction");
    }

    public void setFunctionText(String function)
    {
        finalizeEditor.setText(function);
        refreshText();
    }

    @Override
    protected List parseEntries(Map entries)
    {
        // Holds at most one message, because only the finalize text is checked.
        List errors = new ArrayList(1);

        // A null result from the validator means the text passed, and the text is stored under
        // "finalize". Otherwise an error such as "x" is returned as "[finalize()] x" and nothing
        // is stored.
        String error = mainTab.validator.validateFinalize(finalizeEditor.getText());
        if (error == null)
            entries.put("finalize", finalizeEditor.getText());
        else
            errors.add("[" + getTabName() + "] " + error);

        return errors;
    }

    @Override
    public void showInput()
    {
        // Logs the stage name, the owner's running flag and the session key from preferences as a
        // string.
        Analytics.INSTANCE.logExecutedInputToStageInMapReduceScreen("FINALIZE", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        // showOutput makes the same sample call on the owner, but with true instead of false.
        mainTab.sample("finalize() sample input", false);
    }

    @Override
    public void showOutput()
    {
        Analytics.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("FINALIZE", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        mainTab.sample("finalize() sample output", true);
    }

    @Override
    public String getInputLabel()
    {
        // The limit is read from the owner on every call, so the label follows any change to it.
        return "Sample input to the finalize() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + mainTab.getSampleLimit();
    }

    @Override
    public String getOutputLabel()
    {
        return "Sample output of the finalize() function.\n\nA custom map-reduce job will be submitted to the server with a limit of " + mainTab.getSampleLimit();
    }

    /**
     * Called from setFunctionText and, through FinalizeDocumentListener, after every edit. It
     * works on the trimmed editor text, so whitespace-only text counts as empty.
     */
    public void refreshText()
    {
        StringBuilder text = new StringBuilder();

        String finalize = finalizeEditor.getText().trim();
        if (!finalize.isEmpty())
            text.append(finalize);
    }

    // Overriding for focus
    @Override
    public void onActivated(boolean refresh)
    {
        super.onActivated(refresh);

        // Focus moves only on a refreshing activation. It goes into the editor when the tab is in
        // use, and onto the checkbox otherwise.
        if (refresh)
        {
            if (isUsedInJob())
                finalizeEditor.getViewer().getControl().setFocus();
            else
                checkBox.setFocus();
        }
    }

    public static String getSubordinateStateKey()
    {
        return "finalizeTab";
    }

    /**
     * parseEntries fills the memento's params with the function text when it validates, then
     * saveSettings adds the base tab's settings. The error list is dropped, so text that fails
     * validation is simply absent from the memento.
     */
    public final FinalizeTab createMemento()
    {
        FinalizeTab memento = new FinalizeTab();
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
