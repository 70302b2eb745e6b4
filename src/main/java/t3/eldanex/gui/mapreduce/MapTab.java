/*
 * Editor tab for the job's map() function: a label and info button above a code editor preloaded
 * from a template resource, with no use-in-job checkbox. getInstance restores a saved tab for the
 * owner when one exists, and otherwise builds and initializes a fresh one. parseEntries writes
 * validated map text under "map", and createMemento uses it to capture state. Showing input is
 * handed to the owner's data input tab, because the map stage reads what that tab yields. Showing
 * output runs a sample through the owner.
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

public final class MapTab extends ParametersTab implements ShowableTab
{
    protected CodeEditor mapEditor;

    private static final String tabKey = "MapFunctionTab";

    public static MapTab getInstance(MapReduceEditor owner)
    {
        TabContext context = new TabContext("owner", owner);
        MapTab result = Stateful.restore(MapTab.class, context);
        // Null means no saved tab was restored; only a freshly built tab gets initialize().
        if (result == null)
        {
            result = new MapTab(owner);
            result.initialize();
        }
        return result;
    }

    public MapTab(MapReduceEditor owner)
    {
        super(owner);
        // The tooltip is set on the base tab's item before buildUi runs, so super(owner) must
        // already have created tabItem.
        tabItem.setToolTipText("Set the map() function");
        buildUi(this);
    }

    /**
     * Restore path: the owner constructor builds the UI, then restoreControls() sets the saved values.
     */
    MapTab(MapFunctionTab tabFactory, TabContext context)
    {
        this(context.<MapReduceEditor>get("owner"));
        restoreControls();
    }

    @Override
    public String getTabName()
    {
        return "map()";
    }

    protected void buildUi(Composite root)
    {
        // map
        Composite checkBoxPanel = new Composite(root, SWT.NONE);
        checkBoxPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Two columns hold the label and the info button on one row.
        checkBoxPanel.setLayout(GridLayoutBuilder.create().columns(2).margins(5, 5).build());

        Label labelMap = new Label(checkBoxPanel, SWT.NONE);
        labelMap.setText("map() function:");

        SwtUtils.addInfoButton(checkBoxPanel, TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/map_function_info.txt"));

        SwtUtils.addSpacer(root);

        mapEditor = this.createCodeEditor(root);
        mapEditor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The template is set with plain setText. This tab attaches no document listener, so
        // nothing is refreshed on edits.
        mapEditor.setText(TextUtils.readResource(MapReduceEditor.class, "/t3/eldanex/infotext/map_function_template.txt"));

        // Set focus listener
        mapEditor.addFocusListener(new DefaultStagesFocusAdapter(this));
        // Registered under "mapFunction" so the base tab tracks the editor's text for save and
        // restore.
        super.registerControl(mapEditor, "mapFunction");
    }

    @Override
    protected List parseEntries(Map entries)
    {
        List errors = new ArrayList(1);

        // A null validator result accepts the text and stores it under "map". Any other string
        // becomes one error such as "[map()] msg", and the key is left unset.
        String error = mainTab.validator.validateMap(mapEditor.getText());
        if (error == null)
            entries.put("map", mapEditor.getText());
        else
            errors.add("[" + getTabName() + "] " + error);

        return errors;
    }

    @Override
    public void showInput()
    {
        Analytics.INSTANCE.logExecutedInputToStageInMapReduceScreen("MAP", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        // The tab is looked up by class on the owner. A null result means there is no data input
        // tab, and the request is dropped after logging.
        InputTab inputTab = (InputTab) mainTab.getTab(InputTab.class);
        if (inputTab == null)
            return;
        // When the input tab is in use, its output is what map() receives, so that output is
        // shown; when it is not, the tab's input is shown instead.
        if (inputTab.isUsedInJob())
            inputTab.showOutput();
        else
            inputTab.showInput();
    }

    @Override
    public void showOutput()
    {
        // Logs the MAP stage with the owner's running flag before asking the owner to sample and
        // show.
        Analytics.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("MAP", mainTab.running, AppPreferences.getInstance().getSessionKey().toString());
        mainTab.sampleAndShow("map() sample output", true);
    }

    @Override
    public String getOutputLabel()
    {
        return "Sample the output of the map() function per document input.\n\nA custom map-reduce job will be submitted to the server with a limit of " + mainTab.getSampleLimit();
    }

    @Override
    public String getInputLabel()
    {
        // Makes the same choice as showInput so the label matches what will be shown: the
        // interface default when there is no input tab, fixed text when the tab is in use, and
        // otherwise the input tab's own input label.
        InputTab inputTab = (InputTab) mainTab.getTab(InputTab.class);
        if (inputTab == null)
            return ShowableTab.super.getInputLabel();
        if (inputTab.isUsedInJob())
            return "Show the documents that will be processed by the map function";
        else
            return inputTab.getInputLabel();
    }

    // Overriding for focus
    @Override
    public void onActivated(boolean refresh)
    {
        super.onActivated(refresh);

        // A refreshing activation always puts focus in the editor's control, since this tab has no
        // checkbox.
        if (refresh)
            mapEditor.getViewer().getControl().setFocus();
    }

    public static String getSubordinateStateKey()
    {
        return "mapFunctionTab";
    }

    /**
     * parseEntries is the only thing that fills the memento, so it holds the map text only when it
     * validates; the error list is discarded.
     */
    public final MapFunctionTab createMemento()
    {
        MapFunctionTab memento = new MapFunctionTab();
        parseEntries(memento.getParams());
        return memento;
    }

    @Override
    public TabState saveState()
    {
        return createMemento();
    }
}
