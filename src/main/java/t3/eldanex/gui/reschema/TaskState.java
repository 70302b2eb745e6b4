package t3.eldanex.gui.reschema;

import java.util.Map;

import app.utils.Feature;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabDescriptor;

/**
 * Descriptor and saved state of the Reschema tab: type key "ReschemaTab", gated by the RESCHEMA
 * feature. Restoring it builds the tab from the saved values.
 */
public class TaskState extends TabDescriptor {

    public TaskState() {
    }

    public TaskState(Map<String, Object> descriptor) {
        super(descriptor);
    }

    /**
     * How the state is being restored: 1 when it opens a copy of the tab (which takes a new job
     * id), 0 when it restores the tab itself.
     */
    public int getMode() {
        Object mode = get("mode");
        return mode instanceof Number ? ((Number) mode).intValue() : 0;
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "ReschemaTab";
    }

    @Override
    public Feature getAppFeature() {
        return Feature.RESCHEMA;
    }

    @Override
    public Stateful createTab(TabContext context) {
        return new ReschemaTab(this, context);
    }
}
