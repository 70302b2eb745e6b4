package app.schedule.ui;

import java.util.Map;

import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.tabs.TabSettings;

/**
 * Tab settings whose state is always a new LocalTaskPage. Only its type string sets it apart
 * from TasksTab; both report version 1.
 */
public class LocalTasksTab extends TabSettings {

    public LocalTasksTab() {
    }

    public LocalTasksTab(Map<String, Object> map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "LocalTasksTab";
    }

    @Override
    public Stateful createPage(TabContext context) {
        return createLocalPage(context);
    }

    public LocalTaskPage createLocalPage(TabContext context) {
        return new LocalTaskPage(this, context);
    }

}
