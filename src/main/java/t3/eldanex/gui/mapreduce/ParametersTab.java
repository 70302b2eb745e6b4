/*
 * Base for the editor's option tabs of a Map-Reduce job that can each be switched in or out of the
 * job. Each tab registers itself by name in the editor's parametersTabs map, closing any earlier
 * tab under that name, and removes itself when its tab item is disposed. The used-in-job flag
 * drives both the check box and the tab title. Its code editors mark the editor dirty on change.
 */
package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.TabState;
import t3.utils.widgets.SwtUtils;

/**
 * The base class for all Map-Reduce main options tabs
 *
 */
public abstract class ParametersTab extends AbstractJobTab {

    /**
     * The parent tab we belong to
     */
    protected MapReduceEditor mainTab;

    /**
     * Whether the tab is used in the job; set through setUsedInJob so the check box and title
     * follow it.
     */
    protected boolean enabled = true;

    /**
     * Whether a new tab of this kind is used in the job; the finalize tab is not.
     */
    protected boolean usedByDefault = true;
    
    /**
     * Null until createCheckBox runs, which is why setUsedInJob checks it first.
     */
    protected Button checkBox;
    

    public ParametersTab(MapReduceEditor mainTab) {
        super(mainTab.tabFolder);
        this.mainTab = mainTab;
        // Replace a previously registered tab of the same name
        if (mainTab.parametersTabs.containsKey(getTabName())) {
            Logger.error("MapReduceTab: " + getTabName() + ": Opening a new tab while the other still exists");
            ParametersTab old = mainTab.parametersTabs.get(getTabName());
            // The old tab is closed before this one is put in the map; when its item's dispose
            // listener calls unregister, remove(name, old) still matches, and the put below then
            // maps the name to this tab.
            old.close();
        }
        mainTab.parametersTabs.put(getTabName(), this);
        // Unregisters when the tab item is disposed, for example through close().
        tabItem.addDisposeListener(e -> unregister());
        // A new tab starts as used, and setUsedInJob also sets its title.
        setUsedInJob(true);
    }


    /**
     * Editors made here get a JobTabFocusListener for this tab and mark the editor dirty on every
     * text change.
     */
    protected CodeEditor createCodeEditor(Composite parent) {
        CodeEditor codeArea = new CodeEditor(parent, SWT.NONE, CodeLanguage.JAVA_JSON, 6);
        codeArea.addListener(new JobTabFocusListener(this));
        codeArea.addListener((ModifyListener) e -> mainTab.markDirty(true));
        return codeArea;
    }


    protected abstract List parseEntries(Map value);


    protected void unregister() {
        // Removes the entry only while it still maps to this tab, so a replaced tab being disposed
        // late cannot drop its successor.
        if (this.mainTab.parametersTabs.remove(getTabName(), this)) {
            Logger.debug(getTabName() + " was removed from the map<String, ParametersTab>");
        }
    }

    /**
     * Updates the flag, the check box when it exists, and the tab title; e.g. false turns the
     * title "map" into "map [disabled]".
     */
    public void setUsedInJob(boolean useInJob) {
        this.enabled = useInJob;
        if (checkBox != null) {
            checkBox.setSelection(useInJob);
        }
        tabItem.setText(getTitle());
    }

    public boolean isUsedInJob() {
        return enabled;
    }

    /**
     * Creates the check box showing the current flag; its toggle listener writes the selection
     * back through setUsedInJob.
     */
    protected Button createCheckBox(Composite parent, String optionName) {
        this.checkBox = SwtUtils.createCheckButton(parent);
        checkBox.setText(optionName);
        checkBox.setSelection(isUsedInJob());
        checkBox.addSelectionListener(new UseInJobToggleListener(this));
        checkBox.addFocusListener(new BaseTabFocusListener(this));
        checkBox.addSelectionListener(new BaseStagesSelectionListener(this));
        return checkBox;
    }

    public abstract String getTabName();


    @Override
    public String getTitle() {
        // A disposed tab gives "(disposed)"; otherwise the name gets " [disabled]" appended when
        // the tab is not used.
        if (isDisposed()) {
            return "(disposed)";
        }
        return getTabName() + (isUsedInJob() ? "" : " [disabled]");
    }


    /**
     * Writes the flag under "useInJob", then the value of every registered widget.
     */
    protected void saveSettings(TabState section) {
        section.put("useInJob", enabled);
        saveControls(section);
    }


    /**
     * The state must hold a Boolean under "useInJob", as saveSettings writes it; only the flag is
     * applied here, not the widget values.
     */
    protected void loadSettings(TabState section) {
        boolean enabled = (Boolean) section.get("useInJob");
        setUsedInJob(enabled);
    }

}
