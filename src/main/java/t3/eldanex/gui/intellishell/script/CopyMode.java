package t3.eldanex.gui.intellishell.script;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

/**
 * The saved state of an IntelliShell script tab, and the factory that rebuilds the tab from it.
 */
public class CopyMode extends TabDescriptor {

    public CopyMode() {
    }

    public CopyMode(Map properties) {
        super(properties);
    }

    /**
     * Format 1 held the script job itself; the current format 2 holds its map form.
     */
    @Override
    public int getVersion() {
        return 2;
    }

    /**
     * The format the state was saved in: its "format" entry, or the current format.
     */
    public int getFormat() {
        Object format = get("format");
        return format instanceof Integer ? (Integer) format : getVersion();
    }

    @Override
    public String getType() {
        return "IntelliShellScriptTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.INTELLISHELL_SCRIPT_TASK;
    }

    @Override
    public Stateful createStateful(TabContext context) {
        return new IntelliShellScriptTab(this, context);
    }
}
