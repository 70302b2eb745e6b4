package t3.eldanex.gui.mapreduce;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import t3.utils.editor.code.CodeEditor;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabState;

import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.AbstractTabContent;

/**
 * The base class for all tabs of a MapReduceTab
 *
 */
public abstract class AbstractJobTab extends AbstractTabContent {

    protected CTabItem tabItem;

    /** The option widgets and code editors whose values go into the tab's state, by state key. */
    private final Map<String, Object> registeredControls = new LinkedHashMap<>();


    /**
     * Each tab creates and owns its own CTabItem. getTitle is called here, before any subclass
     * field initializers have run.
     */
    public AbstractJobTab(ControlTabFolder parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.createDefault().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tabItem = SwtUtils.createTabItem(parent, SWT.NONE);
        // No close button on the item; tabs are closed only through close().
        tabItem.setShowClose(false);
        tabItem.setControl(this);
        tabItem.setText(getTitle());
    }

    public void onActivated(boolean active) {
    }

    public void close() {
        // Disposing the item fires its dispose listeners; ParametersTab uses one to unregister
        // itself.
        tabItem.dispose();
    }
    
    public abstract String getTitle();

    /**
     * Saves the value of the widget (a button, combo, text or code editor) with the tab's state
     * under the key (see {@link #saveControls}); a restored tab gets it back in
     * {@link #restoreControls()}.
     */
    protected void registerControl(Object control, String key) {
        registeredControls.put(key, control);
    }

    /** Writes the values of the registered widgets into the state. */
    protected void saveControls(TabState state) {
        registeredControls.forEach((key, control) -> {
            if (control instanceof Button) {
                state.put(key, ((Button) control).getSelection());
            } else if (control instanceof Combo) {
                state.put(key, ((Combo) control).getText());
            } else if (control instanceof Text) {
                state.put(key, ((Text) control).getText());
            } else if (control instanceof CodeEditor) {
                state.put(key, ((CodeEditor) control).getText());
            }
        });
    }

    /**
     * Sets the registered widgets to the values of the state being restored; widgets without a
     * saved value keep theirs. Outside a restore nothing changes.
     */
    protected void restoreControls() {
        SavedState state = Stateful.getCurrentSection();
        if (state == null) {
            return;
        }
        registeredControls.forEach((key, control) -> {
            Object value = state.get(key);
            if (value instanceof Boolean && control instanceof Button) {
                ((Button) control).setSelection((Boolean) value);
            } else if (value instanceof String && control instanceof Combo) {
                ((Combo) control).select(((Combo) control).indexOf((String) value));
            } else if (value instanceof String && control instanceof Text) {
                ((Text) control).setText((String) value);
            } else if (value instanceof String && control instanceof CodeEditor) {
                ((CodeEditor) control).setText((String) value);
            }
        });
    }

    @Override
    public void onActivated() {
    }

    /**
     * The tab's state is saved with its editor's (see MapReduceEditor.saveState), on the editor's
     * dispose, before the editor's fields are disposed; on its own dispose it saves nothing.
     */
    @Override
    protected void saveOnDispose() {
    }
}
